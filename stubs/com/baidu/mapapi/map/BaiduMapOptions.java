// Stand-in for the Baidu map/location SDK (a device and a renderer), not the real SDK.
// Only the initial map status is kept; the control and gesture switches have nothing to act on.
package com.baidu.mapapi.map;

public class BaiduMapOptions {
    MapStatus status;

    public BaiduMapOptions mapStatus(MapStatus status) {
        this.status = status;
        return this;
    }

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        return this;
    }

    public BaiduMapOptions scaleControlEnabled(boolean enabled) {
        return this;
    }

    public BaiduMapOptions zoomGesturesEnabled(boolean enabled) {
        return this;
    }

    public BaiduMapOptions scrollGesturesEnabled(boolean enabled) {
        return this;
    }

    public BaiduMapOptions rotateGesturesEnabled(boolean enabled) {
        return this;
    }
}
