/*
 * Shows the intro text of an activity passed in the fragment arguments under the key "act". With
 * no arguments, no layout is set at all. Otherwise the text goes into an animated shimmer view on
 * Honeycomb and later, and into a plain text view on older releases.
 */
package com.calberen.chihuobangseller;

import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.calberen.chihuobangseller.base.BaseFragment;
import com.calberen.chihuobangseller.client.ActInfo;

public class FragmentActBrief extends BaseFragment {
	private ActInfo act;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			act = (ActInfo) bundle.getSerializable("act");
			setContentView(R.layout.fragment_act_brief);
			// The shimmer starts after a 500 ms delay, sweeps left to right over 1500 ms and is
			// tinted with the app theme colour.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ShimmerTextView txt_act_breif = (ShimmerTextView) findViewById(R.id.txt_act_breif);
				txt_act_breif.setText(act.intro);
				txt_act_breif.setReflectionColor(getResources().getColor(
						R.color.app_theme));
				Shimmer shimmer = new Shimmer();
				shimmer.setStartDelay(500L).setDuration(1500L)
						.setDirection(Shimmer.ANIMATION_DIRECTION_LTR)
						.start(txt_act_breif);
			} else {
				TextView txt_act_breif = (TextView) findViewById(R.id.txt_act_breif);
				txt_act_breif.setText(act.intro);
			}
		}
	}
}
