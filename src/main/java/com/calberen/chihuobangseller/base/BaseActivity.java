/*
 * Base for plain activities. It joins the application's activity list on create and leaves it on
 * destroy. On resume it resets the HXSDKHelper notifier and reports to analytics, and it exposes
 * the application's shared TaskCenter and CHBClient. Unlike the action-bar bases it holds no
 * loading dialog. As a task Receiver it leaves notify and result empty for subclasses and turns
 * HTTP error types into toasts.
 */
package com.calberen.chihuobangseller.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.calberen.chihuobangseller.R;
import com.calberen.chihuobangseller.client.CHBClient;
import com.calberen.chihuobangseller.client.CHBRsp;
import com.easemob.applib.controller.HXSDKHelper;
import com.umeng.analytics.MobclickAgent;

import galvorix.magi.network.http.HttpProcessException;
import galvorix.magi.tasks.Notification;
import galvorix.magi.tasks.Receiver;
import galvorix.magi.tasks.TaskCenter;
import galvorix.magi.tasks.TaskHandle;

public class BaseActivity extends Activity implements Receiver<CHBRsp> {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 对Activity进行管理。
        CHBApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CHBApplication.getInstance().finishActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The notifier is reset each time this screen returns to the foreground, before the
        // analytics call.
        HXSDKHelper.getInstance().getNotifier().reset();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    public TaskCenter getCenter() {
        // The cast requires CHBApplication as the application class; any other type throws
        // ClassCastException.
        return ((CHBApplication) getApplication()).getTaskCenter();
    }

    public CHBClient getClient() {
        return ((CHBApplication) getApplication()).getCHBClient();
    }

    public void toast(final String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    protected void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v != null) {
            // HIDE_NOT_ALWAYS leaves a keyboard that was opened with SHOW_FORCED on screen; with
            // no focused view the call is skipped.
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void back(View v) {
        finish();
    }


    /**
     * These are empty defaults, so subclasses override only the callbacks they need.
     */
    @Override
    public void onNotify(TaskHandle handle, Notification notify) {

    }

    @Override
    public void onResult(TaskHandle handle, CHBRsp result) {

    }

    @Override
    public void onException(TaskHandle handle, Throwable throwable) {

        // Non-HTTP throwables are ignored. Example: Timeout shows request_timeout, BadRequest
        // shows bad_request, RequestWithoutLogin and -1 show nothing, and any other type shows the
        // generic error_network toast.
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
