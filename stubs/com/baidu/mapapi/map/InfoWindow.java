// Stand-in for the Baidu map/location SDK (a device and a renderer), not the real SDK.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }

    private final View view;
    private final LatLng position;
    private final OnInfoWindowClickListener listener;

    public InfoWindow(View view, LatLng position, OnInfoWindowClickListener listener) {
        this.view = view;
        this.position = position;
        this.listener = listener;
    }

    /** Test helper: the View shown in the MapView. */
    public View getView() {
        return view;
    }

    /** Test helper: where the window points. */
    public LatLng getPosition() {
        return position;
    }

    /** Test helper: the click listener, or null. */
    public OnInfoWindowClickListener getListener() {
        return listener;
    }
}
