/*
 * Passes each message it handles to the BaseFragment's handleMessage, so fragment subclasses
 * override that method instead of writing their own Handler.
 */
package com.talrino.mrfixclient.app;

import android.os.Message;

/**
 * Forwards messages to {@link BaseFragment#handleMessage(Message)}.
 */
final class FragmentHandler extends SafeHandler {
	public FragmentHandler(BaseFragment outter) {
		super(outter);
	}

	/**
	 * The outer object is cast to BaseFragment, so any other type throws ClassCastException.
	 */
	@Override
	public final void handleOuterMessage(Object outter, Message msg) {
		((BaseFragment) outter).handleMessage(msg);
	}
}
