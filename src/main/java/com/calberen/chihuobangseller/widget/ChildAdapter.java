package com.calberen.chihuobangseller.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calberen.chihuobangseller.R;

/**
 * The right list of the filter popup. The row at the selected position is shown selected, in the
 * theme colour; -1 (the start) marks no row. Without child data the list is empty.
 */
public class ChildAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private String[] childData;
	private int selectedPosition = -1;

	public ChildAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setChildData(String[] childData) {
		this.childData = childData;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		return childData == null ? 0 : childData.length;
	}

	@Override
	public String getItem(int position) {
		return childData[position];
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
		TextView text = (TextView) convertView;
		text.setText(childData[position]);
		boolean selected = position == selectedPosition;
		text.setSelected(selected);
		text.setTextColor(context.getResources().getColor(selected ? R.color.app_theme : R.color.main));
		return convertView;
	}
}
