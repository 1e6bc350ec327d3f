/*
 * Settings screen: shows the login phone, opens the change-password and email-verification
 * screens, and logs out by clearing the client session and blanking the saved auto-login account
 * and password.
 */
package com.calberen.chihuobangseller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.meldavel.ui_library.slideActivity.IntentUtils;
import com.calberen.chihuobangseller.base.BaseSlidingActionBarActivity;
import com.calberen.chihuobangseller.client.UserInfo;

public class ActivitySetting extends BaseSlidingActionBarActivity implements View.OnClickListener {

	/**
	 * Preferences file and keys for the saved auto-login credentials; logout overwrites both
	 * values.
	 */
	private final static String SPNameLogin = "spAutoLogin";
	private final static String ExtraAccount = "account";
	private final static String ExtraPassword = "password";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("设置");
		// Enable the Up button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		findViewById(R.id.layout_login_password).setOnClickListener(this);
		findViewById(R.id.layout_email).setOnClickListener(this);
		findViewById(R.id.btn_login_out).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs in onResume rather than onCreate, so the phone number is read again when the user
		// returns from a child screen.
		initContent();
	}

	private void initContent() {
		TextView txt_phone = (TextView) findViewById(R.id.txt_phone);
		UserInfo user = getClient().getLoginUser();
		if (user != null) {
			txt_phone.setText(user.login_phone);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.layout_login_password:
			IntentUtils.startPreviewActivity(this, new Intent(this,
					ActivityChangeLoginPassword.class));
			overridePendingTransition(R.anim.push_left_in_no_alph,
					R.anim.push_left_out_no_alpha);
			break;

		case R.id.layout_email:
			IntentUtils.startPreviewActivity(this, new Intent(this,
					ActivityVerifyEmail.class));
			overridePendingTransition(R.anim.push_left_in_no_alph,
					R.anim.push_left_out_no_alpha);
			break;

		case R.id.btn_login_out:
			getClient().logoutUser();
			// 清空自动登录保存的账号和密码
			SharedPreferences spAccountandPassword = getSharedPreferences(
					SPNameLogin, MODE_PRIVATE);
			SharedPreferences.Editor editor = spAccountandPassword.edit();
			// Blank strings are written rather than removing the keys, and commit saves them
			// before the method returns. The activity itself stays open after logout.
			editor.putString(ExtraAccount, "");
			editor.putString(ExtraPassword, "");
			editor.commit();
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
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
