/*
 * Email-verification screen: reads the typed address, and a tap on the send button shows a prompt
 * if it is empty, or hides the keyboard and switches the button to a busy state if not.
 */
package com.calberen.chihuobangseller;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calberen.chihuobangseller.base.BaseActionBarActivity;
import com.calberen.chihuobangseller.client.CHBRsp;

import galvorix.magi.tasks.TaskHandle;

public class ActivityVerifyEmail extends BaseActionBarActivity implements View.OnClickListener {

	private Button btnSend;
	private EditText editKeyEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_email);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("验证邮箱");
		// Enable the Up button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		btnSend = (Button) findViewById(R.id.btn_send_email);
		btnSend.setOnClickListener(this);

		editKeyEmail = (EditText) findViewById(R.id.edit_key_email_address);
	}

	@Override
	public void onClick(View v) {
		// All click events go through this one handler, since only the send button has it as a
		// listener.
		String email = editKeyEmail.getText().toString();
		// An empty address shows the prompt and returns early, leaving the button enabled.
		if (email.isEmpty()) {
			toast(getString(R.string.key_email_address));
			return;
		}

		hideSoftInput();

		// The label becomes the confirm string plus "..." and the button is disabled, so later
		// taps do nothing.
		btnSend.setText(getString(R.string.confirm) + "...");
		btnSend.setEnabled(false);
	}

	@Override
	public void onResult(TaskHandle handle, CHBRsp result) {
		// Only forwards to the base class; no reply handling is added here.
		super.onResult(handle, result);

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
