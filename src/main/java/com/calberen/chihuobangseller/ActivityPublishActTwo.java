/*
 * Rebuilds the activity from the string extras of the intent that opened this screen, adds the
 * flow typed here, and sends it through the client's publish task. Only the people limit is
 * converted, to an int; every other field passes on the string received, which is null when that
 * extra is missing. On success it finishes the first step through ActivityPublishAct's static
 * instance field and then itself. On failure the button comes back for another try.
 */
package com.calberen.chihuobangseller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calberen.chihuobangseller.base.BaseSlidingActionBarActivity;
import com.calberen.chihuobangseller.client.ActInfo;
import com.calberen.chihuobangseller.client.CHBRsp;

import galvorix.magi.tasks.TaskHandle;

/**
 * Second step of publishing an activity. It asks for the flow, publishes it together with what
 * ActivityPublishAct collected, and on success closes both steps.
 */
public class ActivityPublishActTwo extends BaseSlidingActionBarActivity implements
		View.OnClickListener {

	private EditText et_act_flow;
	private Button btnPublish;
	private TaskHandle handle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_act_two);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setTitle("发布活动");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		et_act_flow = (EditText) findViewById(R.id.edit_act_flow);
		btnPublish = (Button) findViewById(R.id.btn_publish_act);
		btnPublish.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		if (handle != null)
			handle.cancel();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The flow is required; trimming makes text of only spaces count as empty.
		String flow = et_act_flow.getText().toString().trim();
		if (flow.isEmpty()) {
			toast(getString(R.string.act_flow_hint));
			return;
		}
		// The keys are the ones ActivityPublishAct puts in the intent.
		Intent intent = getIntent();
		ActInfo act = new ActInfo();
		act.title = intent.getStringExtra("act_name");
		act.tag = intent.getStringExtra("act_tag");
		act.start_time = intent.getStringExtra("select_start_time");
		act.end_time = intent.getStringExtra("select_end_time");
		act.reg_time = intent.getStringExtra("select_apply_start_time");
		act.compere = intent.getStringExtra("compere");
		try {
			// parseInt gives 20 for "20", but throws for null, empty, non-numeric or too-large
			// text such as "20 people" or "99999999999". Those cases show the people-limit toast
			// and stop before anything is sent.
			act.max_num = Integer.parseInt(intent.getStringExtra("act_people_limit"));
		} catch (NumberFormatException e) {
			toast(getString(R.string.act_people_limit));
			return;
		}
		act.price = intent.getStringExtra("act_price");
		act.contact = intent.getStringExtra("act_contact_people");
		act.phone = intent.getStringExtra("act_contact_phone");
		act.address = intent.getStringExtra("act_location");
		act.intro = intent.getStringExtra("act_brief");
		// Passed on exactly as the first step stored it under "img_upload".
		act.img = intent.getStringExtra("img_upload");
		act.flow = flow;

		hideSoftInput();
		// The button stays disabled until the reply, which blocks repeat publishing.
		btnPublish.setEnabled(false);
		dialogShow();
		// Kept so that onDestroy can cancel a publish still in flight.
		handle = getClient().arrangePublishAct(act);
		handle.setReceiver(this);
		handle.pullTrigger();
	}

	@Override
	public void onResult(TaskHandle handle, CHBRsp result) {
		super.onResult(handle, result);
		this.handle = null;
		dialogDismiss();
		if (result.code() == CHBRsp.CodeSuccess) {
			toast(getString(R.string.publish_act_success));
			// Closes the first step as well, so the user lands back where publishing started.
			if (ActivityPublishAct.ActivityPublishAct_instance != null) {
				ActivityPublishAct.ActivityPublishAct_instance.finish();
				// Cleared so the static field no longer refers to the finished first step.
				ActivityPublishAct.ActivityPublishAct_instance = null;
			}
			// This screen closes after the first step, and the slide-right animation follows.
			finish();
			overridePendingTransition(R.anim.push_right_in_no_alpha,
					R.anim.push_right_out_no_alpha);
		} else {
			toast(result.str());
			// A failed code shows the server's str text and keeps everything typed, so the user
			// can retry.
			btnPublish.setEnabled(true);
		}
	}

	@Override
	public void onException(TaskHandle handle, Throwable throwable) {
		// Same recovery as a failed code, so a network error does not leave the button disabled.
		this.handle = null;
		dialogDismiss();
		btnPublish.setEnabled(true);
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
