/*
 * Fills the main grid with one square cell per TopicNumber. Each cell shows part of the topic
 * number and a background that marks both the selected cell and the last cell of each row, and the
 * final cell can show a new icon. The selected cell is read from the static
 * StaticData.tpoItemPosition at bind time, so the grid has to be rebound, for example through
 * notifyDataSetChanged, after that value changes. Whether the new icon appears depends on the
 * boolean shared preference new_gridview_icon, which defaults to false.
 */
package com.renrazo.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrazo.model.TopicNumber;
import com.renrazo.utils.StaticData;
import com.renrazo.utils.Tools;
import com.renrazo.utils.ToolsPreferences;
import com.jalrodex.tpocourse.R;

import java.util.List;

public class TPOGridViewAdapter extends BaseAdapter {

	private Activity mContext;
	private List<TopicNumber> list;
	private LayoutInflater layoutInflater;
	private Holder holder;

	/**
	 * Takes an Activity, which supplies both the inflater and the screen width used to size the
	 * cells.
	 */
	public TPOGridViewAdapter(Activity context, List<TopicNumber> list) {
		this.mContext = context;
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
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.tpo_gridview_layout, null);
			holder = new Holder();
			holder.newIcon = (ImageView) convertView
					.findViewById(R.id.top_grid_layout_iv_new);
			holder.tpo = (TextView) convertView
					.findViewById(R.id.top_grid_layout_tpo);
			holder.number = (TextView) convertView
					.findViewById(R.id.top_grid_layout_tv_num);
			holder.linearLayout = (LinearLayout) convertView
					.findViewById(R.id.tpo_gridview_layout_ll);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (position < list.size()) {
			// substring(3) keeps the text from the fourth character on. A topic number shorter
			// than three characters would throw StringIndexOutOfBoundsException here.
			String number = list.get(position).getTopic_number().substring(3);
			holder.number.setText(number + "");
		}
		if (position == 0) {
			if(position != StaticData.tpoItemPosition){
				holder.linearLayout.setBackgroundResource(R.drawable.tpo_grid_item_high);
			}else{
				holder.linearLayout.setBackgroundResource(R.drawable.tpo_grid_item_normal);
			}
			
		}
		// Same rule as the detail grid: cells 3, 7, 11… get the "four" background. Each branch
		// also picks the highlighted variant for the selected position.
		if ((position + 1) % 4 == 0) {
			// A cell matching tpoItemPosition gets the high variant and every other cell gets the
			// normal one. For example, with tpoItemPosition 7, cell 7 gets four_high and cell 3
			// gets four_normal.
			if(position != StaticData.tpoItemPosition){
				holder.linearLayout.setBackgroundResource(R.drawable.tpo_grid_item_four_normal);
			}else{
				holder.linearLayout.setBackgroundResource(R.drawable.tpo_grid_item_four_high);
			}
		} else {
			if(position != StaticData.tpoItemPosition){
				holder.linearLayout
						.setBackgroundResource(R.drawable.tpo_grid_item_normal);
			}else{
				holder.linearLayout
				.setBackgroundResource(R.drawable.tpo_grid_item_high);
			}
		}
		// Only the last cell reads the preference. Every other cell hides the icon with GONE, so
		// the icon takes no space there.
		if (position == list.size() - 1) {
			if (ToolsPreferences.getPreferences("new_gridview_icon", false)) {
				holder.newIcon.setVisibility(View.VISIBLE);
			}
		} else {
			holder.newIcon.setVisibility(View.GONE);
		}
		// Each side is the screen width divided by 4 in whole pixels, so on a 720-pixel screen the
		// cells are 180×180.
		convertView.setLayoutParams(new AbsListView.LayoutParams(Tools
				.getScreenWidth(mContext) / 4, Tools.getScreenWidth(mContext) / 4));
		return convertView;
	}

	private class Holder {
		TextView number;
		TextView tpo;
		LinearLayout linearLayout;
		ImageView newIcon;
	}
}
