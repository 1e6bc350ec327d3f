package com.meldavel.ui_library.ultimateListView;

import android.widget.AbsListView;

/**
 * Watches a list for its last row coming into view. While loading is allowed it calls load() once,
 * then waits for the next canLoad answer before it calls again.
 */
abstract class LoadMoreTrigger implements AbsListView.OnScrollListener, Runnable {
	private final AbsListView list;
	/** canLoad(true) has come and load() has not been called since. */
	private boolean allowed;

	LoadMoreTrigger(AbsListView list) {
		this.list = list;
		list.setOnScrollListener(this);
	}

	/**
	 * Asks the listener for the next page; returns false when there is no listener.
	 */
	abstract boolean load();

	void canLoad(boolean can) {
		allowed = can;
		if (can) {
			// The end may already show (a short page), so it is checked once the new rows are laid
			// out, without waiting for a scroll.
			list.post(this);
		}
	}

	@Override
	public void run() {
		check(list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		check(firstVisibleItem, visibleItemCount, totalItemCount);
	}

	private void check(int first, int visible, int total) {
		if (allowed && total > 0 && visible > 0 && first + visible >= total) {
			// Cleared before the call so an answer given inside load() is kept.
			allowed = false;
			if (!load()) {
				allowed = true;
			}
		}
	}
}
