/*
 * Keeps one SDK location client and fans each fix out to listeners held by weak reference, so a
 * listener that is collected drops out on the next fix. init must run first and sets up the shared
 * maps, client and one internal listener; destroy tears them down, after which every public method
 * except getLastLocation throws until init runs again. Listeners are keyed by hashCode in
 * listeners and locating, which always gain and lose keys together. The client starts when a
 * location is requested and stops once no listeners remain. Each fix is cached with its time, so a
 * recent one can be handed out without asking the SDK.
 */
package com.talrino.mrfixclient.net;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;

import java.lang.ref.WeakReference;

/**
 * Shares one LocationClient among several BDLocationListeners, which are held by weak references.
 */
public class LocationHelper {
	
	static final String tag = LocationHelper.class.getSimpleName();
	
	private static LocationClient client;
	
	/**
	 * The only listener registered with the SDK client; it doubles as the initialized flag that
	 * checkInitialized tests.
	 */
	private static BDLocationListener internalListener;
	
	/** Registered BDLocationListeners. */
	static SparseArray<WeakReference<BDLocationListener>> listeners;
	
	/** The location state of the registered BDLocationListener. */
	static SparseBooleanArray locating;
	
	/**
	 * Both written only by the internal listener and reset by destroy; lastLocationTime stays 0
	 * until the first fix, so no cache check passes before then.
	 */
	static BDLocation lastLocation;
	static long lastLocationTime;
	
	/**
	 * Returns the last received location, or null.
	 */
	public static BDLocation getLastLocation() {
		return lastLocation;
	}
	
