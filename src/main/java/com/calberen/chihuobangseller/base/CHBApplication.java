package com.calberen.chihuobangseller.base;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import com.calberen.chihuobangseller.client.CHBClient;

import galvorix.magi.tasks.TaskCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the screens that are open (the bases add themselves in onCreate and
 * leave in onDestroy) and the one task center and client every screen shares.
 */
public class CHBApplication extends Application {

	private static CHBApplication instance;

	private final List<Activity> activities = new ArrayList<Activity>();
	private TaskCenter taskCenter;
	private CHBClient client;

	public static CHBApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * Takes the screen off the open list and finishes it if it is still open. The bases call this
	 * from onDestroy, where the screen is already going and is only taken off the list.
	 */
	public void finishActivity(Activity activity) {
		if (activities.remove(activity)) {
			boolean destroyed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
			if (!activity.isFinishing() && !destroyed) {
				activity.finish();
			}
		}
	}

	public TaskCenter getTaskCenter() {
		if (taskCenter == null) {
			taskCenter = new TaskCenter();
		}
		return taskCenter;
	}

	public CHBClient getCHBClient() {
		if (client == null) {
			client = new CHBClient(this, getTaskCenter());
		}
		return client;
	}
}
