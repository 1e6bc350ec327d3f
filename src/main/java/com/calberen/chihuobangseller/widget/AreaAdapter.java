package com.calberen.chihuobangseller.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows the region names of a list of areas. The list is kept, not copied, so a caller that
 * changes it and calls notifyDataSetChanged sees the new rows.
 */
public class AreaAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Area> list;

	public AreaAdapter(Context context, List<Area> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Area getItem(int position) {
		return list.get(position);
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
		((TextView) convertView).setText(list.get(position).getRegion_name());
		return convertView;
	}
}
