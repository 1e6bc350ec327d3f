/*
 * Base for screens built on the library's sliding action-bar activity, wired like the action-bar
 * base. It joins and leaves the application's activity list around its lifetime, reports resume
 * and pause to Umeng analytics, and exposes the shared TaskCenter and CHBClient. One loading
 * dialog is created in onCreate, switched by dialogShow and dialogDismiss, and closed in
 * onDestroy. As a task Receiver it leaves notify and result to subclasses and maps HTTP errors to
 * toasts.
 */
package com.calberen.chihuobangseller.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.meldavel.ui_library.slideActivity.SlidingActionbarActivity;
import com.calberen.chihuobangseller.R;
import com.calberen.chihuobangseller.client.CHBClient;
import com.calberen.chihuobangseller.client.CHBRsp;
import com.calberen.chihuobangseller.widget.DialogLoading;
import com.umeng.analytics.MobclickAgent;

import galvorix.magi.network.http.HttpProcessException;
import galvorix.magi.tasks.Notification;
import galvorix.magi.tasks.Receiver;
import galvorix.magi.tasks.TaskCenter;
import galvorix.magi.tasks.TaskHandle;

public class BaseSlidingActionBarActivity extends SlidingActionbarActivity implements Receiver<CHBRsp> {

	/**
	 * Shared by dialogShow, dialogDismiss and dialogIsShow, and first set in onCreate.
	 */
	private DialogLoading dialogLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CHBApplication.getInstance().addActivity(this);
		dialogLoading = new DialogLoading(this, getString(R.string.loading));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a dialog still on screen before the activity leaves the application's list.
		dialogDismiss();
		CHBApplication.getInstance().finishActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		// The analytics pause goes before super, mirroring onResume, which reports after super.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	public TaskCenter getCenter() {
		// The cast requires the application class to be CHBApplication; any other type throws
		// ClassCastException.
		return ((CHBApplication) getApplication()).getTaskCenter();
	}

	public CHBClient getClient() {
		return ((CHBApplication) getApplication()).getCHBClient();
	}

	public void toast(final String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void dialogShow() {
		if (dialogLoading == null) {
			dialogLoading = new DialogLoading(this, getString(R.string.loading));
		}
		dialogLoading.show();
	}

	public void dialogDismiss() {
		if (dialogLoading != null) {
			dialogLoading.dismiss();
		}
	}
	/**
	 * Reads the dialog's current visibility straight from the field.
	 */
	public boolean dialogIsShow() {
			return dialogLoading.isShowing();
	}
	public void back(View v) {
		finish();
	}

	protected void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = getCurrentFocus();
		if (v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onNotify(TaskHandle handle, Notification notify) {

	}

	@Override
	public void onResult(TaskHandle handle, CHBRsp result) {

	}

	@Override
	public void onException(TaskHandle handle, Throwable throwable) {
		// Only HttpProcessException produces a message. Example: Timeout shows request_timeout,
		// RequestWithoutLogin and -1 show nothing, and an unlisted type shows error_network.
		if (throwable instanceof HttpProcessException) {
			HttpProcessException exception = (HttpProcessException) throwable;
			int type = exception.getErrorType();
			if (type == CHBClient.Timeout) {
				toast(getString(R.string.request_timeout));
			} else if (type == CHBClient.BadRequest) {
				toast(getString(R.string.bad_request));
			} else if (type == CHBClient.BadResponse) {
				toast(getString(R.string.bad_response));
			} else if (type == CHBClient.RequestWithoutLogin) {
				// no message for requests made without login
			} else if (type == -1) {
				// no message for this error type
			} else {
				toast(getString(R.string.error_network));
			}
		}
	}
}
