/*
 * Shows a static about screen whose toolbar acts as the action bar with an up arrow. The up arrow
 * and the back key both close it with the same slide-right animation pair.
 */
package com.calberen.chihuobangseller;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.calberen.chihuobangseller.base.BaseSlidingActionBarActivity;

/**
 * About screen, opened from the basic information screen; its layout shows the app's name.
 */
public class ActivityAboutUs extends BaseSlidingActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The toolbar has to be installed first, since getSupportActionBar returns null when there
		// is no action bar.
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("关于我们");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			// Called right after finish so that closing uses these animations instead of the
			// default transition.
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
