/*
 * Lists the dishes a shop can select, filtered by categoryId, in a paged list with pull-to-refresh
 * and load-more. It follows the same request cycle as the own-dish grid: onRefresh and loadMore
 * request RowsPerPage rows through the shared dishTask handle, and onResult or onException use
 * page to choose between replacing and appending rows. Unlike the grid, a failed later page also
 * shows the server message as a toast. Row images are loaded with Picasso from URLs built on the
 * server_url resource.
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
import com.meldavel.ui_library.ultimateListView.BasicUltimateListView;
import com.calberen.chihuobangseller.base.BaseFragment;
import com.calberen.chihuobangseller.base.BaseSlidingActionBarActivity;
import com.calberen.chihuobangseller.client.CHBClient;
import com.calberen.chihuobangseller.client.CHBRsp;
import com.calberen.chihuobangseller.client.DishListShopCanSelect;
import com.calberen.chihuobangseller.client.ImgFactory;
import com.calberen.chihuobangseller.widget.ListAdapter;
import com.squareup.picasso.Picasso;

import galvorix.magi.network.http.HttpProcessException;
import galvorix.magi.tasks.TaskHandle;
import galvorix.magi.utils.IDData;

import java.util.List;

public class FragmentSelectDish extends BaseFragment implements PullRefreshLayout.OnRefreshListener,
        BasicUltimateListView.OnLoadMoreListener, AdapterView.OnItemClickListener {
    private CHBClient client;
    private int page = 1;
    private static final int RowsPerPage = 10;
    /**
     * Sent unchanged with every request; stays -1 until setCategoryId is called.
     */
    private int categoryId = -1;

    private PullRefreshLayout refreshLayout;
    private BasicUltimateListView autoLoadListView;
    private DishAdapter adapter;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        client = ((BaseSlidingActionBarActivity) getActivity()).getClient();
        setContentView(R.layout.fragment_select_dish);
        initView();
    }

    @SuppressLint("InflateParams")
    private void initView() {
        refreshLayout = (PullRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        autoLoadListView = (BasicUltimateListView) findViewById(R.id.autoLoadListView);
        autoLoadListView.setOnLoadMoreListener(this);
        autoLoadListView.setOnItemClickListener(this);
        adapter = new DishAdapter(getActivity(), null, getActivity().getLayoutInflater());
        autoLoadListView.setAdapter(adapter);
        onRefresh();
    }

    @Override
    public void loadMore() {
        // Besides paging, the category is the only filter sent; every other filter argument is
        // null.
        dishTask = client.arrangeShopGetDishList(page, RowsPerPage, null, null, categoryId, null, null, null);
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
        dishTask = client.arrangeShopGetDishList(page, RowsPerPage, null, null, categoryId, null, null, null);
        dishTask.setReceiver(this);
        dishTask.pullTrigger();
    }

    /**
     * Only stores the value; it takes effect with the next onRefresh or loadMore, and every resume
     * triggers onRefresh.
     */
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from page 1 with the current category.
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
                data = result.parseDishListShopCanSelect();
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
                autoLoadListView.canLoad(false);
            } else {
                // data.code is compared with the rows requested so far. With 7, page 1 gives 7 <=
                // 10 and loading stops after one page; with 12, page 1 gives 12 > 10 and page
                // becomes 2, then page 2 gives 12 <= 20 and loading stops. A negative code never
                // stops loading here.
                if (data.code <= page * RowsPerPage && data.code >= 0) {
                    autoLoadListView.canLoad(false);
                } else {
                    page++;
                    autoLoadListView.canLoad(true);
                }
            }
        } else {
            // A failed first page silently empties the list; a failed later page keeps the rows
            // shown and toasts the server's message.
            if (page == 1) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            } else {
                toast(result.str());
            }
        }
    }

    @Override
    public void onException(TaskHandle handle, Throwable throwable) {
        super.onException(handle, throwable);
        dishTask = null;
        // Also reached when parsing fails in onResult; a first page empties the list and stops the
        // indicator, a later page only turns off load-more.
        if (page == 1) {
            adapter.clear();
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
        } else {
            autoLoadListView.canLoad(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes false as the third argument, where the own-dish grid passes true.
        ActivityDishDetail.startDishDetail(getActivity(), adapter.getItem(position).id, false);
        getActivity().overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
    }

    static class DishAdapter extends ListAdapter<DishListShopCanSelect> {
        private LayoutInflater inflater;
        private Context context;

        public DishAdapter(Context context, ImgFactory mFactory, LayoutInflater inflater) {
            this.inflater = inflater;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are looked up once per inflated row and kept in its tag; recycled rows take
            // the holder back from there.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_listview_item_fragment_select_dish, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.dish_photo = (ImageView) convertView.findViewById(R.id.img_dish_photo);
                holder.dish_name = (TextView) convertView.findViewById(R.id.txt_dish_name);
                holder.dish_price = (TextView) convertView.findViewById(R.id.txt_dish_price);
                holder.cook_photo = (ImageView) convertView.findViewById(R.id.img_cook_photo);
                holder.cook_name = (TextView) convertView.findViewById(R.id.txt_cook_name);
                holder.dish_state = (TextView) convertView.findViewById(R.id.txt_dish_state);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DishListShopCanSelect dish = getItem(position);
            // Both images load from server_url joined with the relative path in the row data, one
            // for the dish and one for the cook's head image.
            Picasso.with(context).load(context.getString(R.string.server_url) + dish.dish_img).into(holder.dish_photo);
            Picasso.with(context).load(context.getString(R.string.server_url) + dish.head_img).into(holder.cook_photo);
            holder.dish_name.setText(dish.dish_name);
            holder.dish_price.setText("¥" + dish.price);
            holder.cook_name.setText(dish.nickname);
            // Every row shows the same fixed status text, whatever the dish data holds.
            holder.dish_state.setText("等待选择");
            return convertView;
        }
    }

    private static class ViewHolder {
        public ImageView dish_photo;
        public TextView dish_name;
        public TextView dish_price;
        public ImageView cook_photo;
        public TextView cook_name;
        public TextView dish_state;
    }
}
