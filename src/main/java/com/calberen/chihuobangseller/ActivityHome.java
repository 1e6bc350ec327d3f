package com.calberen.chihuobangseller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.meldavel.ui_library.slideActivity.IntentUtils;
import com.calberen.chihuobangseller.base.BaseActionBarActivity;
import com.calberen.chihuobangseller.client.CHBRsp;

import galvorix.magi.network.http.HttpProcessException;
import galvorix.magi.tasks.TaskHandle;

/**
 * The hub. Without a login it hands over to ActivityLogin and closes; with one it fetches the shop
 * photo (passed on to the basic information screen) and opens the shop's screens.
 */
public class ActivityHome extends BaseActionBarActivity implements View.OnClickListener {

	private TaskHandle photoHandle;
	private String shopPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.app_name));

		findViewById(R.id.btn_dish_center).setOnClickListener(this);
		findViewById(R.id.btn_act_manage).setOnClickListener(this);
		findViewById(R.id.btn_publish_act).setOnClickListener(this);
		findViewById(R.id.btn_act_participant).setOnClickListener(this);
		findViewById(R.id.btn_basic_information).setOnClickListener(this);
		findViewById(R.id.btn_feedback).setOnClickListener(this);
		findViewById(R.id.btn_apply_cash).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every return, so coming back after logging out asks for a login again. Home
		// closes, and the login screen opens a new one once logged in.
		if (getClient().getLoginUser() == null) {
			startActivity(new Intent(this, ActivityLogin.class));
			finish();
			return;
		}
		getShopPhoto();
	}

	private void getShopPhoto() {
		if (photoHandle != null) {
			photoHandle.cancel();
		}
		photoHandle = getClient().arrangeGetShopPhoto();
		photoHandle.setReceiver(this);
		photoHandle.pullTrigger();
	}

	@Override
	protected void onDestroy() {
		if (photoHandle != null) {
			photoHandle.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_dish_center:
			intent = new Intent(this, ActivityDishCenter.class);
			break;
		case R.id.btn_act_manage:
			intent = new Intent(this, ActivityActManage.class);
			break;
		case R.id.btn_publish_act:
			intent = new Intent(this, ActivityPublishAct.class);
			break;
		case R.id.btn_act_participant:
			intent = new Intent(this, ActivityActParticipant.class);
			break;
		case R.id.btn_basic_information:
			intent = new Intent(this, ActivityBasicInformation.class);
			// Null until the photo has arrived; the basic information screen then shows its
			// placeholder.
			intent.putExtra("shop_photo", shopPhoto);
			break;
		case R.id.btn_feedback:
			intent = new Intent(this, ActivityFeedback.class);
			break;
		case R.id.btn_apply_cash:
			intent = new Intent(this, ActivityApplyCash.class);
			break;
		}
		if (intent != null) {
			IntentUtils.startPreviewActivity(this, intent);
			overridePendingTransition(R.anim.push_left_in_no_alph,
					R.anim.push_left_out_no_alpha);
		}
	}

	@Override
	public void onResult(TaskHandle handle, CHBRsp result) {
		super.onResult(handle, result);
		photoHandle = null;
		if (result.code() == CHBRsp.CodeSuccess) {
			try {
				shopPhoto = result.parseShopPhoto();
			} catch (HttpProcessException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onException(TaskHandle handle, Throwable throwable) {
		photoHandle = null;
		super.onException(handle, throwable);
	}
}
