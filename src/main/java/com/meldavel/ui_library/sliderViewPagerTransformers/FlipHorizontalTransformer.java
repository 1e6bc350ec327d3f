/*
 * Turns a page about its vertical center axis by 180 degrees times its position, hiding it past a
 * quarter turn.
 */
package com.meldavel.ui_library.sliderViewPagerTransformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * @Description: view水平翻转动画效果
 */
public class FlipHorizontalTransformer extends BaseTransformer{

	@Override
	protected void onTransform(View view, float position) {
	          final float rotation=180f*position;

              // Position 0.5 gives 90 degrees and still shows the page; anything past ±90 hides
              // it, so the back face never shows.
              ViewHelper.setAlpha(view, rotation>90f||rotation<-90f? 0:1);
              ViewHelper.setPivotY(view, view.getHeight()*0.5f);
              ViewHelper.setPivotX(view, view.getWidth()*0.5f);
              ViewHelper.setRotationY(view, rotation);

	}

}
