/*
 * Lets the user change the login password. A tap on confirm checks the three fields, stops at the
 * first problem with a toast, then disables the button and sends the old and new password through
 * the client's edit-password task. The reply comes back to onResult or onException, and both
 * re-enable the button. On success the screen finishes with RESULT_OK so the caller can react.
 */
package com.calberen.chihuobangseller;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calberen.chihuobangseller.base.BaseSlidingActionBarActivity;
import com.calberen.chihuobangseller.client.CHBRsp;

import galvorix.magi.tasks.TaskHandle;

// 登录密码修改.
public class ActivityChangeLoginPassword extends BaseSlidingActionBarActivity
									     implements View.OnClickListener {
	private EditText editOldPswd;
	private EditText editNewPswd;
	private EditText editConfirmPswd;
	private Button btnConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_login_password);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("密码修改");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		this.editOldPswd = (EditText) this.findViewById(R.id.edit_key_old_password);
		this.editNewPswd = (EditText) this.findViewById(R.id.edit_key_new_password);
		this.editConfirmPswd = (EditText) this.findViewById(R.id.edit_confirm_new_password);
		this.btnConfirm = (Button) this.findViewById(R.id.btn_confirm);
		this.btnConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Checks run in the order old, new, confirm, then match; only the first failure is
		// reported, and no request is sent.
		String oldPswd = this.editOldPswd.getText().toString();
		if (oldPswd.isEmpty()) {
			this.toast(this.getString(R.string.need_old_pswd));
			return;
		}

		String newPswd = this.editNewPswd.getText().toString();
		if (newPswd.isEmpty()) {
			this.toast(this.getString(R.string.need_new_pswd));
			return;
		}

		String confirmPswd = this.editConfirmPswd.getText().toString();
		if (confirmPswd.isEmpty()) {
			this.toast(this.getString(R.string.need_confirm_new_pswd));
			return;
		}
		// Only the new and confirmation values are compared; for example "abc" against "abd" stops
		// here.
		if (!confirmPswd.equals(newPswd)) {
			this.toast(this.getString(R.string.different_new_pswd));
			return;
		}
		this.hideSoftInput();

		// 提交登录密码的修改.
		this.btnConfirm.setText(this.getString(R.string.confirm) + "...");
		// Stays disabled until a reply or exception arrives, so repeated taps cannot send several
		// requests.
		this.btnConfirm.setEnabled(false);

		TaskHandle th = this.getClient().arrangeEditPassword(oldPswd, newPswd);
		// The receiver is set before the trigger so the outcome is routed to this activity's
		// onResult or onException.
		th.setReceiver(this);
		th.pullTrigger();
	}

	@Override
	public void onResult(TaskHandle handle, CHBRsp result) {
		super.onResult(handle, result);
		if (result.code() == CHBRsp.CodeSuccess) {
			this.toast(this.getString(R.string.change_success));

			// 修改登录密码成功.
			this.setResult(Activity.RESULT_OK);
			this.finish();
			this.overridePendingTransition(R.anim.push_right_in_no_alpha,
                    					   R.anim.push_right_out_no_alpha);
		} else {
			this.toast(result.str());
		}
		this.btnConfirm.setText(R.string.confirm);
		this.btnConfirm.setEnabled(true);
	}

	@Override
	public void onException(TaskHandle handle, Throwable throwable){
		// Restores the button before the base handling, so the form is usable again after a failed
		// request.
		this.btnConfirm.setText(R.string.confirm);
		this.btnConfirm.setEnabled(true);

		super.onException(handle, throwable);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isReturned = false;
		switch (item.getItemId()) {
			case android.R.id.home: {
				this.finish();
				this.overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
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
		overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
	}
}
