package com.calberen.chihuobangseller.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list it holds. Rows are added with addData and removed with clear; the caller
 * calls notifyDataSetChanged afterwards. Subclasses give their own rows in getView; the plain row
 * here shows the item's text.
 */
public class ListAdapter<T> extends BaseAdapter {

	protected List<T> list = new ArrayList<T>();

	public ListAdapter() {
	}

	public void clear() {
		list.clear();
	}

	/**
	 * A null list adds nothing.
	 */
	public void addData(List<T> data) {
		if (data != null) {
			list.addAll(data);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(String.valueOf(getItem(position)));
		return convertView;
	}
}
