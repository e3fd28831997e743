package com.renrazo.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrazo.icon.AsyncImageLoader;
import com.renrazo.icon.ImageCallback;
import com.renrazo.model.TpoItemInfo;
import com.renrazo.utils.Tools;
import com.jalrodex.tpocourse.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * List of TPO items showing the teacher name and a portrait loaded asynchronously and cut round. A
 * per-row selected flag is also kept.
 */
public class TPODetailListViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<TpoItemInfo> list;
	private LayoutInflater layoutInflater;
	private ViewHolder viewHolder;
	private AsyncImageLoader asyTask;
	private FinalBitmap fbitmap = null;
	private List<Boolean> listselected;

	public TPODetailListViewAdapter(Context context, List<TpoItemInfo> list) {
		this.mContext = context;
		this.list = list;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		asyTask = new AsyncImageLoader();
		// One false flag is added per item at construction. Items added to the list later have no
		// flag, so modifyStates on their positions throws IndexOutOfBoundsException.
		setListselected(new ArrayList<Boolean>(getCount()));
		for (int i = 0; i < getCount(); i++) {
			getListselected().add(false);
		}

	}

	public List<Boolean> getListselected() {
		return listselected;
	}

	public void setListselected(List<Boolean> listselected) {
		this.listselected = listselected;
	}

	/**
	 * Flips the selected flag at position and redraws. position must be below the count the
	 * adapter had when built.
	 */
	public void modifyStates(int position) {
		if (getListselected().get(position).booleanValue() == false) {
			getListselected().set(position, true);
			notifyDataSetChanged();
		} else {
			getListselected().set(position, false);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.dialog_detail_list_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.teacher = (TextView) convertView
					.findViewById(R.id.detail_list_tv_teacher);
			viewHolder.goodNum = (TextView) convertView
					.findViewById(R.id.detail_list_tv_number);
			viewHolder.relativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.detail_fl);
			viewHolder.iv_title = (ImageView) convertView
					.findViewById(R.id.detail_list_iv_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		TextView teacher = viewHolder.teacher;
		TextView goodNum = viewHolder.goodNum;
		RelativeLayout relativeLayout = viewHolder.relativeLayout;

		viewHolder.teacher.setText(list.get(position).getTeacherName());
		// The view is captured as a local final so the async callback writes into this row's
		// image. The shared viewHolder field is reassigned on every bind. A recycled row starts
		// from the default portrait, tagged with the picture it now waits for.
		final ImageView iv_title = viewHolder.iv_title;
		iv_title.setImageResource(R.drawable.bg_detail_iv);
		iv_title.setTag(list.get(position).getPicture());
		if (list.get(position).getPicture() != null) {
			asyTask.loadDrawable(list.get(position).getPicture(),
					iv_title, new ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								ImageView imageView, String imageUrl) {
							// A null drawable means the load gave no image, so the default
							// portrait is shown. Otherwise the drawable goes to a bitmap, is made
							// round, and is wrapped back as a drawable. A late answer for a row
							// since bound to another item is dropped.
							if (!imageUrl.equals(iv_title.getTag())) {
								return;
							}
							if (imageDrawable != null) {
								Bitmap bitmap = Tools
										.convertDrawable2BitmapSimple(imageDrawable);
								Bitmap roundBitmaps = Tools
										.toRoundBitmap(bitmap);
								Drawable drawables = Tools
										.convertBitmap2Drawable(roundBitmaps);
								iv_title.setImageDrawable(drawables);
							} else {
								iv_title.setImageResource(R.drawable.bg_detail_iv);
							}
						}
					});
		}

		return convertView;
	}

	private class ViewHolder {
		private TextView teacher;
		private TextView goodNum;
		private RelativeLayout relativeLayout;
		private ImageView iv_title;
	}

}
