package com.meldavel.ui_library.slideActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the screens that can be swiped away (SlidingActionbarActivity).
 */
public final class IntentUtils {

	private IntentUtils() {
	}

	/**
	 * Starts the screen the intent names. A context that is not an Activity starts it in a new
	 * task, as Android requires.
	 */
	public static void startPreviewActivity(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
