/*
 * Runs a single internal listener on an SDK client set to report repeatedly, and keeps only the
 * newest fix for getLastLocation. init builds the client and listener, startLocating starts
 * delivery, stop halts it without dropping the cached fix, and destroy unregisters the listener
 * and clears everything. Every method apart from init and getLastLocation needs init to have run
 * first.
 */
package com.talrino.mrfixclient.net;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;

// Periodically updates the last location through a single internal listener.
public class SimpleLocationHelper {
  
  static final String tag = SimpleLocationHelper.class.getSimpleName();
  
  private static LocationClient client;
  private static BDLocationListener internalListener;
  
  /**
   * Returns the last received location, or null.
   */
  public static BDLocation getLastLocation() {
    return lastLocation;
  }
  
  public static synchronized void init(Context applicationContext) {
    if (applicationContext==null) {
      throw new IllegalArgumentException(tag + " can NOT be initialized with null context.");
    }
    // internalListener being non-null marks the helper as initialized, so repeat calls keep the
    // first client.
    if (internalListener!=null) {
      System.err.println(tag + " already init.");
      return;
    }
    client = new LocationClient(applicationContext.getApplicationContext());
    LocationClientOption option = new LocationClientOption();
    option.setCoorType("bd09ll");
    option.setLocationMode(LocationMode.Hight_Accuracy);
    option.setOpenGps(true);
    // Asks for a fix every 6000 ms while the client runs.
    option.setScanSpan(1000 * 6);
    option.setIsNeedAddress(true);
    option.setProdName(applicationContext.getPackageName());
    client.setLocOption(option);
    internalListener = new BDLocationListener() {
      @Override
      public void onReceiveLocation(BDLocation location) {
        System.out.println(tag + " onReceiveLocation() : " + location.getLocType() + ", " + location.getAddrStr());
        // Called on each periodic fix; only the newest location and its time are kept.
        lastLocation = location;
        lastLocationTime = System.currentTimeMillis();
      }
    };
    client.registerLocationListener(internalListener);
    System.err.println(tag + " init().");
  }
  
  /**
   * Stop request location, but {@link #getLastLocation()} will be available after {@link #init(Context)}.
   */
  public static void stop() {
    checkInitialized();
    // Stopping an idle client is skipped, so calling this twice is harmless.
    if (client.isStarted()) {
      System.err.println(tag + " stop LocationClient implicitly.");
      client.stop();
    }
  }
  
  /**
   * Requires init first, because client is null until then. Calling this while the client is
   * already running does nothing.
   */
  public static void startLocating() {
    if (!client.isStarted()) {
      System.err.println(tag + " start LocationClient implicitly.");
      client.start();
      // The result is only logged; only codes 0, 1, 2 and 6 produce a message.
      int requestLocation = client.requestLocation();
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
  }
  
  public static void destroy() {
    checkInitialized();
    System.err.println(tag + " destroy().");
    // After this, every method but init and getLastLocation throws until init runs again.
    client.unRegisterLocationListener(internalListener);
    client = null;
    internalListener = null;
    lastLocation=null;
    lastLocationTime = 0L;
  }
  
  private static void checkInitialized() {
    if (internalListener==null) {
      throw new IllegalStateException(tag + " must be init with context before using.");
    }
  }
  
  /**
   * Null until the first fix and again after destroy; written from the SDK callback.
   */
  static BDLocation lastLocation;
  static long lastLocationTime;
}
