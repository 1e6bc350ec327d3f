/*
 * Shows the logged-in restaurant's profile and lets the seller change it. Each text row opens
 * ActivityEdit for one field, and the whole screen reloads from the login user when that screen
 * returns RESULT_OK. The region row opens a dialog with three linked lists (province, city,
 * district) built from a bundled JSON asset. Clicks on these lists store the chosen names and ids
 * in fields. The confirm button sends the ids to the server, and onResult uses the stored names to
 * update the label.
 */
package com.calberen.chihuobangseller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calberen.chihuobangseller.base.BaseSlidingActionBarActivity;
import com.calberen.chihuobangseller.client.CHBRsp;
import com.calberen.chihuobangseller.client.ImgFactory;
import com.calberen.chihuobangseller.client.UserInfo;
import com.calberen.chihuobangseller.widget.Area;
import com.calberen.chihuobangseller.widget.AreaAdapter;
import com.calberen.chihuobangseller.widget.DialogSelectCity;

import galvorix.magi.tasks.TaskHandle;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRestaurantInformation extends BaseSlidingActionBarActivity implements View.OnClickListener {

	/**
	 * Image loader created in onCreate, used by initContent for the shop photo and released in
	 * onDestroy.
	 */
	private ImgFactory factory;
	private String image_path;

	private TextView txt_location_city;
	private TextView txt_location_detail;
	private TextView txt_ordering_phone;
	private TextView txt_linkman;
	private TextView txt_linkphone;
	/**
	 * The introduction has no view of its own; it is kept only to prefill the edit screen, and
	 * stays null when there is no login user.
	 */
	private String str_introduce;
	private ImageView image_face;

	/**
	 * Set by the list click listeners and read by the confirm click and onResult. They are null
	 * until the first province click, and cleared to empty strings when a higher level is picked
	 * again.
	 */
	private String province;
	private String city;
	private String district;
	private String province_id;
	private String city_id;
	private String district_id;


	//餐厅地区选择
	private DialogSelectCity dialog;
	/**
	 * Each adapter wraps one of the province, city and district lists. The click handlers change
	 * those lists in place and call notifyDataSetChanged, so each adapter must keep pointing at
	 * the same list object.
	 */
	private AreaAdapter areaAdapter1,areaAdapter2,areaAdapter3;
	private ListView listview_province,listview_city,listview_district;
	
	/**
	 * list holds every region record from the asset; provinces, cities and districts are filtered
	 * subsets of it.
	 */
	private ArrayList<Area> list,provinces,cities,districts;
	private Area area;

	/**
	 * Extra keys shared with ActivityEdit: the current value, the screen title and the request
	 * code.
	 */
	public static final String KEY_MODIFICATION = "key_modification";
	public static final String KEY_TITLE = "key_title";
	public static final String KEY_REQUESTCODE = "key_requestCode";

	/**
	 * Charset used to turn the asset bytes into a string.
	 */
	public static final String ENCODING = "UTF-8";  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_restaurant_infromation);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("餐厅资料");
		// Enable the Up button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Must run before initViews, because initContent loads the photo through it.
		factory = getClient().createImgFactory(-1);
		
		initViews();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every focus gain, such as when the dialog closes or an edit screen returns. Each
		// run re-reads the asset and binds fresh lists and adapters, but the dialog itself is
		// created only once.
		if (hasFocus) {
			initPopWindowForCitys();
		}
	}

	private void initViews() {
		image_face = (ImageView)findViewById(R.id.img_face);
		txt_location_city = (TextView) findViewById(R.id.txt_location_city);
		txt_location_detail = (TextView) findViewById(R.id.txt_location_detail);
		txt_ordering_phone = (TextView) findViewById(R.id.txt_ordering_phone);
		txt_linkman = (TextView) findViewById(R.id.txt_linkman);
		txt_linkphone = (TextView) findViewById(R.id.txt_linkphone);

		findViewById(R.id.layout_location_city).setOnClickListener(this);
		findViewById(R.id.layout_location_detail).setOnClickListener(this);
		findViewById(R.id.layout_ordering_phone).setOnClickListener(this);
		findViewById(R.id.layout_linkman).setOnClickListener(this);
		findViewById(R.id.layout_linkphone).setOnClickListener(this);
		findViewById(R.id.layout_restaurant_introduce).setOnClickListener(this);

		initContent();
	}

	private void initContent() {
		UserInfo user = getClient().getLoginUser();
		if (user != null) {
			// Names are joined with no separator, e.g. "A" + "B" + "C" gives "ABC".
			txt_location_city.setText(user.province_name + user.city_name + user.area_name);
			txt_location_detail.setText(user.address);
			txt_ordering_phone.setText(user.order_tel);
			txt_linkman.setText(user.contact);
			txt_linkphone.setText(user.contact_tel);
			str_introduce = user.profile;
		}
		// The photo path comes from the launching Intent's "shop_photo" extra, not from the user
		// object, and is appended to the server base URL.
		image_path = getIntent().getStringExtra("shop_photo");
		factory.setImage(image_face, getString(R.string.server_url)+image_path);
	}

	@SuppressLint("InflateParams")
	private void initPopWindowForCitys(){

		//城市三级联动列表及适配器初始化
		list = new ArrayList<Area>();
		provinces = new ArrayList<Area>();
		cities = new ArrayList<Area>();
		districts = new ArrayList<Area>();

		//获取屏幕高度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		// The dialog and its three list views are built once and reused; later calls only give
		// them new adapters and listeners.
		if(dialog == null){
			dialog = new DialogSelectCity(this);

			Window window = dialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// The dialog is as wide as the screen and two fifths as tall, e.g. a 1920 px screen
			// gives 768 px.
			window.setLayout(LayoutParams.MATCH_PARENT, height*2/5);

			dialog.getTxtCancel().setOnClickListener(this);
			dialog.getTxtComplete().setOnClickListener(this);
			listview_province = dialog.getList1();
			listview_city = dialog.getList2();
			listview_district = dialog.getList3();
		}
		//本地获取城市列表json
		String strJson = getFromAssets("ch_all_city.json");
		try {
			JSONObject jsonObject = new JSONObject(strJson);
			// Expects an object whose "RECORDS" value is an array of region objects. The value is
			// read as a string and then parsed again as an array.
			String records = jsonObject.getString("RECORDS");
			JSONArray areaArray = new JSONArray(records);

			for (int i = 0; i < areaArray.length(); i++) {
				area = new Area();
				JSONObject json = (JSONObject) areaArray.get(i);
				// optString yields "" for a missing key, so a record without a level matches none
				// of the level filters.
				area.setRegion_id(json.optString("region_id"));
				area.setRegion_name(json.optString("region_name"));
				area.setLevel(json.optString("level"));
				area.setParent_id(json.optString("parent_id"));
				area.setDisplayorder(json.optString("displayorder"));
				// Since i always equals the current size, this just appends in asset order.
				list.add(i, area);

			}

			
			//获取一级地区列表
			for (int i = 0; i < list.size(); i++) {
				// Level "1" records are the top-level choices, kept in asset order.
				if (list.get(i).getLevel().equals("1")) {
					provinces.add(list.get(i));
				}
			}
			//设置适配器
			areaAdapter1 = new AreaAdapter(this,provinces);
			areaAdapter2 = new AreaAdapter(this,cities);
			areaAdapter3 = new AreaAdapter(this,districts);
			listview_province.setAdapter(areaAdapter1);
			listview_city.setAdapter(areaAdapter2);
			listview_district.setAdapter(areaAdapter3);
			
			listview_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					// Picking a province empties the city and district lists, and the city and
					// district picked before; empty ids clear them on the server too.
					province = provinces.get(position).getRegion_name();
					province_id = provinces.get(position).getRegion_id();
					city = city_id = district = district_id = "";
					cities.clear();
					districts.clear();
					//获取二级地区列表
					for (int i = 0; i < list.size(); i++) {
						// A city is a level "2" record whose parent_id equals the picked
						// province's region_id. This scans every region on each click.
						if (list.get(i).getLevel().equals("2") && list.get(i).getParent_id().equals(provinces.get(position).getRegion_id())) {
							cities.add(list.get(i));
						}
					}
					// Both adapters are refreshed, so the district list shows empty after a new
					// province is picked.
					areaAdapter2.notifyDataSetChanged();
					areaAdapter3.notifyDataSetChanged();
				}
			});
			
			listview_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					city = cities.get(position).getRegion_name();
					city_id = cities.get(position).getRegion_id();
					// A new city invalidates the district picked before, so it is cleared along
					// with the district list.
					district = district_id = "";
					districts.clear();
					for(int i = 0; i < list.size(); i++){
						if (list.get(i).getLevel().equals("3") && list.get(i).getParent_id().equals(cities.get(position).getRegion_id())) {
							districts.add(list.get(i));
						}
					}
					areaAdapter3.notifyDataSetChanged();
				}
			});
			
			listview_district.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A district click only records the choice; nothing is sent until confirm.
					district = districts.get(position).getRegion_name();
					district_id = districts.get(position).getRegion_id();
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the whole asset into one buffer sized by available() and decodes it with ENCODING. Any
	 * exception is printed and "" is returned.
	 */
	public String getFromAssets(String fileName) {
		String result = "";
		try {
			InputStream in = getResources().getAssets().open(fileName);
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			result = EncodingUtils.getString(buffer, ENCODING);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Request codes 2 to 6 each match one edited field, but onActivityResult does not look at
		// the code.
		switch (v.getId()) {
		case R.id.layout_location_city:
			// Covers a click before the window has had focus, when the dialog does not exist yet.
			if(dialog == null){
				initPopWindowForCitys();
			}
			dialog.show();
			break;

		case R.id.layout_location_detail:
			intent = new Intent(this, ActivityEdit.class);
			intent.putExtra(KEY_MODIFICATION, txt_location_detail.getText().toString());
			intent.putExtra(KEY_TITLE, "修改详细地址");
			intent.putExtra(KEY_REQUESTCODE, 2);
			startActivityForResult(intent, 2);
			overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
			break;

		case R.id.layout_ordering_phone:
			intent = new Intent(this, ActivityEdit.class);
			intent.putExtra(KEY_MODIFICATION, txt_ordering_phone.getText().toString());
			intent.putExtra(KEY_TITLE, "修改订餐电话");
			intent.putExtra(KEY_REQUESTCODE, 3);
			startActivityForResult(intent, 3);
			overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
			break;

		case R.id.layout_linkman:
			intent = new Intent(this, ActivityEdit.class);
			intent.putExtra(KEY_MODIFICATION, txt_linkman.getText().toString());
			intent.putExtra(KEY_TITLE, "修改联系人");
			intent.putExtra(KEY_REQUESTCODE, 4);
			startActivityForResult(intent, 4);
			overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
			break;

		case R.id.layout_linkphone:
			intent = new Intent(this, ActivityEdit.class);
			intent.putExtra(KEY_MODIFICATION, txt_linkphone.getText().toString());
			intent.putExtra(KEY_TITLE, "修改联系电话");
			intent.putExtra(KEY_REQUESTCODE, 5);
			startActivityForResult(intent, 5);
			overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
			break;

		case R.id.layout_restaurant_introduce:
			intent = new Intent(this, ActivityEdit.class);
			// Passes the stored introduction, which may be null when no user was logged in.
			intent.putExtra(KEY_MODIFICATION, str_introduce);
			intent.putExtra(KEY_TITLE, "修改餐厅介绍");
			intent.putExtra(KEY_REQUESTCODE, 6);
			startActivityForResult(intent, 6);
			overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
			break;
			
		case R.id.pickcitycancle:
			// Cancel only hides the dialog; names and ids picked so far stay in the fields.
			dialog.dismiss();
			break;
		case R.id.pickcityconfirm:
			dialog.dismiss();
			// The request is sent only once a province has been picked. city_id and district_id
			// are empty until a city and district are picked. The reply arrives in onResult.
			if(province != null){
				// Only the three region ids are passed; every other argument is null.
				TaskHandle handle = getClient().arrangeSetShopInfo(null, province_id, city_id, district_id, null, null,null,null, null, null, null);
				
				// This activity receives the outcome through onResult or onException.
				handle.setReceiver(this);
				handle.pullTrigger();
			}
			
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result reloads every field from getLoginUser; the returned Intent is not read.
		if (resultCode == Activity.RESULT_OK) {
			initContent();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		factory.destroy();
	}

	@Override
	public void onResult(TaskHandle handle, CHBRsp result) {
		super.onResult(handle, result);
		// On success the label shows the stored names. Unpicked levels are "", e.g. only a
		// province picked gives just the province name.
		if(result.code() == CHBRsp.CodeSuccess){
			txt_location_city.setText(province+city+district);
		}else{
			// On failure the server's message is shown and the label is left unchanged.
			toast(result.str());
		}

	}

	@Override
	public void onException(TaskHandle handle, Throwable e) {
		super.onException(handle, e);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
	}

}
