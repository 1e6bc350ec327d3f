package com.calberen.chihuobangseller;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by ActivityWelcome. Nothing in the app reads a location, so it stops at once.
 */
public class ServiceLocation extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
