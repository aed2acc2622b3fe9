// Stand-in for the Baidu map/location SDK (a device and a renderer), not the real SDK.
package com.baidu.mapapi.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "LatLng[" + latitude + ", " + longitude + "]";
    }
}