	/**
	 * Synchronized so two threads can't both build a client; a second call only logs and returns,
	 * keeping the first setup.
	 */
	public static synchronized void init(Context applicationContext) {
		if (applicationContext==null) {
			throw new IllegalArgumentException(tag + " can NOT be initialized with null context.");
		}
		if (internalListener!=null) {
			System.err.println(tag + " already init.");
			return;
		}
		listeners = new SparseArray<WeakReference<BDLocationListener>>();
		locating = new SparseBooleanArray();
		// The application context is used so the client does not hold on to an activity.
		client = new LocationClient(applicationContext.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		option.setLocationMode(LocationMode.Hight_Accuracy);
		option.setOpenGps(true);
		option.setScanSpan(0);
		option.setIsNeedAddress(true);
		option.setProdName(applicationContext.getPackageName());
		client.setLocOption(option);
		internalListener = new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				System.out.println(tag + " onReceiveLocation() : " + location.getLocType() + ", " + location.getAddrStr());
				lastLocation = location;
				lastLocationTime = System.currentTimeMillis();
				int count = listeners.size();
				// Walking from the end lets entries be removed at idx without shifting the indexes
				// still to visit.
				for (int idx=count-1; idx>=0; idx--) {
					final int key = listeners.keyAt(idx);
					WeakReference<BDLocationListener> listenerReference = listeners.get(key);
					BDLocationListener listener = listenerReference.get();
					if (listener!=null) {
						// The flag is cleared before dispatch because a listener may unregister
						// itself inside the callback, deleting this key.
						locating.put(key, false);
						System.out.println(tag + " dispatch to listener : " + getSimpleClassName(listener));
						listener.onReceiveLocation(location);
					} else {
						System.out.println(tag + " remove null listener.");
						listeners.remove(key);
						locating.delete(key);
					}
				}
				// If every listener was collected or has unregistered itself, the client is
				// stopped.
				stopIfIdle();
			}
		};
		client.registerLocationListener(internalListener);
		System.err.println(tag + " init().");
	}
	
	/**
	 * You should call {@link #requestLocation(BDLocationListener, long)}.
	 */
	public static void register(BDLocationListener l) {
		checkInitialized();
		checkListener(l);
		System.out.println(tag + " registerLocationListener(" + getSimpleClassName(l) + ").");
		// Keyed by hashCode, so a second listener with the same hashCode replaces the first.
		final int key = l.hashCode();
		listeners.put(key, new WeakReference<BDLocationListener>(l));
		locating.put(key, false);
	}
	
	/**
	 * Calls onReceiveLocation with the cached location if it is not older than param "intervalInMillis".
	 */
	public static void requestLocation(BDLocationListener l, final long intervalInMillis) {
		checkInitialized();
		checkListener(l);
		System.out.println(tag + " requestLocation(" + getSimpleClassName(l) + ", " + intervalInMillis + ").");
		BDLocation cachedLocation = null;
		final long currentTime = System.currentTimeMillis();
		// Example: a fix at t=1000 ms and a call at t=8000 ms with an interval of 10000 gives 7000
		// ≤ 10000, so the cached fix is delivered at once and no request is made.
		if (currentTime-lastLocationTime<=intervalInMillis) {
			cachedLocation = lastLocation;
		}
		if (cachedLocation!=null) {
			System.out.println(tag + " use cached BDLocation, onReceiveLocation() : " + cachedLocation.getAddrStr());
			l.onReceiveLocation(cachedLocation);
			return;
		}
		// Any registered listener is enough here, not necessarily l.
		if (listeners.size()==0) {
			System.err.println(tag + " cancel requestLocation() because of no registered BDLocationListener.");
			return;
		}
		if (!client.isStarted()) {
			System.err.println(tag + " start LocationClient implicitly.");
			client.start();
		}
		// Cleared again when a fix is dispatched to a live listener under this key.
		locating.put(l.hashCode(), true);
		int requestLocation = client.requestLocation();
		// Only codes 0, 1, 2 and 6 are logged; any other result passes silently.
		switch (requestLocation) {
			case 0:
				System.out.println(tag + " requesting location.");
				break;
			case 1:
				System.out.println(tag + " has not started LocationClient yet or just started.");
				break;
			case 2:
				System.out.println(tag + " has no registered BDLocationListener.");
				break;
			case 6:
				System.out.println(tag + " request location too fast. Interval should larger than 1000ms.");
				break;
		}
	}
	
	/**
	 * Strips the package prefix, e.g. "com.talrino.mrfixclient.rescue.NavigationFragment$1"
	 * becomes "NavigationFragment$1".
	 */
	private static String getSimpleClassName(Object l) {
		Class<? extends Object> lClass = l.getClass();
		String fullName = lClass.getName();
		String pack = lClass.getPackage().getName();
		fullName = fullName.replace(pack + ".", "");
		return fullName;
	}
	
	public static void destroy() {
		checkInitialized();
		System.err.println(tag + " destroy().");
		// Emptying the map makes stopIfIdle below stop a running client.
		if (listeners.size()>0) {
			System.err.println(tag + " clear registered listeners.");
			listeners.clear();
			locating.clear();
		}
		// Must run before client and listeners are nulled below. Afterwards every method throws
		// until init is called again.
		stopIfIdle();
		client = null;
		internalListener = null;
		listeners = null;
		locating = null;
		lastLocation=null;
		lastLocationTime = 0L;
	}
	
	public static void unregister(BDLocationListener l) {
		checkInitialized();
		checkListener(l);
		System.out.println(tag + " unRegisterLocationListener(" + getSimpleClassName(l) + ").");
		client.unRegisterLocationListener(l);
		final int key = l.hashCode();
		listeners.remove(key);
		locating.delete(key);
		stopIfIdle();
	}
	
	public static boolean isLocating(BDLocationListener l) {
		checkInitialized();
		checkListener(l);
		final int hashCode = l.hashCode();
		// A key never registered reads as false.
		boolean result = locating.get(hashCode);
		System.out.println(tag + getSimpleClassName(l) + " isLocating " + result);
		return result;
	}
	
	private static void checkListener(BDLocationListener l) {
		if (l==null) {
			throw new IllegalStateException(tag + " can NOT use null LocationListener.");
		}
	}
	
	private static void checkInitialized() {
		if (internalListener==null) {
			throw new IllegalStateException(tag + " must be init with context before using.");
		}
	}
	
	/**
	 * Needs init first; listeners and client are null before it.
	 */
	static void stopIfIdle() {
		if (listeners.size()==0 && client.isStarted()) {
			System.err.println(tag + " stop LocationClient implicitly.");
			client.stop();
		}
	}
}
