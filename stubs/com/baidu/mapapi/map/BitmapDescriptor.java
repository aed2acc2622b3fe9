// Stand-in for the Baidu map/location SDK (a device and a renderer), not the real SDK.
// A marker icon: the View it was made from, if any (not rendered).
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptor {
    private final View view;

    BitmapDescriptor(int resourceId, View view) {
        this.view = view;
    }

    /** Test helper: the View the icon was made from, or null. */
    public View getView() {
        return view;
    }
}
