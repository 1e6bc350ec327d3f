/*
 * Collects a phone and password, either typed or read back from shared preferences, and sends them
 * through the client's login task. login() records the pair in fields so that onResult can store
 * exactly what was sent once the server reports success. The failure paths only re-enable the
 * button and leave any stored pair as it was. One request at a time is kept in handle, which
 * onDestroy cancels.
 */
package com.calberen.chihuobangseller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calberen.chihuobangseller.base.BaseActionBarActivity;
import com.calberen.chihuobangseller.client.CHBRsp;

import galvorix.magi.tasks.TaskHandle;

/**
 * Login screen. A successful login keeps the account and password in "spAutoLogin" (cleared by
 * ActivitySetting on logout), opens home and closes. While both are kept, opening this screen logs
 * in with them by itself.
 */
public class ActivityLogin extends BaseActionBarActivity implements View.OnClickListener {

	private final static String SPNameLogin = "spAutoLogin";
	private final static String ExtraAccount = "account";
	private final static String ExtraPassword = "password";

	private EditText editPhone;
	private EditText editPassword;
	private Button btnLogin;
	private TaskHandle handle;
	private String phone;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("登录");

		editPhone = (EditText) findViewById(R.id.edit_phone);
		editPassword = (EditText) findViewById(R.id.edit_password);
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(this);

		// 自动登录：保存过账号和密码时直接登录
		SharedPreferences spAccountandPassword = getSharedPreferences(SPNameLogin, MODE_PRIVATE);
		// The empty default makes a missing key read as empty, so auto-login needs both values
		// present and non-empty.
		String account = spAccountandPassword.getString(ExtraAccount, "");
		String pswd = spAccountandPassword.getString(ExtraPassword, "");
		if (!account.isEmpty() && !pswd.isEmpty()) {
			editPhone.setText(account);
			editPassword.setText(pswd);
			// The fields are filled first, so the saved pair is visible while the automatic
			// request runs.
			login(account, pswd);
		}
	}

	@Override
	protected void onDestroy() {
		if (handle != null)
			handle.cancel();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the phone is trimmed; spaces in the password are kept as typed.
		String inputPhone = editPhone.getText().toString().trim();
		if (inputPhone.isEmpty()) {
			toast(getString(R.string.login_input_phone));
			return;
		}
		String inputPassword = editPassword.getText().toString();
		if (inputPassword.isEmpty()) {
			toast(getString(R.string.login_input_password));
			return;
		}
		hideSoftInput();
		login(inputPhone, inputPassword);
	}

	private void login(String phone, String password) {
		// Kept because the reply reaches onResult separately, and that is where this exact pair is
		// written to preferences.
		this.phone = phone;
		this.password = password;
		// The button stays disabled until the reply, which blocks repeat logins.
		btnLogin.setEnabled(false);
		dialogShow();
		handle = getClient().arrangeLogin(phone, password);
		handle.setReceiver(this);
		handle.pullTrigger();
	}

	@Override
	public void onResult(TaskHandle handle, CHBRsp result) {
		this.handle = null;
		dialogDismiss();
		if (CHBRsp.CodeSuccess == result.code()) {
			SharedPreferences.Editor editor = getSharedPreferences(SPNameLogin, MODE_PRIVATE)
					.edit();
			editor.putString(ExtraAccount, phone);
			editor.putString(ExtraPassword, password);
			// commit writes synchronously, so the pair is on storage before home starts and is
			// there for the next auto-login.
			editor.commit();
			startActivity(new Intent(this, ActivityHome.class));
			// Finished so that back from home does not return here.
			finish();
		} else {
			// A failed code leaves the stored pair unchanged, shows the server's str text and lets
			// the user try again.
			toast(result.str());
			btnLogin.setEnabled(true);
		}
	}

	@Override
	public void onException(TaskHandle handle, Throwable e) {
		// Same recovery as a failed code, so the button is usable again after a network error.
		this.handle = null;
		dialogDismiss();
		btnLogin.setEnabled(true);
		super.onException(handle, e);
	}
}
