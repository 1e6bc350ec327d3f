package com.meldavel.ui_library.ultimateListView;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/**
 * A grid that can take header views and calls OnLoadMoreListener.loadMore() when its last row
 * comes into view, once per canLoad(true). Nothing is loaded before the first canLoad(true).
 */
public class BasicUltimateGridViewWithHead extends GridViewWithHeaderAndFooter {

	public interface OnLoadMoreListener {
		void loadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;
	private final LoadMoreTrigger trigger = new LoadMoreTrigger(this) {
		@Override
		boolean load() {
			if (onLoadMoreListener == null) {
				return false;
			}
			onLoadMoreListener.loadMore();
			return true;
		}
	};

	public BasicUltimateGridViewWithHead(Context context) {
		super(context);
	}

	public BasicUltimateGridViewWithHead(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	/**
	 * true: more rows exist, the next time the end shows loadMore() is called (once). false: no
	 * more loading.
	 */
	public void canLoad(boolean can) {
		trigger.canLoad(can);
	}
}
