/*
 * A process-wide key-value map; its methods share the class lock, so writes from any thread are
 * seen by later reads.
 */
package com.talrino.mrfixclient.app;

import java.util.HashMap;
import java.util.Map;

/**
 * Values the whole app shares while it runs, such as the logged-in user under
 * "app_value_user_info".
 */
public final class AppValueStore {
	private static final Map<String, Object> values = new HashMap<String, Object>();

	private AppValueStore() {
	}

	@SuppressWarnings("unchecked")
	public static synchronized <T> T getValue(String key) {
		// The cast is unchecked, so a wrong T fails at the caller's assignment; an absent key and
		// a key stored as null both give null.
		return (T) values.get(key);
	}

	public static synchronized void put(String key, Object value) {
		values.put(key, value);
	}
}
