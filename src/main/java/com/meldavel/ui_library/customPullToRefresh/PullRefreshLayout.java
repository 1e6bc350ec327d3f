package com.meldavel.ui_library.customPullToRefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Wraps one list or grid. Pulling it down while it is scrolled to the top shows the spinner and
 * calls OnRefreshListener.onRefresh(); setRefreshing(false) stops the spinner once the data is in.
 * The support library's SwipeRefreshLayout draws and moves the spinner.
 */
public class PullRefreshLayout extends SwipeRefreshLayout {

	/**
	 * Told when the user has pulled the list down to reload it.
	 */
	public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
	}

	private SwipeRefreshLayout.OnRefreshListener listener;

	public PullRefreshLayout(Context context) {
		super(context);
	}

	public PullRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Kept here rather than in SwipeRefreshLayout, which would only call it when its spinner
	 * animation ends; this class calls it as soon as the released pull starts the spinner.
	 */
	@Override
	public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean wasRefreshing = isRefreshing();
		boolean handled = super.dispatchTouchEvent(ev);
		if (!wasRefreshing && isRefreshing() && listener != null) {
			listener.onRefresh();
		}
		return handled;
	}
}
