package com.calberen.chihuobangseller.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Shows the region names of a list of areas. The list is kept, not copied, so a caller that
 * changes it and calls notifyDataSetChanged sees the new rows.
 */
public class AreaAdapter extends ListAdapter<Area> {

	public AreaAdapter(Context context, List<Area> list) {
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text = (TextView) super.getView(position, convertView, parent);
		text.setText(getItem(position).getRegion_name());
		return text;
	}
}
