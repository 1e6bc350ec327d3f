/*
 * Dish library screen with two swipeable tabs, one for picking dishes and one for dishes already
 * chosen. At creation it requests the dish categories; the reply fills list, categoryList and
 * childNameArray, which share indexes, so a tapped row in the filter maps straight to a category
 * id. The filter popup is built on the first tap of the filter menu item and reused after that.
 * Choosing a category while the first tab is showing passes its id to FragmentSelectDish and
 * refreshes it. The filter item is visible only on the first tab.
 */
package com.calberen.chihuobangseller;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldavel.ui_library.indicator.IndicatorViewPager;
import com.meldavel.ui_library.indicator.ScrollIndicatorView;
import com.meldavel.ui_library.indicator.slidebar.ColorBar;
import com.meldavel.ui_library.indicator.utils.OnTransitionTextListener;
import com.meldavel.ui_library.indicator.utils.ViewPagerExx;
import com.calberen.chihuobangseller.base.BaseSlidingActionBarActivity;
import com.calberen.chihuobangseller.client.CHBRsp;
import com.calberen.chihuobangseller.client.DishCategory;
import com.calberen.chihuobangseller.widget.ChildAdapter;
import com.calberen.chihuobangseller.widget.GroupAdapter;

import galvorix.magi.network.http.HttpProcessException;
import galvorix.magi.tasks.TaskHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜品库管理
 * 滑动切换tab
 * */
