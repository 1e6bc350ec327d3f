/*
 * Loads the shop's certification once when the screen opens, then fills the labels and two images
 * from the reply. A progress dialog covers the request and is dismissed on both result and
 * exception. The handle is cleared at those points, so onDestroy only cancels a request still
 * running. Images go through a factory created in onCreate and destroyed in onDestroy.
 */
package com.calberen.chihuobangseller;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberen.chihuobangseller.base.BaseSlidingActionBarActivity;
import com.calberen.chihuobangseller.client.CHBRsp;
import com.calberen.chihuobangseller.client.ImgFactory;
import com.calberen.chihuobangseller.client.ShopCertificationInfo;

import galvorix.magi.network.http.HttpProcessException;
import galvorix.magi.tasks.TaskHandle;

/**
 * Shows the shop's certification: full name, expiry date, operator, state and the two pictures.
 */
public class ActivityIdentification extends BaseSlidingActionBarActivity {

	private ImgFactory factory;
	private TaskHandle handle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identification);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("餐厅认证");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Created before the request starts, because initContent uses it when the reply arrives.
		factory = getClient().createImgFactory(-1);
		getShopCertification();
	}

	private void getShopCertification() {
		dialogShow();
		// Kept so that onDestroy can cancel a request that has not answered yet.
		handle = getClient().arrangeGetShopCertification();
		handle.setReceiver(this);
		handle.pullTrigger();
	}

	private void initContent(ShopCertificationInfo info) {
		TextView txt_shop_full_name = (TextView) findViewById(R.id.txt_shop_full_name);
		txt_shop_full_name.setText(info.shop_full_name);
		TextView txt_expiry_date = (TextView) findViewById(R.id.txt_expiry_date);
		txt_expiry_date.setText(info.shop_expiry_date);
		TextView txt_operator_name = (TextView) findViewById(R.id.txt_operator_name);
		txt_operator_name.setText(info.operator_name);
		TextView txt_certification_state = (TextView) findViewById(R.id.txt_certification_state);
		// 3:正在认证，1:已生效，-1:认证失败; any other state leaves the label empty.
		switch (info.certification_state) {
		case 3:
			txt_certification_state.setText("认证中");
			break;
		case 1:
			txt_certification_state.setText("已生效");
			break;
		case -1:
			txt_certification_state.setText("认证失败");
			break;
		default:
			break;
		}
		// Plain concatenation: with server_url S and license "cert/1.jpg", the factory receives S
		// followed directly by "cert/1.jpg".
		factory.setImage((ImageView) findViewById(R.id.img_license), getString(R.string.server_url) + info.license);
		factory.setImage((ImageView) findViewById(R.id.img_other), getString(R.string.server_url) + info.other);
	}

	@Override
	protected void onDestroy() {
		if (handle != null) {
			handle.cancel();
		}
		// Released after the pending request is cancelled, so no reply can reach initContent and
		// use it afterwards.
		factory.destroy();
		super.onDestroy();
	}

	@Override
	public void onResult(TaskHandle handle, CHBRsp result) {
		super.onResult(handle, result);
		// The parameter shadows the field, so this.handle is needed to clear the field that
		// onDestroy checks.
		this.handle = null;
		dialogDismiss();
		if (result.code() == CHBRsp.CodeSuccess) {
			try {
				// A parse failure is only printed, so the labels and images keep whatever the
				// layout defines.
				initContent(result.parseShopCertification());
			} catch (HttpProcessException e) {
				e.printStackTrace();
			}
		} else {
			// Any code other than CodeSuccess shows the server's str text instead of the content.
			toast(result.str());
		}
	}

	@Override
	public void onException(TaskHandle handle, Throwable throwable) {
		// Same clean-up as onResult before the base handles the throwable; otherwise the dialog
		// would stay up.
		this.handle = null;
		dialogDismiss();
		super.onException(handle, throwable);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.push_right_in_no_alpha,
					R.anim.push_right_out_no_alpha);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in_no_alpha,
				R.anim.push_right_out_no_alpha);
	}
}
