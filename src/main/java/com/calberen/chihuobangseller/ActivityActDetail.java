/*
 * Shows one activity passed in as the serializable "act" extra, and closes at once if it is
 * missing. onCreate sets up the toolbar and image factory, then fills each section from that
 * object. The tag section sends a request whose reply comes back in onResult, which turns the
 * activity's tag ids into names. Scroll callbacks fade the toolbar in and move the header image. A
 * two-tab pager shows one fragment per tab, each given the same activity.
 */
package com.calberen.chihuobangseller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavel.ui_library.indicator.IndicatorViewPager;
import com.meldavel.ui_library.indicator.ScrollIndicatorView;
import com.meldavel.ui_library.indicator.slidebar.ColorBar;
import com.meldavel.ui_library.indicator.utils.OnTransitionTextListener;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.meldavel.ui_library.slideActivity.IntentUtils;
import com.calberen.chihuobangseller.base.BaseSlidingActionBarActivity;
import com.calberen.chihuobangseller.client.ActInfo;
import com.calberen.chihuobangseller.client.ActTag;
import com.calberen.chihuobangseller.client.CHBRsp;
import com.calberen.chihuobangseller.client.ImgFactory;
import com.calberen.chihuobangseller.widget.ViewPagerInScrollView;
import com.nineoldandroids.view.ViewHelper;

import galvorix.magi.network.http.HttpProcessException;
import galvorix.magi.tasks.TaskHandle;

import java.util.ArrayList;
import java.util.List;

/***
 * 活动详情界面
 * 
 * 
 */
