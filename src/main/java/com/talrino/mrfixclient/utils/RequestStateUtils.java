/*
 * Keeps two process-wide maps keyed by request name, one for a state number and one for an
 * attached value; every method locks on the class, so calls from worker threads and the main
 * thread see each other's writes.
 */
package com.talrino.mrfixclient.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of each named request (1 sent, 2 running, 3 answered, 4 failed, 5 cancelled; 0 never
 * sent) and a value kept beside it.
 */
public final class RequestStateUtils {
	private static final Map<String, Integer> states = new HashMap<String, Integer>();
	private static final Map<String, Object> data = new HashMap<String, Object>();

	private RequestStateUtils() {
	}

	public static synchronized int getState(String flag) {
		// A name never set, or forgotten by setState(null), reads as 0.
		Integer state = states.get(flag);
		return state == null ? 0 : state;
	}

	/**
	 * A null state forgets the request.
	 */
	public static synchronized void setState(String flag, Integer state) {
		if (state == null) {
			states.remove(flag);
		} else {
			states.put(flag, state);
		}
	}

	public static synchronized Object getStateData(String flag) {
		return data.get(flag);
	}

	public static synchronized void setStateData(String flag, Object value) {
		data.put(flag, value);
	}
}
