// Stand-in for the Baidu map/location SDK (a device and a renderer), not the real SDK.
// Puts a start and an end marker on the map; zoomToSpan centres the map between them at a zoom
// that fits both into the MapView.
package com.baidu.mapapi.overlayutil;

import android.graphics.Point;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

public class DrivingRouteOverlay {
    private final BaiduMap map;
    private DrivingRouteLine line;

    public DrivingRouteOverlay(BaiduMap map) {
        this.map = map;
    }

    public void setData(DrivingRouteLine line) {
        this.line = line;
    }

    public void addToMap() {
        if (line == null) {
            return;
        }
        // Only the start and end markers go on the map; the overlay in Baidu's sample utilities
        // also draws the route itself as polylines.
        map.addOverlay(new MarkerOptions().position(line.getStartLocation())
                .icon(BitmapDescriptorFactory.fromResource(android.R.drawable.ic_menu_mylocation)));
        map.addOverlay(new MarkerOptions().position(line.getEndLocation())
                .icon(BitmapDescriptorFactory.fromResource(android.R.drawable.ic_menu_myplaces)));
    }

    public void zoomToSpan() {
        if (line == null) {
            return;
        }
        LatLng start = line.getStartLocation();
        LatLng end = line.getEndLocation();
        MapStatus current = map.getMapStatus();
        // The map's screen centre gives the view size; an unmeasured view counts as 480 x 800.
        int width = current.targetScreen.x * 2 > 0 ? current.targetScreen.x * 2 : 480;
        int height = current.targetScreen.y * 2 > 0 ? current.targetScreen.y * 2 : 800;
        Point a = map.getProjection().toScreenLocation(start);
        Point b = map.getProjection().toScreenLocation(end);
        double spanX = Math.abs(a.x - b.x);
        double spanY = Math.abs(a.y - b.y);
        float zoom = current.zoom;
        if (spanX > 0 || spanY > 0) {
            double fit = Math.min(spanX > 0 ? width * 0.8 / spanX : Double.MAX_VALUE,
                    spanY > 0 ? height * 0.8 / spanY : Double.MAX_VALUE);
            zoom = (float) (current.zoom + Math.log(fit) / Math.log(2));
        }
        LatLng centre = new LatLng((start.latitude + end.latitude) / 2,
                (start.longitude + end.longitude) / 2);
        map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().target(centre).zoom(zoom).build()));
    }
}
