/*
 * Takes location fixes for InstallMapFragment and moves its map to them, reading and writing the
 * owner's fields directly. A null fix only shows a toast. Any other fix is stored on the owner.
 * When the map exists and the fix carries a position, the listener recentres the map status,
 * replaces the single centre marker and animates the map there. It then asks for the shop list if
 * none has been loaded yet.
 */
package com.talrino.mrfixclient.appointment2;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.talrino.mrfixclient.R;

class MapLocationListener implements BDLocationListener {
    final InstallMapFragment owner;
    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null) {
            owner.showToast("", true);
            return;
        }

        // The fix is stored even when it has no usable position; only the map update below depends
        // on hasPosition.
        owner.location = location;
        if (owner.baiduMap != null && hasPosition(location)) {
            LatLng ptCenter = new LatLng(location.getLatitude(), location.getLongitude());

            owner.setBaiduLimits(ptCenter);

            // Once a map status exists, the zoom level is carried over so a new fix does not undo
            // the user's zoom; the first fix starts at zoom 12.
            if (owner.mapStatus != null) {
                owner.mapStatus = new MapStatus.Builder().target(ptCenter).zoom(owner.mapStatus.zoom).build();
            } else {
                owner.mapStatus = new MapStatus.Builder().target(ptCenter).zoom(12.0f).build();
            }

            MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(owner.mapStatus);
            // The previous marker is removed before a new one is added, so at most one centre
            // marker stays on the map; a failed removal is only logged.
            try {
                if (owner.centerMarker != null)
                    owner.centerMarker.remove();
            } catch (Exception e) {
                e.printStackTrace();
            }
            BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.red_point02);
            // Anchor (0.2, 1.0) places the point at the icon's bottom edge, one fifth of its width
            // from the left.
            MarkerOptions ooA = new MarkerOptions().position(ptCenter).icon(bdA).zIndex(13).anchor(0.2f, 1.0f);
            owner.centerMarker = (Marker) (owner.baiduMap.addOverlay(ooA));
            owner.baiduMap.animateMapStatus(u);
        }
        // The shop list is requested whenever none is loaded, even when this fix had no usable
        // position.
        if (owner.shops == null)
            owner.requestShopList();
    }

    /** Whether the fix carries a position: a GPS, network, offline or cached one. */
    static boolean hasPosition(BDLocation location) {
        int locType = location.getLocType();
        return locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation
                || locType == BDLocation.TypeOffLineLocation || locType == BDLocation.TypeCacheLocation;
    }

    MapLocationListener(InstallMapFragment owner) {
        this.owner = owner;
    }
}
