// Stand-in for the Baidu map/location SDK (a device and a renderer), not the real SDK.
// The position comes from the app's string resources location_latitude, location_longitude,
// location_city, location_district and location_address (with Shenzhen Futian as fallback).
// A fix is posted to the main looper after start(), and after requestLocation() while started;
// while one is pending, further requests share it. There are no periodic fixes.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;
    private boolean pending;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /** The options change nothing here: a fix comes on each start or request. */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        if (!started) {
            started = true;
            deliverSoon();
        }
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** 0: requested; 1: not started; 2: no registered listener. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        if (listeners.isEmpty()) {
            return 2;
        }
        deliverSoon();
        return 0;
    }

    private void deliverSoon() {
        if (pending) {
            return;
        }
        pending = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                pending = false;
                if (!started) {
                    return;
                }
                BDLocation location = readLocation();
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private BDLocation readLocation() {
        BDLocation location = new BDLocation();
        location.setLatitude(readDouble("location_latitude", 22.543099));
        location.setLongitude(readDouble("location_longitude", 114.057868));
        location.setCity(readString("location_city", "深圳市"));
        location.setDistrict(readString("location_district", "福田区"));
        location.setAddrStr(readString("location_address", "深圳市福田区"));
        location.setLocType(BDLocation.TypeGpsLocation);
        return location;
    }

    private String readString(String name, String fallback) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? fallback : context.getResources().getString(id);
    }

    private double readDouble(String name, double fallback) {
        try {
            return Double.parseDouble(readString(name, String.valueOf(fallback)).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
