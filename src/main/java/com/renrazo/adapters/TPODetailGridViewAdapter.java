/*
 * Fills a grid with one square cell per TopicNumber, showing the topic number as text. getView
 * inflates a cell or recycles one through a holder kept in the view tag. It then picks the cell's
 * background by position and sizes it to a quarter of the screen width on each side, so four cells
 * fill a row.
 */
package com.renrazo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrazo.model.TopicNumber;
import com.renrazo.utils.Tools;
import com.jalrodex.tpocourse.R;

import java.util.List;

public class TPODetailGridViewAdapter extends BaseAdapter {

	private Context context;
	private List<TopicNumber> list;
	private LayoutInflater layoutInflater;
	private ViewHolder viewHolder;

	/**
	 * The inflater comes from the context's system service, and the list is kept by reference, so
	 * later changes to it show up in getCount.
	 */
	public TPODetailGridViewAdapter(Context mContext, List<TopicNumber> list) {
		this.context = mContext;
		this.list = list;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A cell is inflated only when no recycled view is offered. The holder is then stored as
		// the tag, so later binds of that view reuse the looked-up children.
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.tpo_detail_grid_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.tpo = (TextView) convertView
					.findViewById(R.id.tpo_detail_grid_layout_tv);
			viewHolder.tpoDetailLayout = (LinearLayout) convertView
					.findViewById(R.id.tpo_detail_grid_layout_ll);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tpo.setText(list.get(position).getTopic_number() + "");
		if (position == 0) {
			convertView
					.setBackgroundResource(R.drawable.selector_tpo_grid_detail);
		}
		// Marks every fourth cell, the last of each row: positions 3, 7, 11, in whatever order
		// cells are bound.
		if ((position + 1) % 4 == 0) {
			convertView
					.setBackgroundResource(R.drawable.selector_tpo_grid_detail_four);
		} else {
			convertView
					.setBackgroundResource(R.drawable.selector_tpo_grid_detail);
		}
		// Width and height are both the screen width divided by 4 using integer division. A
		// 1080-pixel screen gives 270×270 cells, and a 1079-pixel screen gives 269×269.
		convertView.setLayoutParams(new AbsListView.LayoutParams(Tools
				.getScreenWidth(context) / 4, Tools.getScreenWidth(context) / 4));
		return convertView;
	}

	private class ViewHolder {
		TextView tpo;
		LinearLayout tpoDetailLayout;
	}
}
