/*
 * Lists the shop's activities page by page. onCreate wires pull-to-refresh and load-more to one
 * adapter and then calls onRefresh for page 1. Each request asks for RowsPerPage rows of page
 * `page` through the shared actTask. onResult replaces the list on page 1, otherwise appends, and
 * uses the reply's total to decide whether to move page on. Tapping a row opens ActivityActDetail
 * for that activity.
 */
package com.calberen.chihuobangseller;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavel.ui_library.customPullToRefresh.PullRefreshLayout;
import com.meldavel.ui_library.ultimateListView.BasicUltimateListView;
import com.calberen.chihuobangseller.base.BaseSlidingActionBarActivity;
import com.calberen.chihuobangseller.client.ActInfo;
import com.calberen.chihuobangseller.client.CHBRsp;
import com.calberen.chihuobangseller.client.ImgFactory;
import com.calberen.chihuobangseller.widget.ImgListAdapter;
import com.squareup.picasso.Picasso;

import galvorix.magi.network.http.HttpProcessException;
import galvorix.magi.tasks.TaskHandle;
import galvorix.magi.utils.IDData;

import java.util.List;

/**
 * @Description: (活动管理界面)
 */

public class ActivityActManage extends BaseSlidingActionBarActivity implements PullRefreshLayout.OnRefreshListener,BasicUltimateListView.OnLoadMoreListener, AdapterView.OnItemClickListener{
	private ImgFactory factory;	
	private PullRefreshLayout refreshLayout;
	private BasicUltimateListView autoLoadListView;	
	private ActAdapter adapter;
	/**
	 * Holds only the request in flight. It is cleared in onResult and onException, and cancelled
	 * by onRefresh and onDestroy.
	 */
	private TaskHandle actTask;
	private static final int RowsPerPage = 10;
	/**
	 * The next page to request. While it is 1, a reply replaces the list and stops the refresh
	 * spinner.
	 */
	private int page = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_manage);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			getSupportActionBar().setTitle("活动管理");
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		factory = getClient().createImgFactory(-1);		
		refreshLayout = (PullRefreshLayout) findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(this);			
		autoLoadListView = (BasicUltimateListView)findViewById(R.id.autoLoadListView);		
		autoLoadListView.setOnLoadMoreListener(this);
		autoLoadListView.setOnItemClickListener(this);
		adapter = new ActAdapter(factory, getLayoutInflater(), this);
		autoLoadListView.setAdapter(adapter);
		// Runs after the adapter is attached, so the first reply has a list to fill.
		onRefresh();
		
	}
	
	/****  异步加载活动管理列表 ****/	

	@Override//自动加载
	public void loadMore() {		
		// Uses page as onResult left it; it is moved on only after a page arrives with more rows
		// still to come.
		actTask = getClient().arrangeGetActListByShop(page, RowsPerPage);
		actTask.setReceiver(this);
		actTask.pullTrigger();
	}	
	
	@Override//下拉刷新
	public void onRefresh() {		
		// Reset before the request so the reply is handled as the first page; a next page still
		// loading is dropped.
		if (actTask != null) actTask.cancel();
		page = 1;
		actTask = getClient().arrangeGetActListByShop(page, RowsPerPage);
		actTask.setReceiver(this);
		actTask.pullTrigger();	
	}
	
	/**
	 * Binds each activity to a row. The context is kept for loading images with Picasso and for
	 * reading the server_url string.
	 */
	static class ActAdapter extends ImgListAdapter<ActInfo> {
		private LayoutInflater inflater;
		private Context context;
		public ActAdapter(ImgFactory mFactory,LayoutInflater inflater,Context context) {
			super(mFactory);
			this.inflater = inflater;
			this.context = context;
		}		
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row stores its holder as the view tag; a reused row gets its views back from
			// that tag without calling findViewById again.
			if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_act_manage_item, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.photo = (ImageView) convertView.findViewById(R.id.img_act_photo);
                holder.act_name = (TextView) convertView.findViewById(R.id.txt_act_name);
                holder.act_status = (TextView) convertView.findViewById(R.id.txt_act_status);
                holder.act_price = (TextView) convertView.findViewById(R.id.txt_act_price);
                holder.act_time = (TextView) convertView.findViewById(R.id.txt_act_time_data);             
			}
			else {
                holder = (ViewHolder) convertView.getTag();
            }
			ActInfo act = getItem(position);

			// The image address is server_url with act.img appended, the same rule
			// ActivityActDetail uses.
			Picasso.with(context).load(context.getString(R.string.server_url)+act.img)
					.into(holder.photo);
			holder.act_name.setText(act.title);
			// State 0 shows the in-review text and any other state shows approved, matching the
			// detail screen.
			holder.act_status.setText(act.state == 0?"审核中":"审核通过");
			holder.act_price.setText("RMB: "+act.price);
			holder.act_time.setText(act.start_time);				
			return convertView;
		}
	}
	private static class ViewHolder {
		ImageView photo;
		TextView act_name,act_status,act_price,act_time;

	}	
	@Override
	public void onResult(TaskHandle handle, CHBRsp result) {
		super.onResult(handle, result);
		// Cleared first, so a later onRefresh does not cancel a request that has already finished.
		actTask = null;
		if (page == 1) {
			refreshLayout.setRefreshing(false);
		}		
		if (result.code() == CHBRsp.CodeSuccess) {
			IDData data;
			try {
				data = result.parseActList();		
			} catch (HttpProcessException e) {
				// A parse failure takes the exception path, which clears the list on page 1 or
				// stops loading more on later pages.
				onException(handle, e);
				return;
			}			
			if (page == 1) {
				adapter.clear();
			}			
			adapter.addData(data.tryToGet(List.class));
			adapter.notifyDataSetChanged();
			// An empty list after adding turns off load-more.
			if (adapter.getCount() == 0) {
				autoLoadListView.canLoad(false);
			} else {
				// data.code is read as the total row count. With a total of 25: page 2 checks 25
				// <= 20, which is false, so page becomes 3 and loading stays on; page 3 checks 25
				// <= 30 and loading stops. A negative total always allows another page.
				if (data.code <= page * RowsPerPage && data.code >= 0) {
					autoLoadListView.canLoad(false);
				} else {
					page++;
					autoLoadListView.canLoad(true);
				}
			}
		} else{
			// A failed first page leaves an empty list. A failed later page only shows the
			// message, and page stays the same, so the next load asks for it again.
			if (page == 1) {
				adapter.clear();
				adapter.notifyDataSetChanged();
			}
			else {
				toast(result.str());
			}
		}	
	}	
	@Override
	public void onException(TaskHandle handle, Throwable throwable) {
		actTask = null;
		// On the first page, the list is emptied and the spinner stopped. On later pages,
		// load-more is turned off.
		if (page == 1) {
			adapter.clear();
			adapter.notifyDataSetChanged();
			refreshLayout.setRefreshing(false);
		}
		else {
			autoLoadListView.canLoad(false);
		}		
		super.onException(handle, throwable);
	}
	
	@Override
	protected void onDestroy() {
		// The pending request is cancelled before the factory it may use is destroyed.
		if(actTask != null){
			actTask.cancel();
		}
		
		factory.destroy();		
		super.onDestroy();
	}
		
	//点击每一条活动信息项，进入活动管理详情界面
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ActivityActDetail.startActDetail(this, adapter.getItem(position));
		overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean exitsMenu = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
			exitsMenu = true;
			break;
		default:
			exitsMenu = super.onOptionsItemSelected(item);
		    break;
		}
		return exitsMenu;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onBackDown = false;
		 // The back key finishes with the slide-right animation and is reported as handled, so the
		 // base class never sees it.
		 if (keyCode == KeyEvent.KEYCODE_BACK){
			 finish();
			 overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
			 onBackDown = true;
		 }
		 else {
			 onBackDown = super.onKeyDown(keyCode, event);
		 }
		return onBackDown;
	}
	
}
