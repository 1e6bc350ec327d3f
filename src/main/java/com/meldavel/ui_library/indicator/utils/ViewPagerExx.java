package com.meldavel.ui_library.indicator.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager the indicator screens use. ViewPagerExx.OnPageChangeListener is the ViewPager one,
 * and setOnPageChangeListener keeps one listener in its slot: setting a new one replaces the
 * one IndicatorViewPager puts there.
 */
public class ViewPagerExx extends ViewPager {

	public ViewPagerExx(Context context) {
		super(context);
	}

	public ViewPagerExx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
