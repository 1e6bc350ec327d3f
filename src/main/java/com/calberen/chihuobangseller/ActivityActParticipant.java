/*
 * Shows a grid of nine copies of the same drawable below an inflated header view. The grid is
 * filled once in onCreate. The refresh, click and item-click handlers do nothing, so a pull or tap
 * changes nothing on screen.
 */
package com.calberen.chihuobangseller;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.meldavel.ui_library.customPullToRefresh.PullRefreshLayout;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import com.calberen.chihuobangseller.base.BaseActionBarActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Description: (已参与的吃货)
 */

public class ActivityActParticipant extends BaseActionBarActivity implements View.OnClickListener,PullRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener{
	private GridViewWithHeaderAndFooter gridView; 
	private PullRefreshLayout refreshLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_participant);	
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("已参与的吃货");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		refreshLayout = (PullRefreshLayout) findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(this);
		initGridView();
	}
	
	private void initGridView(){
		// Nine entries, matching the loop bound below, which reads every one by index.
		int[] icon = { R.drawable.img_dish_photo,R.drawable.img_dish_photo,R.drawable.img_dish_photo,R.drawable.img_dish_photo,
					   R.drawable.img_dish_photo,R.drawable.img_dish_photo,R.drawable.img_dish_photo,R.drawable.img_dish_photo,
					   R.drawable.img_dish_photo};
	
		ArrayList<HashMap<String, Object>> entranceImageItem = new ArrayList<HashMap<String, Object>>();
			// Each row map holds one drawable id under "ItemImage".
			for(int i =0;i<9;i++){
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemImage", icon[i]);
				entranceImageItem.add(map);
			}
		// SimpleAdapter copies the value under "ItemImage" into the view R.id.img_entrance of each
		// grid cell.
		SimpleAdapter actParticipantAdapter = new SimpleAdapter(this,
							entranceImageItem,
							R.layout.layout_act_participant_gridview_item,
							new String[] { "ItemImage" },
							new int[] { R.id.img_entrance });
											
		gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gridView_with_head);
		
		// Inflated with a null parent, so the header's root layout parameters are not applied.
		View headView = LayoutInflater.from(this).inflate(R.layout.layout_act_participant_head, null);
		gridView.addHeaderView(headView);
		
		gridView.setAdapter(actParticipantAdapter);
	
		gridView.setOnItemClickListener(this);		
	}
	
	/**
	 * Empty, so a pull only starts the spinner and nothing stops it.
	 */
	@Override//下拉刷新
	public void onRefresh() {
	 
	}
	@Override
	public void onClick(View v) {
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
}
