// Stand-in for the Baidu map/location SDK (a device and a renderer), not the real SDK.
// A marker icon: the drawable resource or the View it was made from (not rendered).
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptor {
    private final int resourceId;
    private final View view;

    BitmapDescriptor(int resourceId, View view) {
        this.resourceId = resourceId;
        this.view = view;
    }

    /** Test helper: the drawable resource id, or 0 for an icon made from a View. */
    public int getResourceId() {
        return resourceId;
    }

    /** Test helper: the View the icon was made from, or null. */
    public View getView() {
        return view;
    }
}
