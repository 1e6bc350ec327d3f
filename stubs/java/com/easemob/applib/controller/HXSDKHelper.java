package com.easemob.applib.controller;

import com.easemob.applib.model.HXNotifier;

/**
 * Stand-in for the Easemob chat SDK helper (not available here). It hands out one notifier whose
 * reset does nothing, as there are no chat notifications to clear.
 */
public class HXSDKHelper {

	private static final HXSDKHelper instance = new HXSDKHelper();

	private final HXNotifier notifier = new HXNotifier();

	public static HXSDKHelper getInstance() {
		return instance;
	}

	public HXNotifier getNotifier() {
		return notifier;
	}
}
