// Stand-in for the Baidu map/location SDK (a device and a renderer), not the real SDK.
// drivingSearch answers on the main looper, to the listener set by then, with one straight
// route from the start node to the end node; when both are the same place, with no route
// (ST_EN_TOO_NEAR).
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

public class RoutePlanSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /** Returns false, and answers nothing, when a node or its location is missing. */
    public boolean drivingSearch(DrivingRoutePlanOption option) {
        if (destroyed || option == null || option.from == null || option.to == null
                || option.from.location == null || option.to.location == null) {
            return false;
        }
        final LatLng start = option.from.location;
        final LatLng end = option.to.location;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                double metres = DistanceUtil.getDistance(start, end);
                if (metres < 1) {
                    listener.onGetDrivingRouteResult(new DrivingRouteResult(DrivingRouteResult.ERRORNO.ST_EN_TOO_NEAR));
                    return;
                }
                DrivingRouteLine line = new DrivingRouteLine(start, end, (int) Math.round(metres));
                listener.onGetDrivingRouteResult(new DrivingRouteResult(line));
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
