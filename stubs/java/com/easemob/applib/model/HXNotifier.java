package com.easemob.applib.model;

/**
 * Stand-in for the Easemob chat SDK's notifier (not available here). There are no chat
 * notifications, so reset has nothing to clear.
 */
public class HXNotifier {

	public void reset() {
	}
}
