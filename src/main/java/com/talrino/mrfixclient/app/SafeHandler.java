/*
 * A base handler bound to the main looper: messages sent from any thread run on the UI thread, and
 * the weak reference lets the outer object be collected while messages wait.
 */
package com.talrino.mrfixclient.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler that holds its outer object weakly and drops messages once it is gone.
 */
public abstract class SafeHandler extends Handler {
	private final WeakReference<Object> outter;

	public SafeHandler(Object outter) {
		super(Looper.getMainLooper());
		this.outter = new WeakReference<Object>(outter);
	}

	@Override
	public final void handleMessage(Message msg) {
		Object o = outter.get();
		if (o != null) {
			handleOuterMessage(o, msg);
		}
	}

	public abstract void handleOuterMessage(Object outter, Message msg);
}
