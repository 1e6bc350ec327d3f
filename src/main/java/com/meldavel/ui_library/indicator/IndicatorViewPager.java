package com.meldavel.ui_library.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.meldavel.ui_library.indicator.utils.ViewPagerExx;

/**
 * Ties a tab strip to a pager: tabs and pages come from one adapter, a tap on a tab shows its
 * page, and the pager's page change listener drives the strip. A listener set later on the
 * pager replaces that one and then has to drive the strip itself.
 */
public class IndicatorViewPager {
	private final ScrollIndicatorView indicatorView;
	private final ViewPagerExx viewPager;
	private OnIndicatorPageChangeListener onIndicatorPageChangeListener;

	public IndicatorViewPager(ScrollIndicatorView indicatorView, ViewPagerExx viewPager) {
		this.indicatorView = indicatorView;
		this.viewPager = viewPager;
		viewPager.setOnPageChangeListener(new ViewPagerExx.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				IndicatorViewPager.this.indicatorView.setCurrentItem(position, true);
				if (onIndicatorPageChangeListener != null) {
					onIndicatorPageChangeListener.onIndicatorPageChange(
							IndicatorViewPager.this.indicatorView.getPreSelectItem(), position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				IndicatorViewPager.this.indicatorView.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	public void setAdapter(IndicatorFragmentPagerAdapter adapter) {
		viewPager.setAdapter(adapter);
		indicatorView.setTabs(adapter, viewPager);
	}

	public ViewPagerExx getViewPager() {
		return viewPager;
	}

	public ScrollIndicatorView getIndicatorView() {
		return indicatorView;
	}

	/** Nothing sets one yet, so this is null. */
	public OnIndicatorPageChangeListener getOnIndicatorPageChangeListener() {
		return onIndicatorPageChangeListener;
	}

	public interface OnIndicatorPageChangeListener {
		void onIndicatorPageChange(int preItem, int currentItem);
	}

	/** Gives the view of each tab and the fragment of each page. */
	public static abstract class IndicatorFragmentPagerAdapter extends FragmentPagerAdapter {

		public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		public abstract View getViewForTab(int position, View convertView, ViewGroup container);

		public abstract Fragment getFragmentForPage(int position);

		@Override
		public Fragment getItem(int position) {
			return getFragmentForPage(position);
		}
	}

}
