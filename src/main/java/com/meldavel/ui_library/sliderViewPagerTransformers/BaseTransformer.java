package com.meldavel.ui_library.sliderViewPagerTransformers;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Base of the page transformers: the pager hands each page and its position to onTransform.
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {

	/**
	 * @param position the page's place relative to the current one: 0 is showing, -1 one page left, 1 one page right
	 */
	protected abstract void onTransform(View view, float position);

	@Override
	public void transformPage(View view, float position) {
		onTransform(view, position);
	}

}
