package com.meldavel.ui_library.indicator.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Colours and sizes the text of a tab (the tab view itself being a TextView) by how far it is
 * selected: 1 gives the selected colour and size, 0 the unselected ones, values between blend.
 */
public class OnTransitionTextListener {
	private boolean hasColor, hasSize;
	private int selectColor, unSelectColor;
	private float selectSize, unSelectSize;

	public OnTransitionTextListener setColorId(Context context, int selectColorId, int unSelectColorId) {
		selectColor = ContextCompat.getColor(context, selectColorId);
		unSelectColor = ContextCompat.getColor(context, unSelectColorId);
		hasColor = true;
		return this;
	}

	public OnTransitionTextListener setSizeId(Context context, int selectSizeId, int unSelectSizeId) {
		selectSize = context.getResources().getDimension(selectSizeId);
		unSelectSize = context.getResources().getDimension(unSelectSizeId);
		hasSize = true;
		return this;
	}

	public void onTransition(View tab, float selectPercent) {
		if (!(tab instanceof TextView)) {
			return;
		}
		TextView text = (TextView) tab;
		if (hasColor) {
			text.setTextColor(blend(unSelectColor, selectColor, selectPercent));
		}
		if (hasSize) {
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, unSelectSize + (selectSize - unSelectSize) * selectPercent);
		}
	}

	private static int blend(int from, int to, float percent) {
		int color = 0;
		for (int shift = 0; shift < 32; shift += 8) {
			int a = (from >>> shift) & 0xFF, b = (to >>> shift) & 0xFF;
			color |= (Math.round(a + (b - a) * percent) & 0xFF) << shift;
		}
		return color;
	}

}
