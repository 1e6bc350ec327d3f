package com.meldavel.ui_library.ultimateListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that calls OnLoadMoreListener.loadMore() when its last row comes into view, once per
 * canLoad(true). Nothing is loaded before the first canLoad(true).
 */
public class BasicUltimateListView extends ListView {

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

	public BasicUltimateListView(Context context) {
		super(context);
	}

	public BasicUltimateListView(Context context, AttributeSet attrs) {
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
