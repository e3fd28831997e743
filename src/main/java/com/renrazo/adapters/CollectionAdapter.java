/*
 * Binds saved courses to read_item rows, reusing recycled views. Text fields are set directly. The
 * icon starts as a placeholder and, when an address exists, is fetched by AsyncImageLoader. The
 * result is placed by looking up the tag in the ListView, not through the row held when the
 * request began.
 */
package com.renrazo.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrazo.icon.AsyncImageLoader;
import com.renrazo.icon.ImageCallback;
import com.renrazo.model.TpoItemInfo;
import com.jalrodex.tpocourse.R;

import java.util.List;

/**
 * Rows of the saved courses. An icon is tagged with its address, so a late answer only lands in
 * the row of the list that still shows that address.
 */
public class CollectionAdapter extends BaseAdapter
{
	private List<TpoItemInfo> list;
	private LayoutInflater inflater;
	private ListView listView;
	/**
	 * One loader for the adapter; each request still runs on its own thread.
	 */
	private AsyncImageLoader imageLoader = new AsyncImageLoader();

	public CollectionAdapter(Context context, List<TpoItemInfo> list, ListView listView)
	{
		this.list = list;
		this.listView = listView;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.read_item, null);
		}
		TpoItemInfo info = list.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(info.getClassName());
		((TextView) convertView.findViewById(R.id.teacher)).setText(info.getTeacherName());
		((TextView) convertView.findViewById(R.id.duration)).setText(info.getDuration());
		((TextView) convertView.findViewById(R.id.time)).setText(info.getUpload());
		ImageView icon = (ImageView) convertView.findViewById(R.id.itemimage);
		// Reset on every bind, so a recycled row never keeps the icon of the course it showed
		// before.
		icon.setImageResource(R.drawable.bg_detail_iv);
		icon.setTag(info.getPicture());
		// Null or empty address: no request is made and the placeholder stays.
		if (info.getPicture() != null && info.getPicture().length() != 0)
		{
			imageLoader.loadDrawable(info.getPicture(), icon, new ImageCallback()
			{
				@Override
				public void imageLoaded(Drawable imageDrawable, ImageView imageView,
						String imageUrl)
				{
					// If the row was recycled for another address meanwhile, no view carries this
					// tag and the image is dropped; a failed load gives a null drawable and also
					// keeps the placeholder.
					ImageView shown = (ImageView) listView.findViewWithTag(imageUrl);
					if (shown != null && imageDrawable != null)
					{
						shown.setImageDrawable(imageDrawable);
					}
				}
			});
		}
		return convertView;
	}
}
