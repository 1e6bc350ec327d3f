package com.calberen.chihuobangseller.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calberen.chihuobangseller.R;

import java.util.Arrays;

/**
 * The right list of the filter popup. The row at the selected position is shown selected, in the
 * theme colour; -1 (the start) marks no row. Without child data the list is empty.
 */
public class ChildAdapter extends ListAdapter<String> {

	private Context context;
	private int selectedPosition = -1;

	public ChildAdapter(Context context) {
		this.context = context;
	}

	public void setChildData(String[] childData) {
		clear();
		if (childData != null) {
			list.addAll(Arrays.asList(childData));
		}
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text = (TextView) super.getView(position, convertView, parent);
		boolean selected = position == selectedPosition;
		text.setSelected(selected);
		text.setTextColor(context.getResources().getColor(selected ? R.color.app_theme : R.color.main));
		return text;
	}
}
