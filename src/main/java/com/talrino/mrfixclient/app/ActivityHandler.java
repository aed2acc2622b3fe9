/*
 * Passes each message it handles to the BaseActivity's handleMessage, so activity subclasses
 * override that method instead of writing their own Handler.
 */
package com.talrino.mrfixclient.app;

import android.os.Message;

/**
 * Forwards messages to {@link BaseActivity#handleMessage(Message)}.
 */
public final class ActivityHandler extends SafeHandler {

	public ActivityHandler(BaseActivity outter) {
		super(outter);
	}

	/**
	 * The outer object is cast to BaseActivity, so any other type throws ClassCastException.
	 */
	@Override
	public final void handleOuterMessage(Object outter, Message msg) {
		((BaseActivity) outter).handleMessage(msg);
	}
}
