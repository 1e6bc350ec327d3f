/*
 * Shows a first-run guide as a ViewPager whose pages are all inflated up front, one per string
 * resource, from the same page layout. The adapter hands out these prebuilt views instead of
 * creating new ones, so pages must be filled before setAdapter runs. The enter button on the last
 * page opens home and finishes the guide.
 */
package com.calberen.chihuobangseller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meldavel.ui_library.sliderViewPagerTransformers.FlipHorizontalTransformer;
import com.calberen.chihuobangseller.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run guide, opened by ActivityWelcome once. A few plain pages flip horizontally; the button
 * on the last page opens home and closes the guide.
 */
public class ActivityGuide extends BaseActivity implements View.OnClickListener {

	private ViewPager viewPager;
	private List<View> pages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		viewPager = (ViewPager) findViewById(R.id.viewpager_guide);
		// Must run after viewPager is found, because it is the parent passed to inflate. It must
		// also run before setAdapter, because getCount reads pages.
		initPages();
		viewPager.setPageTransformer(true, new FlipHorizontalTransformer());
		viewPager.setAdapter(new GuidePagerAdapter());
	}

	private void initPages() {
		int[] texts = { R.string.guide_page_one, R.string.guide_page_two,
				R.string.guide_page_three };
		LayoutInflater inflater = LayoutInflater.from(this);
		pages = new ArrayList<View>();
		for (int i = 0; i < texts.length; i++) {
			// With attachToRoot false, the page gets the pager's layout params but is not added;
			// instantiateItem adds it later.
			View page = inflater.inflate(R.layout.layout_guide_page, viewPager, false);
			TextView txt_guide_page = (TextView) page.findViewById(R.id.txt_guide_page);
			txt_guide_page.setText(texts[i]);
			pages.add(page);
		}
		// Only the last page shows its button; it is the way into home.
		Button btn_guide_enter = (Button) pages.get(pages.size() - 1).findViewById(
				R.id.btn_guide_enter);
		btn_guide_enter.setVisibility(View.VISIBLE);
		btn_guide_enter.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_guide_enter:
			startActivity(new Intent(this, ActivityHome.class));
			// Finished so that back from home does not return to the guide.
			finish();
			break;
		}
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page views themselves are the keys, so identity matches what instantiateItem
			// returned.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = pages.get(position);
			// The same view object is reused for its position. destroyItem removes it before it is
			// added again, since a view can have only one parent.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