public class ActivityActDetail extends BaseSlidingActionBarActivity implements
		View.OnClickListener,ObservableScrollViewCallbacks {
	/**
	 * Created in onCreate only when an activity was passed, and released in onDestroy; it stays
	 * null if onCreate finished early.
	 */
	private ImgFactory factory;
	/**
	 * Found in initLayoutFour before the tag request is sent, so they are set by the time onResult
	 * writes the names into them.
	 */
	private TextView txt_tag_one, txt_tag_two, txt_tag_three;
	/**
	 * Read from the intent in onCreate; every init method and the pager adapter read it, so none
	 * may run while it is null.
	 */
	private ActInfo act;

	/**
	 * Puts the activity under the key "act", the same key onCreate reads back, and starts the
	 * screen through IntentUtils.startPreviewActivity.
	 */
	public static void startActDetail(Context context, ActInfo act) {
		Intent intent = new Intent(context, ActivityActDetail.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("act", act);
		intent.putExtras(bundle);
		IntentUtils.startPreviewActivity(context, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		act = (ActInfo) getIntent().getSerializableExtra("act");
		if (act == null) {
			// Finishes before setContentView, so no view is looked up, no request is sent and
			// factory stays null.
			finish();
		} else {
			setContentView(R.layout.activity_act_detail);
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("");
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	
		    // The factory must exist before initImageView, which loads the header image through
		    // it.
		    factory = getClient().createImgFactory(-1);
			initParallaxFunction();
			initImageView();
			initLayoutOne();
			initLayoutTwo();
			initLayoutThree();
			initLayoutFour();
			initLayoutFive();
		}
	}

	/******** 以下实现 toolbar颜色渐变功能  ********/

	private int mParallaxImageHeight; // 渐变颜色距离的变化
	private View img_act_photo;// 视差滚动图片View
	private View mToolbarView;// 渐变颜色View

	// 颜色渐变的功能
	private void initParallaxFunction() {
		img_act_photo = findViewById(R.id.image);
		mToolbarView = findViewById(R.id.toolbar);
		// Starts fully transparent, which matches the alpha onScrollChanged gives at scrollY 0.
		setBackgroundAlpha(mToolbarView, 0, getResources().getColor(
				R.color.app_theme));

		ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.scroll);
		// Routes scroll events to onScrollChanged, which drives both the fade and the parallax.
		scrollView.setScrollViewCallbacks(this);

		mParallaxImageHeight = getResources().getDimensionPixelSize(
				R.dimen.parallax_image_height);
	}

	// view颜色变化 颜色渐变算法
	private void setBackgroundAlpha(View view, float alpha, int originColor) {
		// Keeps the color's RGB bits and puts a new alpha byte on top, clamped to 0..255. For
		// example, alpha 0.5 gives (int)127.5 = 127, so the result is 0x7F000000 | rgb; alpha 1.2
		// gives 306, which is clamped to 255.
		int rgb = originColor & 0x00ffffff;
		int a = Math.min(255, Math.max(0, (int) (alpha * 255))) << 24;
		int combinedColor = a | rgb;
		view.setBackgroundColor(combinedColor);
	}

	private void initImageView() {
		ImageView act_img = (ImageView) findViewById(R.id.image);
		// The image address is the server_url string with act.img appended.
		factory.setImage(act_img,
				getString(R.string.server_url) + act.img);// 设置活动图片
	}

	// 初始化活动审核状态 布局布局
	private void initLayoutOne() {
		TextView txt_status = (TextView) findViewById(R.id.txt_act_status);
		TextView txt_status_describe_one = (TextView) findViewById(R.id.txt_act_status_describe_one);
		TextView txt_status_describe_two = (TextView) findViewById(R.id.txt_act_status_describe_two);

		// State 0 shows the in-review text and the first description. Any other state shows the
		// approved text and the second description.
		if (act.state == 0) {
			txt_status.setText("审核中");
			txt_status_describe_one.setVisibility(View.VISIBLE);
			txt_status_describe_two.setVisibility(View.GONE);
		} else {
			txt_status.setText("审核通过");
			txt_status_describe_one.setVisibility(View.GONE);
			txt_status_describe_two.setVisibility(View.VISIBLE);
		}
	}
	// 初始化活动模块
	private void initLayoutTwo() {
		TextView txt_act_name = (TextView) findViewById(R.id.txt_act_name);
		TextView txt_begin_time_data = (TextView) findViewById(R.id.txt_begin_time_data);
		TextView txt_close_time_data = (TextView) findViewById(R.id.txt_close_time_data);
		TextView txt_start_time_data = (TextView) findViewById(R.id.txt_start_time_data);
		TextView txt_act_compere_data = (TextView) findViewById(R.id.txt_act_compere_data);
		txt_act_name.setText(act.title);// 设置活动名
		txt_begin_time_data.setText(act.reg_time);// 设置开始报名时间
		txt_start_time_data.setText(act.start_time);// 设置活动开始时间
		txt_close_time_data.setText(act.end_time);// 设置活动截止时间
		txt_act_compere_data.setText(act.compere);// 设置主持人
	}

	// 初始化活动人数、地点、联系人布局
	private void initLayoutThree() {
		TextView txt_people_limit_data = (TextView) findViewById(R.id.txt_people_limit_data);
		TextView txt_act_loaction_data = (TextView) findViewById(R.id.txt_act_loaction_data);
		TextView txt_act_contact_people_data = (TextView) findViewById(R.id.txt_act_contact_people_data);
		TextView txt_act_contact_phone_data = (TextView) findViewById(R.id.txt_act_contact_phone_data);

		// Concatenated with "" to pass a String, because TextView.setText(int) would read the
		// number as a resource id.
		txt_people_limit_data.setText(act.max_num + "");
		txt_act_loaction_data.setText(act.address);
		txt_act_contact_people_data.setText(act.contact);
		txt_act_contact_phone_data.setText(act.phone);

	}

	// 初始化标签布局
	private void initLayoutFour() {
		txt_tag_one = (TextView) findViewById(R.id.txt_tag_one);
		txt_tag_two = (TextView) findViewById(R.id.txt_tag_two);
		txt_tag_three = (TextView) findViewById(R.id.txt_tag_three);
		// The reply is delivered to this activity's onResult, which fills the three tag views.
		TaskHandle actTagHandle = getClient().arrangeGetOnlineActTag();
		actTagHandle.setReceiver(this);
		actTagHandle.pullTrigger();
	}

	// 初始化ViewPager
	private LayoutInflater inflater;
	private Fragment[] fragments;
	/**
	 * Its length sets the tab count in getCount and the size of the fragments array. Each index
	 * needs a matching fragment in initLayoutFive, or getFragmentForPage will fail.
	 */
	private String[] tabTitles = { "活动简介", "活动流程" };
	private IndicatorViewPager indicatorViewPager;

	private void initLayoutFive() {
		ViewPagerInScrollView viewPager = (ViewPagerInScrollView) findViewById(R.id.tab_viewPager);
		ScrollIndicatorView indicator = (ScrollIndicatorView) findViewById(R.id.tab_indicator);
		indicator.setScrollBar(new ColorBar(this,
				Color.rgb(255, 102, 153), 5));
		indicator.setOnTransitionListener(new OnTransitionTextListener()
				.setColorId(this, R.color.app_theme, R.color.main)
				.setSizeId(this, R.dimen.tab_top_fontsize_unselect,
						R.dimen.tab_top_fontsize_unselect));
		fragments = new Fragment[tabTitles.length];
		fragments[0] = new FragmentActBrief();
		fragments[1] = new FragmentActProcess();
		// A limit of 2 covers both pages, so the pager keeps both fragments alive while switching.
		viewPager.setOffscreenPageLimit(2);
		indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
		inflater = LayoutInflater.from(getApplicationContext());
		indicatorViewPager
				.setAdapter(new ActDetailIndicatorAdapter(getSupportFragmentManager()));
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (factory != null) {
			factory.destroy();
		}
	}

	/**
	 * Only a successful reply is handled. If parsing fails, the stack trace is printed and the tag
	 * views keep their layout text.
	 */
	@Override
	public void onResult(TaskHandle handle, CHBRsp result) {//活动标签获取
		super.onResult(handle, result);
		if (result.code() == CHBRsp.CodeSuccess) {
			try {
				ArrayList<ActTag> act_tag_list = result.parseActTag();
				// act.tag is a comma-separated list of ids. For example, "3, 7" yields the names of
				// tags 3 and 7 in that order. Ids with no matching tag, and empty items, add nothing.
				String[] tagIds = act.tag.split(",");// 获取我发布的活动tag-Id集合
				List<String> act_tag_names = new ArrayList<String>();

				// Follows the order of act.tag, not of the server list. A repeated id, such as
				// "3,3", adds the same name twice.
				for (int m = 0; m < tagIds.length; m++) {
					for (int n = 0; n < act_tag_list.size(); n++) {
						if (tagIds[m].trim().equals(String.valueOf(act_tag_list.get(n).id))) {
							act_tag_names.add(act_tag_list.get(n).name);
						}
					}
				}

				// Shows at most the first three names; any more are dropped. With no names, all
				// three views are left unchanged.
				if (act_tag_names.size() == 1) {
					txt_tag_one.setText(act_tag_names.get(0));
				} else if (act_tag_names.size() == 2) {
					txt_tag_one.setText(act_tag_names.get(0));
					txt_tag_two.setText(act_tag_names.get(1));
				} else if (act_tag_names.size() > 2) {
					txt_tag_one.setText(act_tag_names.get(0));
					txt_tag_two.setText(act_tag_names.get(1));
					txt_tag_three.setText(act_tag_names.get(2));
				}
			} catch (HttpProcessException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Builds tab headers from tabTitles and hands out the instances in fragments by page position.
	 */
	private class ActDetailIndicatorAdapter extends
			IndicatorViewPager.IndicatorFragmentPagerAdapter {

		public ActDetailIndicatorAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public View getViewForTab(int position, View convertView,
				ViewGroup container) {
			// Inflates only when there is no view to reuse. The layout's root must be a TextView
			// for the cast below.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.tab_top, container,
						false);
			}
			TextView textView = (TextView) convertView;
			textView.setText(tabTitles[position % tabTitles.length]);
			textView.setPadding(30, 0, 30, 0);
			return convertView;
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			// Each call gives the fragment a fresh bundle holding the same activity under "act",
			// and returns the stored instance rather than a new one.
			Bundle bundle = new Bundle();
			bundle.putSerializable("act", act);
			fragments[position].setArguments(bundle);
			return fragments[position];
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every item as changed, so it rebuilds pages when
			// the data changes.
			return PagerAdapter.POSITION_NONE;
		}
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll,
			boolean dragging) {
		// alpha = 1 - max(0, height - scrollY) / height. For a height of 300: scrollY 0 gives 0,
		// scrollY 150 gives 0.5, and any scrollY of 300 or more gives 1. The image then moves down
		// by half the scroll, using integer division (151 gives 75), so it scrolls at half speed.
		int baseColor = getResources().getColor(R.color.app_theme);
		float alpha = 1 - (float) Math.max(0, mParallaxImageHeight - scrollY)
				/ mParallaxImageHeight;
		setBackgroundAlpha(mToolbarView, alpha, baseColor);
		ViewHelper.setTranslationY(img_act_photo, scrollY / 2);

	}

	@Override
	public void onDownMotionEvent() {
		
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up-navigation closes with the slide-right animation; any other item goes to the base
		// class.
		boolean exitsMenu = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.push_right_in_no_alpha,
					R.anim.push_right_out_no_alpha);
			exitsMenu = true;
			break;
		default:
			exitsMenu = super.onOptionsItemSelected(item);
			break;
		}
		return exitsMenu;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the same slide-right animation as up-navigation after the normal back handling.
		overridePendingTransition(R.anim.push_right_in_no_alpha,
				R.anim.push_right_out_no_alpha);
	}
}
