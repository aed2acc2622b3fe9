// Stand-in for the Baidu map/location SDK (a device and a renderer), not the real SDK.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
