/*
 * Shows the logged-in seller's shop name, phone and shop photo, and links to four sub-screens. The
 * name and phone come from the client's login user and are reapplied on every resume, so edits
 * made in a sub-screen appear on return. The photo path is read once from the launching intent's
 * "shop_photo" extra and is not refreshed. Opening a sub-screen slides it in from the right, and
 * leaving slides back the other way.
 */
package com.calberen.chihuobangseller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavel.ui_library.slideActivity.IntentUtils;
import com.calberen.chihuobangseller.base.BaseSlidingActionBarActivity;
import com.calberen.chihuobangseller.client.UserInfo;
import com.squareup.picasso.Picasso;

public class ActivityBasicInformation extends BaseSlidingActionBarActivity implements View.OnClickListener {
	private TextView txt_restaurant_name,txt_restaurant_phone;
	private ImageView img_restaurant_photo;
	/**
	 * Relative photo path from the "shop_photo" extra, possibly null; it is also forwarded to the
	 * restaurant information screen.
	 */
	private String image_path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic_information);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("基本资料");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initContent();
	}

	private void initViews() {
		findViewById(R.id.layout_restaurant_information).setOnClickListener(this);
		findViewById(R.id.layout_restaurant_identification).setOnClickListener(this);
		findViewById(R.id.layout_about_us).setOnClickListener(this);
		findViewById(R.id.layout_setting).setOnClickListener(this);
		txt_restaurant_name=(TextView) findViewById(R.id.txt_restaurant_name);
		txt_restaurant_phone=(TextView) findViewById(R.id.txt_restaurant_phone);
		img_restaurant_photo=(ImageView) findViewById(R.id.img_restaurant_photo);
		// Read here rather than in initContent, so the value stays as given at launch even when
		// onResume runs again.
		image_path=getIntent().getStringExtra("shop_photo");
		// On first start initContent runs here and again from onResume, so the views are filled
		// twice; it only sets view contents.
		initContent();
	}

	private void initContent() {
		UserInfo user = getClient().getLoginUser();
		// With no logged-in user the two text views keep whatever they showed before.
		if (user != null) {
			txt_restaurant_name.setText(user.shop_name);
			txt_restaurant_phone.setText(user.login_phone);
		}
		// A null path shows the bundled placeholder. A non-null path is appended to the server_url
		// setting and loaded by Picasso.
		if (image_path!=null){
			Picasso.with(this).load(getString(R.string.server_url)+image_path).into(img_restaurant_photo);
		}else {
			img_restaurant_photo.setImageResource(R.drawable.img_dish_photo);
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent=null;
		// Each row opens its screen through IntentUtils with the same left-push transition, and
		// only the information row passes the photo path on. A click from any other view matches
		// no case and does nothing.
		switch (view.getId()){
			case R.id.layout_restaurant_information:
				intent = new Intent(ActivityBasicInformation.this, ActivityRestaurantInformation.class);
				intent.putExtra("shop_photo",image_path);
				IntentUtils.startPreviewActivity(ActivityBasicInformation.this, intent);
				overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
				break;
			case R.id.layout_restaurant_identification:
				intent = new Intent(ActivityBasicInformation.this, ActivityIdentification.class);
				IntentUtils.startPreviewActivity(ActivityBasicInformation.this, intent);
				overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
				break;
			case R.id.layout_about_us:
				intent = new Intent(ActivityBasicInformation.this, ActivityAboutUs.class);
				IntentUtils.startPreviewActivity(ActivityBasicInformation.this, intent);
				overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
				break;
			case R.id.layout_setting:
				intent = new Intent(ActivityBasicInformation.this, ActivitySetting.class);
				IntentUtils.startPreviewActivity(ActivityBasicInformation.this, intent);
				overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow closes this screen like back, with the right-push transition;
		// every other item is left to the base class.
		boolean isReturned = false;
		switch (item.getItemId()) {
			case android.R.id.home: {
				finish();
				overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
				isReturned = true;
				break;
			}
			default: {
				isReturned = super.onOptionsItemSelected(item);
				break;
			}
		}
		return isReturned;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applied after super so this closing transition replaces the default one.
		overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
	}
}
