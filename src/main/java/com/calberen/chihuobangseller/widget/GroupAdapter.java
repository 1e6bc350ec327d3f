package com.calberen.chihuobangseller.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The left list of the filter popup: one row per group name.
 */
public class GroupAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private String[] groupData;

	public GroupAdapter(Context context, String[] groupData) {
		this.inflater = LayoutInflater.from(context);
		this.groupData = groupData;
	}

	@Override
	public int getCount() {
		return groupData == null ? 0 : groupData.length;
	}

	@Override
	public String getItem(int position) {
		return groupData[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(groupData[position]);
		return convertView;
	}
}
