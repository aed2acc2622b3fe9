// Stand-in for the Baidu map/location SDK (a device and a renderer), not the real SDK.
// Web Mercator from the map's target and zoom (256 px world at zoom 0); the target sits at the
// centre of the MapView.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private static final double TILE = 256.0;
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng location) {
        double scale = Math.pow(2, map.zoom);
        Point centre = map.centre();
        long dx = Math.round((worldX(location.longitude) - worldX(map.target.longitude)) * scale);
        long dy = Math.round((worldY(location.latitude) - worldY(map.target.latitude)) * scale);
        return new Point((int) (centre.x + dx), (int) (centre.y + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = Math.pow(2, map.zoom);
        Point centre = map.centre();
        double wx = worldX(map.target.longitude) + (point.x - centre.x) / scale;
        double wy = worldY(map.target.latitude) + (point.y - centre.y) / scale;
        double lng = wx / TILE * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / TILE))));
        return new LatLng(lat, lng);
    }

    private static double worldX(double lng) {
        return (lng + 180.0) / 360.0 * TILE;
    }

    private static double worldY(double lat) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, lat))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * TILE;
    }
}
