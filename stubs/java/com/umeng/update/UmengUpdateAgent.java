package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the Umeng update SDK's UmengUpdateAgent (not available here). There is no update
 * server to ask, so the update check does nothing.
 */
public class UmengUpdateAgent {

	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
	}

	public static void update(Context context) {
	}
}
