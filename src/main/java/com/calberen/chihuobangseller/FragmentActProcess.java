/*
 * Shows an activity's flow text, read from the ActInfo serialized under "act" in the fragment's
 * arguments, in the layout's txt_act_process view.
 */
package com.calberen.chihuobangseller;

import android.os.Bundle;
import android.widget.TextView;

import com.calberen.chihuobangseller.base.BaseFragment;
import com.calberen.chihuobangseller.client.ActInfo;

/**
 * Shows the activity's flow.
 */
public class FragmentActProcess extends BaseFragment {
	private ActInfo act;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		Bundle bundle = getArguments();
		// Without arguments no layout is set, so the fragment shows nothing.
		if (bundle != null) {
			act = (ActInfo) bundle.getSerializable("act");
			// Must come before findViewById, which returns null until a layout is set.
			setContentView(R.layout.fragment_act_process);
			TextView txt_act_process = (TextView) findViewById(R.id.txt_act_process);
			// When flow is null, the layout's own text stays.
			if (act.flow != null) {
				txt_act_process.setText(act.flow);
			}
		}
	}
}
