/*
 * Runs a one-second countdown on a TextView. start disables the view and shows the count. run
 * reposts itself each second showing one less, and at zero re-enables the view and shows the done
 * string resource.
 */
package com.calberen.chihuobangseller.widget;

import android.widget.TextView;

public class CountDownRunner implements Runnable {

	private TextView txt;
	private int mCount;
	private int done;

	public CountDownRunner(TextView txt) {
		this.txt = txt;
		mCount = -1;
	}

	@Override
	public void run() {
		txt.setText(Integer.toString(--mCount));
		if (mCount > 0) {
			txt.postDelayed(this, 1000);

		} else {
			mCount = -1;
			txt.setEnabled(true);
			txt.setText(done);
		}

	}

	public void start(int count, int done) {
		// mCount of -1 marks idle, so a start while a countdown runs is ignored.
		if (mCount < 0) {
			txt.setEnabled(false);
			mCount = count;
			txt.setText(Integer.toString(count));
			txt.postDelayed(this, 1000);
			this.done = done;
		}
	}

	public void stop() {
		txt.removeCallbacks(this);
		// A countdown stopped while running ends as if it had run out.
		if (mCount >= 0) {
			txt.setEnabled(true);
			txt.setText(done);
		}
		mCount = -1;
	}
}
