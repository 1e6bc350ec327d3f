package com.calberen.chihuobangseller.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.meldavel.ui_library.indicator.utils.ViewPagerExx;

/**
 * A pager for use inside a ScrollView, which gives its child no height of its own: the pager
 * takes the height of its tallest page.
 */
public class ViewPagerInScrollView extends ViewPagerExx {

	public ViewPagerInScrollView(Context context) {
		super(context);
	}

	public ViewPagerInScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The first pass lets the pager add its pages; they are then measured at their own height.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(
				Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE || ((ViewPager.LayoutParams) child.getLayoutParams()).isDecor) {
				continue;
			}
			child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = Math.max(height, child.getMeasuredHeight());
		}
		height += getPaddingTop() + getPaddingBottom();
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
}
