// Stand-in for the Baidu map/location SDK (a device and a renderer), not the real SDK.
// A straight line from start to end: distance in metres (great circle).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public class DrivingRouteLine {
    private final LatLng start;
    private final LatLng end;
    private final int distance;

    DrivingRouteLine(LatLng start, LatLng end, int distance) {
        this.start = start;
        this.end = end;
        this.distance = distance;
    }

    public LatLng getStartLocation() {
        return start;
    }

    public LatLng getEndLocation() {
        return end;
    }

    public int getDistance() {
        return distance;
    }
}
