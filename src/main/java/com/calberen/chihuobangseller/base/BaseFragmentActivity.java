/*
 * Base for fragment-hosting activities with the same lifecycle bookkeeping as the other bases. It
 * uses the application activity list on create and destroy, reports analytics on resume and pause,
 * and keeps a loading dialog that is dismissed on destroy. It does not implement Receiver, so
 * onException is a plain public method that subclasses call themselves with a caught throwable.
 */
package com.calberen.chihuobangseller.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.calberen.chihuobangseller.R;
import com.calberen.chihuobangseller.client.CHBClient;
import com.calberen.chihuobangseller.widget.DialogLoading;
import com.umeng.analytics.MobclickAgent;

import galvorix.magi.network.http.HttpProcessException;
import galvorix.magi.tasks.TaskCenter;

public class BaseFragmentActivity extends FragmentActivity {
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
        // Dismisses a dialog that is still showing before this activity is removed from the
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
        // The analytics pause is reported before super, the reverse of the order in onResume.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * This accessor is protected, while getClient stays public; both casts require CHBApplication
     * as the application class.
     */
    protected TaskCenter getCenter() {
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
     * The View argument is ignored; the signature suits an XML onClick attribute.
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

    /**
     * Takes no TaskHandle. Example: Timeout shows request_timeout, BadRequest shows bad_request,
     * -1 shows nothing, and any other type shows error_network; non-HTTP throwables pass silently.
     */
    public void onException( Throwable throwable) {

        if (throwable instanceof HttpProcessException) {
            HttpProcessException exception = (HttpProcessException) throwable;
            int type = exception.getErrorType();
            if (type == CHBClient.Timeout) {
                toast(getString(R.string.request_timeout));
            } else if (type == CHBClient.BadRequest) {
                toast(getString(R.string.bad_request));
            } else if (type == CHBClient.BadResponse) {
                toast(getString(R.string.bad_response));
            } else if (type == -1) {
                // no message for this error type
            } else {
                toast(getString(R.string.error_network));
            }
        }
    }
}
