/*
 * Sends free text typed by the user as feedback and closes on success. While the request runs the
 * button is disabled with a trailing "..." and the handle is kept, so a request still in flight is
 * cancelled when the screen is destroyed. Both reply paths clear the handle and restore the
 * button.
 */
package com.calberen.chihuobangseller;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calberen.chihuobangseller.base.BaseActionBarActivity;
import com.calberen.chihuobangseller.client.CHBRsp;

import galvorix.magi.tasks.TaskHandle;

public class ActivityFeedback extends BaseActionBarActivity implements View.OnClickListener {
    private TaskHandle handle;
    private EditText editFeedback;
    private Button btnCommit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setTitle("意见反馈");
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        editFeedback = (EditText) this.findViewById(R.id.edit_feedback);
        btnCommit = (Button) this.findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Only a request still in flight has a handle; finished ones were set to null in onResult
        // or onException.
        if (handle != null)
            handle.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        String text = editFeedback.getText().toString();
        // Only a completely empty text is refused; text of spaces alone is sent.
        if (text.isEmpty()) {
            toast(getString(R.string.input_suggestion));
            return;
        }
        btnCommit.setText(getString(R.string.commit) + "...");
        btnCommit.setEnabled(false);
        handle = getClient().arrangeFeedback(text);
        handle.setReceiver(this);
        handle.pullTrigger();
    }

    @Override
    public void onResult(TaskHandle handle, CHBRsp result) {
        // Cleared first so onDestroy does not cancel a request that has already answered.
        this.handle = null;
        if (CHBRsp.CodeSuccess == result.code()) {
            toast(getString(R.string.thank_suggestion));
            finish();
        } else
            toast(result.str());
        // The button is restored on both paths, including after finish() on success.
        btnCommit.setText(R.string.commit);
        btnCommit.setEnabled(true);
    }

    @Override
    public void onException(TaskHandle handle, Throwable e) {
        this.handle = null;
        btnCommit.setText(R.string.commit);
        btnCommit.setEnabled(true);
        super.onException(handle, e);
    }

}
