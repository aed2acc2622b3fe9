// Stand-in for the Baidu map/location SDK (a device and a renderer), not the real SDK.
// A straight line from start to end: distance in metres (great circle), duration in seconds at
// 10 m/s.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public class DrivingRouteLine {
    private final LatLng start;
    private final LatLng end;
    private final int distance;
    private final int duration;

    DrivingRouteLine(LatLng start, LatLng end, int distance, int duration) {
        this.start = start;
        this.end = end;
        this.distance = distance;
        this.duration = duration;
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

    public int getDuration() {
        return duration;
    }
}
