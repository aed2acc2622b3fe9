// Stand-in for the Baidu map/location SDK (a device and a renderer), not the real SDK.
// An empty FrameLayout that owns one BaiduMap; the shown info window's View is its child.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map;

    public MapView(Context context) {
        this(context, (BaiduMapOptions) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this, null);
    }

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        map = new BaiduMap(this, options == null ? null : options.status);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Empty here, as is onPause; the SDK's MapView resumes and pauses its map rendering in these
     * calls.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    /** Stops pending map callbacks and drops markers and the info window. */
    public void onDestroy() {
        map.destroy();
        removeAllViews();
    }
}
