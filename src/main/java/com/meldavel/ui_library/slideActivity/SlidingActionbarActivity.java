package com.meldavel.ui_library.slideActivity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * An ActionBarActivity that a rightward swipe starting at the left edge of the screen closes
 * (finish()). Plain touches and every other swipe reach the content unchanged.
 */
public class SlidingActionbarActivity extends ActionBarActivity {
	/** Width of the strip along the left edge where a closing swipe has to start. */
	private static final int EDGE_WIDTH_DP = 24;

	private int edgeWidth;
	private int touchSlop;
	private float downX;
	private float downY;
	/** The current gesture started in the edge strip and may still become a closing swipe. */
	private boolean fromEdge;
	/** The current gesture is a closing swipe; the content has had a cancel and sees no more. */
	private boolean sliding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
		edgeWidth = (int) (EDGE_WIDTH_DP * getResources().getDisplayMetrics().density);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			fromEdge = downX < edgeWidth;
			sliding = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (fromEdge && !sliding) {
				float dx = ev.getX() - downX;
				float dy = Math.abs(ev.getY() - downY);
				if (dx > touchSlop && dx > dy) {
					// Mostly rightward: the swipe is ours from here on, the content stops its gesture.
					sliding = true;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				} else if (dy > touchSlop || dx < -touchSlop) {
					fromEdge = false;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// A swipe over a quarter of the screen's width closes the screen; a shorter one
			// leaves it open.
			if (sliding && ev.getX() - downX > getWindow().getDecorView().getWidth() / 4) {
				finish();
			}
			break;
		default:
			break;
		}
		if (sliding) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
