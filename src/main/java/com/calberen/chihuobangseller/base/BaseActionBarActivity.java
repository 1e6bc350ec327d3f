/*
 * Base for action-bar screens that ties each instance into app-wide services. It joins the
 * application's activity list in onCreate, leaves it in onDestroy, and reports resume and pause to
 * Umeng analytics. Subclasses reach the shared TaskCenter and CHBClient through the application
 * object and get one loading dialog switched by dialogShow and dialogDismiss. As a task Receiver
 * it leaves the notify and result callbacks empty, while onException maps HTTP error types to
 * short toasts.
 */
package com.calberen.chihuobangseller.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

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

public class BaseActionBarActivity extends ActionBarActivity implements Receiver<CHBRsp> {

	private DialogLoading dialogLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with the application; finishActivity in onDestroy undoes it.
		CHBApplication.getInstance().addActivity(this);
		dialogLoading = new DialogLoading(this, getString(R.string.loading));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a loading dialog that is still showing before the activity leaves the
		// application's list.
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
		// The analytics pause is sent before super, mirroring onResume, which sends it after
		// super.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	public TaskCenter getCenter() {
		// The cast requires the manifest's application class to be CHBApplication; any other type
		// throws ClassCastException.
		return ((CHBApplication) getApplication()).getTaskCenter();
	}

	public CHBClient getClient() {
		return ((CHBApplication) getApplication()).getCHBClient();
	}

	public void toast(final String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void dialogShow() {
		// The null check rebuilds the dialog on demand, so show does not fail when the field is
		// unset.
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
	 * The View argument is unused; the signature fits an XML onClick handler.
	 */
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
		// Only HttpProcessException is handled; any other throwable passes with no message.
		// Example: type Timeout shows request_timeout, RequestWithoutLogin and -1 show nothing,
		// and an unlisted type shows error_network.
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
