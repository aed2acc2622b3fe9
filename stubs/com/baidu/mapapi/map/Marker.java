// Stand-in for the Baidu map/location SDK (a device and a renderer), not the real SDK.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker {
    private final BaiduMap map;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final Bundle extraInfo;

    Marker(BaiduMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.icon = options.icon;
        this.extraInfo = options.extraInfo;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** The Bundle given to MarkerOptions.extraInfo (the same object), or null. */
    public Bundle getExtraInfo() {
        return extraInfo;
    }

    /** Takes the marker off its map; removing it twice does nothing. */
    public void remove() {
        map.removeMarker(this);
    }
}
