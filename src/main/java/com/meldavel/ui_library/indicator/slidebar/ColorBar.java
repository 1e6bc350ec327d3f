package com.meldavel.ui_library.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A bar of one colour that ScrollIndicatorView draws under the current tab.
 */
public class ColorBar {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int height;

	/**
	 * @param height in pixels
	 */
	public ColorBar(Context context, int color, int height) {
		paint.setColor(color);
		this.height = height;
	}

	/** Draws the bar from left to right, resting on bottom. */
	public void draw(Canvas canvas, float left, float right, float bottom) {
		canvas.drawRect(left, bottom - height, right, bottom, paint);
	}

}
