package com.meldavel.ui_library.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.meldavel.ui_library.indicator.slidebar.ColorBar;
import com.meldavel.ui_library.indicator.utils.OnTransitionTextListener;

/**
 * A horizontal, scrolling strip of tabs. Tabs share out the width when they fit and scroll
 * when they don't; a tap on a tab shows its page. The selected tab is marked selected, the
 * scroll bar is drawn under it and follows the pager while it scrolls.
 */
public class ScrollIndicatorView extends HorizontalScrollView {
	private final LinearLayout tabs;
	private ColorBar scrollBar;
	private OnTransitionTextListener transitionListener;
	private int selectItem, preSelectItem;
	// where the pager is: the left page showing, and how much of it has gone (0..1)
	private int scrollPosition;
	private float scrollOffset;

	public ScrollIndicatorView(Context context) {
		this(context, null);
	}

	public ScrollIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		tabs = new LinearLayout(context);
		addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setScrollBar(ColorBar scrollBar) {
		this.scrollBar = scrollBar;
		invalidate();
	}

	public void setOnTransitionListener(OnTransitionTextListener transitionListener) {
		this.transitionListener = transitionListener;
	}

	/** Builds one tab per page; a tap on a tab shows its page in pager. */
	void setTabs(IndicatorViewPager.IndicatorFragmentPagerAdapter adapter, final ViewPager pager) {
		tabs.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View tab = adapter.getViewForTab(i, null, tabs);
			final int item = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(item, true);
				}
			});
			tabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
		}
		selectItem = preSelectItem = pager.getCurrentItem();
		setCurrentItem(selectItem, false);
	}

	/** Marks item as the selected tab, moves the bar under it and scrolls it into view. */
	public void setCurrentItem(int item, boolean anim) {
		if (item != selectItem) {
			preSelectItem = selectItem;
			selectItem = item;
		}
		scrollPosition = item;
		scrollOffset = 0;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			View tab = tabs.getChildAt(i);
			tab.setSelected(i == item);
			if (transitionListener != null) {
				transitionListener.onTransition(tab, i == item ? 1 : 0);
			}
		}
		View tab = tabs.getChildAt(item);
		if (tab != null) {
			int x = tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2;
			if (anim) {
				smoothScrollTo(x, 0);
			} else {
				scrollTo(x, 0);
			}
		}
		invalidate();
	}

	/** The item that was selected before the current one. */
	public int getPreSelectItem() {
		return preSelectItem;
	}

	/** Follows ViewPager.OnPageChangeListener.onPageScrolled: the bar and the tab texts go with the pages. */
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		scrollPosition = position;
		scrollOffset = positionOffset;
		if (transitionListener != null) {
			for (int i = 0; i < tabs.getChildCount(); i++) {
				float percent = i == position ? 1 - positionOffset : i == position + 1 ? positionOffset : 0;
				transitionListener.onTransition(tabs.getChildAt(i), percent);
			}
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View tab = tabs.getChildAt(scrollPosition);
		if (scrollBar == null || tab == null) {
			return;
		}
		float left = tab.getLeft(), right = tab.getRight();
		View next = tabs.getChildAt(scrollPosition + 1);
		if (next != null) {
			left += (next.getLeft() - left) * scrollOffset;
			right += (next.getRight() - right) * scrollOffset;
		}
		scrollBar.draw(canvas, tabs.getLeft() + left, tabs.getLeft() + right, getHeight() - getPaddingBottom());
	}

}
