package com.calberen.chihuobangseller.widget;

import android.content.Context;

import java.util.Arrays;

/**
 * The left list of the filter popup: one row per group name.
 */
public class GroupAdapter extends ListAdapter<String> {

	public GroupAdapter(Context context, String[] groupData) {
		if (groupData != null) {
			list.addAll(Arrays.asList(groupData));
		}
	}
}
