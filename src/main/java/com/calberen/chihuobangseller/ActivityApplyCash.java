/*
 * Opens the apply-for-cash screen with a titled toolbar and up-navigation; its click handler does
 * nothing.
 */
package com.calberen.chihuobangseller;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.calberen.chihuobangseller.base.BaseActionBarActivity;

/**
 * @Description: (申请提现)
 */

public class ActivityApplyCash extends BaseActionBarActivity implements View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_cash);	
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("申请提现");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public void onClick(View v) {
		
	}
}