public class ActivityDishCenter extends BaseSlidingActionBarActivity
								implements View.OnClickListener {
	private ScrollIndicatorView indicator;
	private ViewPagerExx viewPager;
	private IndicatorViewPager indicatorViewPager;
	private LayoutInflater inflater;
	/**
	 * Index 0 is FragmentSelectDish and index 1 FragmentMyDish; the popup click handler casts
	 * index 0, so this order must stay.
	 */
	private Fragment[] fragments;
	private String[] tabTitles={"挑选菜品","已选菜品"};
	private MenuItem actionFilter;

	private PopupWindow mPopupWindow=null;
	private View toolbar;
	private ListView groupListView=null;
	private ListView childListView=null;
	/**
	 * Category names in reply order; null until a successful reply arrives.
	 */
	private String[] childNameArray;
	private String[] groupNameArray ={ "菜品分类" };
	private GroupAdapter groupAdapter=null;
	private ChildAdapter childAdapter=null;

	private TranslateAnimation animation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dish_center);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("菜品库");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// initFilter sets toolbar and animation, which showPopupWindow uses when the filter is
		// tapped.
		initFilter();
		initDishCategory();
		initFragment();
	}

	private void initFragment() {
		viewPager =(ViewPagerExx) findViewById(R.id.tab_viewPager);
		indicator =(ScrollIndicatorView) findViewById(R.id.tab_indicator);

		indicator.setScrollBar(new ColorBar(this,Color.rgb(0xFF,0x66,0x99),5));//设置滚动条

		int selectColorId=R.color.app_theme;
		int unSelectColorId=R.color.main;
		// Both sizes use the same dimension, so selected and unselected tabs differ only in color.
		int selectSizeId=R.dimen.tab_top_fontsize_unselect;
		int unSelectSizeId=R.dimen.tab_top_fontsize_unselect;
		indicator.setOnTransitionListener(new OnTransitionTextListener().setColorId(this,selectColorId,unSelectColorId)
				.setSizeId(this,selectSizeId,unSelectSizeId));

		fragments=new Fragment[tabTitles.length];

		fragments[0]=new FragmentSelectDish();
		fragments[1]=new FragmentMyDish();

		// With two pages, a limit of 1 keeps the neighbouring page alive, so both fragments stay
		// created while switching.
		viewPager.setOffscreenPageLimit(1);

		indicatorViewPager = new IndicatorViewPager(indicator,viewPager);
		inflater = LayoutInflater.from(this);
		indicatorViewPager.setAdapter(new DishCenterIndicatorAdapter(getSupportFragmentManager()));
		indicatorViewPager.getViewPager().setOnPageChangeListener(onPageChangeListener);
	}

	private void initFilter() {
		toolbar = findViewById(R.id.toolbar);
		//弹出窗口，左边分类列表，右边列表内容
		//这边"是显示第一行还是第二行"或者"直接设置位移量"来显示其坐标
		animation = new TranslateAnimation(0f, 0f, -700f, 0f);
		// The overshoot interpolator carries the panel slightly past its end point before it
		// settles, over the 500 ms set next.
		animation.setInterpolator(new OvershootInterpolator());
		animation.setDuration(500);
	}

	private void initDishCategory() {
		// The reply arrives in onResult; until then the filter list has no names.
		TaskHandle th =getClient().arrangeGetDishCategory();
		th.setReceiver(this);
		th.pullTrigger();
	}

	protected void onDestroy(){
		super.onDestroy();
		// Dismissed here so the popup window does not outlive the activity.
		if(mPopupWindow!=null)
			mPopupWindow.dismiss();
	}

	//dish_category
	public void onResult(TaskHandle handle, CHBRsp result) {
		super.onResult(handle, result);
		if(result.code() == CHBRsp.CodeSuccess){
			categoryList=new ArrayList<String>();
			try {
				list= result.parseDishCategory();
			} catch (HttpProcessException e) {
				// A reply that cannot be read is handled like a failed request.
				onException(handle, e);
				return;
			}

			// Names are added in the same order as list, so a row index chosen in the popup picks
			// the matching DishCategory.
			for(int i=0;i<list.size();i++){
				categoryList.add(list.get(i).name);
			}

			// When the result code is not 1 this array is not set. A popup built before the
			// reply gets the names here.
			childNameArray=new String[categoryList.size()];
			if (categoryList.size()>0){
				for(int i=0;i<categoryList.size();i++){
					childNameArray[i]=categoryList.get(i);
				}
			}
			if (childAdapter != null) {
				childAdapter.setChildData(childNameArray);
				childAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onException(TaskHandle handle, Throwable throwable) {
		super.onException(handle, throwable);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.dish_center, menu);
		// Kept so onPageSelected can hide the filter on the second tab.
		actionFilter = menu.findItem(R.id.action_filter);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts true so home and filter count as handled; only the default branch asks the base
		// class.
		boolean isReturned = true;
		switch (item.getItemId()) {
			case android.R.id.home: {
				this.finish();
				this.overridePendingTransition(R.anim.push_right_in_no_alpha,
						R.anim.push_right_out_no_alpha);
				break;
			}
			case R.id.action_filter:{
				// The filter item toggles: a second tap closes an open popup.
				if(mPopupWindow!=null&&mPopupWindow.isShowing()){
					mPopupWindow.dismiss();
				}else{
					showPopupWindow();
				}
				break;
			}
			default: {
				isReturned = super.onOptionsItemSelected(item);
				break;
			}
		}
		return isReturned;
	}

	/**
	 * Wraps the field popupContent, not the parameter, so popupContent must be assigned before
	 * this is called, as showPopupWindow does.
	 */
	public void initPopupWindow(View v) {
		FrameLayout layout=new FrameLayout(this);// 用作popupwindow当中所显示的内容。

		// Half-transparent black fills the whole window behind the white panel; a tap on it
		// reaches onClick and closes the popup.
		layout.setBackgroundColor(0x88000000);

		popupContent.setBackgroundColor(Color.WHITE);
		popupContent.setPadding(0, 0, 0, 10);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.addView(popupContent, params);
		layout.setOnClickListener(this);
		mPopupWindow=new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
		mPopupWindow.setFocusable(false);
		mPopupWindow.setOutsideTouchable(true);
	}

	private List<DishCategory> list;
	private ArrayList<String> categoryList;

	private View popupContent =null;
	@SuppressLint("InflateParams")
	private void showPopupWindow(){
		// Built once and reused; later taps only set the item listener again and show the same
		// window.
		if(mPopupWindow==null){
			popupContent = LayoutInflater.from(this).inflate(R.layout.layout_filter, null);
			initPopupWindow(popupContent);
			// 初始化控件
			groupListView = (ListView) popupContent.findViewById(R.id.listView1);
			childListView = (ListView) popupContent.findViewById(R.id.listView2);

			groupAdapter = new GroupAdapter(this, groupNameArray);
			groupListView.setAdapter(groupAdapter);
			childAdapter = new ChildAdapter(this);
			childAdapter.setChildData(childNameArray);
			childListView.setAdapter(childAdapter);
		}

		childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int which,long id) {
				childAdapter.setSelectedPosition(which);
				childAdapter.notifyDataSetChanged();

				// On the chosen-dishes tab a tap only marks the row and closes the popup.
				if(viewPagerPosition==0){
					((FragmentSelectDish)fragments[0]).setCategoryId(list.get(which).id);
					((FragmentSelectDish)fragments[0]).onRefresh();
				}

				mPopupWindow.dismiss();
			}
		});
		// Replays the slide-down each time the popup is shown.
		popupContent.setAnimation(animation);
		popupContent.startAnimation(animation);
		// Anchored below the toolbar, shifted 5 pixels left and 10 pixels down.
		mPopupWindow.showAsDropDown(toolbar, -5, 10);
	}

	public void onClick(View v) {
		// Only the dim background registers this listener, and it exists only after the popup has
		// been built.
		mPopupWindow.dismiss();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
	}

	private ViewPagerExx.OnPageChangeListener onPageChangeListener=new ViewPagerExx.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Keeps the tab indicator in step with the pager and forwards the change to any
			// indicator page listener.
			indicatorViewPager.getIndicatorView().setCurrentItem(position,true);
			if(indicatorViewPager.getOnIndicatorPageChangeListener()!=null){
				indicatorViewPager.getOnIndicatorPageChangeListener().onIndicatorPageChange(indicatorViewPager.getIndicatorView().getPreSelectItem(),
						position);
			}
			// Recorded so the popup's click handler knows whether the select-dish tab is showing.
			viewPagerPosition=position;
			actionFilter.setVisible(position == 0);
		}

		@Override
		public void onPageScrolled(int position,float positionOffset, int positionOffsetPixels) {
			indicatorViewPager.getIndicatorView().onPageScrolled(position, positionOffset,positionOffsetPixels);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * Last page reported by onPageSelected; as an int field it starts at 0, matching the first
	 * tab.
	 */
	private int viewPagerPosition;
	private class DishCenterIndicatorAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
		public DishCenterIndicatorAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			if (convertView == null) {
				convertView=inflater.inflate(R.layout.tab_top,container,false);
			}
			TextView textView = (TextView) convertView;
			// position is always below tabTitles.length here, so the modulo leaves it unchanged,
			// for example 1 % 2 = 1.
			textView.setText(tabTitles[position%tabTitles.length]);
			textView.setPadding(30,0,30,0);
			return convertView;
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			return fragments[position];
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
			// so pages are rebuilt rather than kept.
			return PagerAdapter.POSITION_NONE;
		}
	}
}
