package com.calberen.chihuobangseller.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.calberen.chihuobangseller.R;
import com.calberen.chihuobangseller.client.CHBClient;
import com.calberen.chihuobangseller.client.CHBRsp;

import galvorix.magi.network.http.HttpProcessException;
import galvorix.magi.tasks.Notification;
import galvorix.magi.tasks.Receiver;
import galvorix.magi.tasks.TaskHandle;

/**
 * Base for the app's fragments. Subclasses build their view in onCreateView(Bundle) with
 * setContentView and findViewById, as a screen does; a fragment that sets no layout shows
 * nothing. Task failures become the same short toasts as in the activity bases.
 */
public class BaseFragment extends Fragment implements Receiver<CHBRsp> {

	private LayoutInflater inflater;
	private ViewGroup container;
	private View contentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;
		contentView = null;
		onCreateView(savedInstanceState);
		return contentView;
	}

	protected void onCreateView(Bundle savedInstanceState) {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		contentView = null;
		container = null;
		inflater = null;
	}

	public void setContentView(int layoutId) {
		contentView = inflater.inflate(layoutId, container, false);
	}

	public View findViewById(int id) {
		if (contentView == null) {
			return null;
		}
		return contentView.findViewById(id);
	}

	public void toast(final String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onNotify(TaskHandle handle, Notification notify) {

	}

	@Override
	public void onResult(TaskHandle handle, CHBRsp result) {

	}

	@Override
	public void onException(TaskHandle handle, Throwable throwable) {
		// Only HttpProcessException produces a message; any other throwable is dropped silently.
		if (throwable instanceof HttpProcessException) {
			HttpProcessException exception = (HttpProcessException) throwable;
			int type = exception.getErrorType();
			// Checked in the same order as the activity bases; the first match wins.
			if (type == CHBClient.Timeout) {
				toast(getString(R.string.request_timeout));
			} else if (type == CHBClient.BadRequest) {
				toast(getString(R.string.bad_request));
			} else if (type == CHBClient.BadResponse) {
				toast(getString(R.string.bad_response));
			} else if (type == CHBClient.RequestWithoutLogin) {
				// no message for requests made without login
			} else if (type == -1) {
				// no message for this error type
			} else {
				toast(getString(R.string.error_network));
			}
		}
	}
}
