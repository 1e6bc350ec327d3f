/*
 * Lists the shop's own dishes in a paged grid with pull-to-refresh and load-more. onRefresh and
 * loadMore each request one page of RowsPerPage rows, and the shared dishTask handle lets a
 * refresh cancel a pending request. Replies arrive in onResult or onException, which use page to
 * tell a first-page reload from an appended page, then either advance page or stop further
 * loading. Tapping a cell opens the dish detail screen.
 */
package com.calberen.chihuobangseller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavel.ui_library.customPullToRefresh.PullRefreshLayout;
import com.meldavel.ui_library.ultimateListView.BasicUltimateGridViewWithHead;
import com.calberen.chihuobangseller.base.BaseFragment;
import com.calberen.chihuobangseller.base.BaseSlidingActionBarActivity;
import com.calberen.chihuobangseller.client.CHBClient;
import com.calberen.chihuobangseller.client.CHBRsp;
import com.calberen.chihuobangseller.client.DishMy;
import com.calberen.chihuobangseller.client.ImgFactory;
import com.calberen.chihuobangseller.widget.ImgListAdapter;

import galvorix.magi.network.http.HttpProcessException;
import galvorix.magi.tasks.TaskHandle;
import galvorix.magi.utils.IDData;

import java.util.List;

public class FragmentMyDish extends BaseFragment implements PullRefreshLayout.OnRefreshListener,
		BasicUltimateGridViewWithHead.OnLoadMoreListener, AdapterView.OnItemClickListener {
	private CHBClient client;
	private ImgFactory factory;
	/**
	 * Next page to request, starting at 1; onRefresh resets it and onResult advances it only while
	 * more rows remain.
	 */
	private int page = 1;
	private static final int RowsPerPage = 10;

	private PullRefreshLayout refreshLayout;
	private BasicUltimateGridViewWithHead autoLoadGridView;
	private MyDishAdapter adapter;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		client = ((BaseSlidingActionBarActivity) getActivity()).getClient();
		factory = client.createImgFactory(-1);
		setContentView(R.layout.fragment_my_dish);
		initView();
	}

	@SuppressLint("InflateParams")
	private void initView() {
		refreshLayout = (PullRefreshLayout) findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(this);
		autoLoadGridView = (BasicUltimateGridViewWithHead) findViewById(R.id.autoLoadGridView);
		autoLoadGridView.setOnLoadMoreListener(this);
		autoLoadGridView.setOnItemClickListener(this);
		adapter = new MyDishAdapter(factory, getActivity().getLayoutInflater(), getActivity());
		autoLoadGridView.setAdapter(adapter);
		onRefresh();
	}

	@Override
	public void loadMore() {
		// No cancel and no reset here: page already points past the last loaded page because
		// onResult advanced it.
		dishTask = client.arrangeGetDishListByShop(page, RowsPerPage);
		dishTask.setReceiver(this);
		dishTask.pullTrigger();
	}

	private TaskHandle dishTask;

	@Override
	public void onRefresh() {
		// Any pending request is cancelled before page returns to 1, so dishTask holds only the
		// new first-page request.
		if (dishTask != null) dishTask.cancel();
		page = 1;
		dishTask = client.arrangeGetDishListByShop(page, RowsPerPage);
		dishTask.setReceiver(this);
		dishTask.pullTrigger();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from page 1 on every resume, including after coming back from the detail screen.
		onRefresh();
	}

	@Override
	public void onDestroyView() {
		if (dishTask != null) {
			dishTask.cancel();
		}
		super.onDestroyView();
	}

	@Override
	public void onResult(TaskHandle handle, CHBRsp result) {
		super.onResult(handle, result);
		// A null handle means no request is pending.
		dishTask = null;
		// Only page-1 loads stop the refresh indicator; appended pages leave it alone.
		if (page == 1) {
			refreshLayout.setRefreshing(false);
		}
		if (result.code() == CHBRsp.CodeSuccess) {
			IDData data;
			try {
				data = result.parseDishListByShop();
			} catch (HttpProcessException e) {
				onException(handle, e);
				return;
			}
			// A first page replaces the rows; later pages append to them.
			if (page == 1) {
				adapter.clear();
			}
			adapter.addData(data.tryToGet(List.class));
			adapter.notifyDataSetChanged();

			if (adapter.getCount() == 0) {
				autoLoadGridView.canLoad(false);
			} else {
				// data.code is compared with the rows requested so far. With 25, page 1 gives 25 >
				// 10 and page becomes 2, page 2 gives 25 > 20 and page becomes 3, and page 3 gives
				// 25 <= 30, which stops loading. A negative code never stops loading here.
				if (data.code <= page * RowsPerPage && data.code >= 0) {
					autoLoadGridView.canLoad(false);
				} else {
					page++;
					autoLoadGridView.canLoad(true);
				}
			}
		} else {
			if (page == 1) {
				adapter.clear();
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onException(TaskHandle handle, Throwable throwable) {
		super.onException(handle, throwable);
		dishTask = null;
		// Also reached when parsing fails in onResult; a first page empties the grid, a later page
		// only turns off load-more and keeps earlier rows.
		if (page == 1) {
			adapter.clear();
			adapter.notifyDataSetChanged();
			refreshLayout.setRefreshing(false);
		} else {
			autoLoadGridView.canLoad(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Passes true as the third argument, where the selectable-dish list passes false.
		ActivityDishDetail.startDishDetail(getActivity(), adapter.getItem(position).id, true);
		getActivity().overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
	}

	static class MyDishAdapter extends ImgListAdapter<DishMy> {
		private LayoutInflater inflater;

		public MyDishAdapter(ImgFactory mFactory, LayoutInflater inflater, Context context) {
			super(mFactory);
			this.inflater = inflater;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh cell gets a ViewHolder in its tag; recycled cells reuse the one stored
			// there.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_gridview_item_fragment_my_dish, parent, false);
				ViewHolder holder = new ViewHolder();
				convertView.setTag(holder);
				holder.dish_photo = (ImageView) convertView.findViewById(R.id.img_dish_photo);
				holder.dish_name = (TextView) convertView.findViewById(R.id.txt_dish_name);
				holder.dish_price = (TextView) convertView.findViewById(R.id.txt_dish_price);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			DishMy dish = getItem(position);
			// Any result other than SetSuccess shows the bundled placeholder instead.
			if (setImage(holder.dish_photo, parent.getContext().getString(R.string.server_url) + dish.img1) != ImgFactory.SetSuccess) {
				holder.dish_photo.setImageResource(R.drawable.img_dish_photo);
			}
			holder.dish_name.setText(dish.name);
			holder.dish_price.setText("¥" + dish.price);
			return convertView;
		}
	}

	private static class ViewHolder {
		public ImageView dish_photo;
		public TextView dish_name;
		public TextView dish_price;
	}
}
