/*
 * Binds a list of BeanHotSuggestItem entries to rows that show a title, a summary, a time, a hot
 * flag and an image loaded through Universal Image Loader. getView reuses inflated rows through a
 * ViewHolder stored in the view tag and fills each row from the item at its position. It also
 * attaches a click listener that opens DetailActivity with the item's fields as extras and then
 * sends an analytics event. The list passed to the constructor is kept by reference, so getCount
 * and the click handler read whatever it holds when they are called.
 */
package com.renrazo.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrazo.activities.ApplicationData;
import com.renrazo.activities.DetailActivity;
import com.renrazo.model.BeanHotSuggestItem;
import com.jalrodex.tpocourse.R;

import java.util.List;

public class AdapterHotSuggestListView extends BaseAdapter {

	private List<BeanHotSuggestItem> data;
	private LayoutInflater inflater;
	private Context context;
	private ImageLoader imageLoader;
	public boolean isClick = false;
	private Drawable drawable;
	private Tracker tracker;

	/**
	 * The context must be one whose getApplicationContext() is an ApplicationData, because getView
	 * casts it to read the image options. The analytics tracker is fetched once here and reused
	 * for every click.
	 */
	public AdapterHotSuggestListView(List<BeanHotSuggestItem> data, Context context) {
		this.data = data;
		this.context = context;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		drawable = context.getResources().getDrawable(R.drawable.image_default);
		tracker = GoogleAnalytics.getInstance(context).getTracker("UA-00000000-0");
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle, so a new row is inflated and its
		// child views are looked up once and cached in the holder tag. Recycled rows skip these
		// lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_hot_suggest_list_item, null);
			holder = new ViewHolder();
			holder.container = (RelativeLayout) convertView.findViewById(R.id.hot_item_container);
			holder.title = (TextView) convertView.findViewById(R.id.hot_item_title);
			holder.content = (TextView) convertView.findViewById(R.id.hot_item_content);
			holder.time = (TextView) convertView.findViewById(R.id.hot_item_time);
			holder.img = (ImageView) convertView.findViewById(R.id.hot_item_img);
			holder.isHot = (ImageView) convertView.findViewById(R.id.hot_item_hot_flag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(data.get(position).getTitle());
		holder.content.setText(data.get(position).getSummery());
		holder.time.setText(data.get(position).getData_time());
		// Each bind sets the flag's visibility in both branches, so a recycled row does not keep
		// the flag of the item it showed before.
		if(data.get(position).isHot()){
			holder.isHot.setVisibility(View.VISIBLE);
		}else{
			holder.isHot.setVisibility(View.INVISIBLE);
		}
			 imageLoader.displayImage(data.get(position).getImg_url(), holder.img);
			// The application context is cast to ApplicationData to get the display options passed
			// with the image request.
			ApplicationData application=(ApplicationData) context.getApplicationContext();
			imageLoader.displayImage(data.get(position).getImg_url(), holder.img, application.options);
		// A new listener replaces the previous one on each bind. It captures the final position,
		// so a tap acts on the position this row was last bound to.
		holder.container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isClick = true;
				Intent intent = new Intent(context, DetailActivity.class);

				// The fields are read from the list when the row is tapped, not when it is bound.
				// If the list changed in between, the extras come from whatever item is now at
				// that position.
				intent.putExtra("id", data.get(position).getId());
				intent.putExtra("title", data.get(position).getTitle());
				intent.putExtra("time", data.get(position).getData_time());
				intent.putExtra("remark", data.get(position).getRemark());
				intent.putExtra("image_url", data.get(position).getImg_url());
				intent.putExtra("content", data.get(position).getContent());
				intent.putExtra("summery", data.get(position).getSummery());
				context.startActivity(intent);
				// The analytics event is sent after startActivity, with a null value argument.
				tracker.send(MapBuilder
						.createEvent("paper", "click", "C_paper", null)
						.build());
			}
		});
		return convertView;
	}

	/**
	 * Holds the child views found once per inflated row, so rebinding a recycled row needs no
	 * findViewById calls.
	 */
	class ViewHolder {
		RelativeLayout container;
		ImageView img;
		TextView title;
		TextView content;
		TextView time;
		ImageView isHot;
	}

}
