// Stand-in for the Baidu map/location SDK (a device and a renderer), not the real SDK.
// Keeps markers, the shown info window (its View is added to the MapView), the map status, its
// limits (the target stays inside them) and the listeners. Status animations and the map-loaded
// callback are posted to the main looper.
// Test helpers: getMarkers, clickMarker, getShownInfoWindow, clickInfoWindow.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private static final LatLng DEFAULT_TARGET = new LatLng(22.543099, 114.057868);

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private final Projection projection = new Projection(this);
    LatLng target = DEFAULT_TARGET;
    float zoom = MapStatus.DEFAULT_ZOOM;
    private LatLngBounds limits;
    private InfoWindow infoWindow;
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusChangeListener;
    private OnMapLoadedCallback loadedCallback;
    private boolean loadedPosted;
    private boolean destroyed;

    BaiduMap(MapView view, MapStatus initial) {
        this.view = view;
        if (initial != null) {
            apply(initial.target, initial.zoom);
        }
    }

    public Marker addOverlay(MarkerOptions options) {
        if (options.position == null) {
            throw new IllegalArgumentException("marker position must not be null");
        }
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    void removeMarker(Marker marker) {
        markers.remove(marker);
    }

    public void clear() {
        markers.clear();
        hideInfoWindow();
    }

    public void showInfoWindow(final InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        View content = window.getView();
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        if (window.getListener() != null) {
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.getListener().onInfoWindowClick();
                }
            });
        }
        // The view is laid out as a plain child of the MapView. It is not anchored at a map
        // position above the marker, as the real SDK's info window is.
        view.addView(content, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            View content = infoWindow.getView();
            if (content.getParent() == view) {
                view.removeView(content);
            }
            infoWindow = null;
        }
    }

    public Projection getProjection() {
        return projection;
    }

    /** A fresh snapshot each call; targetScreen is the centre of the MapView. */
    public MapStatus getMapStatus() {
        return new MapStatus(target, zoom, centre());
    }

    /** Applied on the main looper, with start, change and finish reported to the listener. */
    public void animateMapStatus(final MapStatusUpdate update) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (statusChangeListener != null) {
                    statusChangeListener.onMapStatusChangeStart(getMapStatus());
                }
                // The status jumps straight to the update. The listener therefore hears exactly
                // one change between start and finish, not a run of changes while the map moves,
                // as it does in the real SDK.
                apply(update.target, update.zoom);
                if (statusChangeListener != null) {
                    statusChangeListener.onMapStatusChange(getMapStatus());
                }
                if (statusChangeListener != null) {
                    statusChangeListener.onMapStatusChangeFinish(getMapStatus());
                }
            }
        });
    }

    /** From now on the target stays inside the limits; a target outside moves to their edge. */
    public void setMapStatusLimits(LatLngBounds limits) {
        this.limits = limits;
        apply(target, Float.NaN);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    /** The map "loads" once: the first callback set is called on the main looper. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (!loadedPosted) {
            loadedPosted = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed && loadedCallback != null) {
                        loadedCallback.onMapLoaded();
                    }
                }
            });
        }
    }

    /** Test helper: the markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    /** Test helper: a user taps the marker; returns what the marker-click listener returns. */
    public boolean clickMarker(Marker marker) {
        if (!markers.contains(marker)) {
            throw new IllegalArgumentException("marker is not on this map");
        }
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    /** Test helper: the info window now shown, or null. */
    public InfoWindow getShownInfoWindow() {
        return infoWindow;
    }

    /** Test helper: a user taps the shown info window. */
    public void clickInfoWindow() {
        if (infoWindow == null) {
            throw new IllegalStateException("no info window is shown");
        }
        if (infoWindow.getListener() != null) {
            infoWindow.getListener().onInfoWindowClick();
        }
    }

    void destroy() {
        destroyed = true;
        hideInfoWindow();
        markers.clear();
    }

    Point centre() {
        return new Point(view.getWidth() / 2, view.getHeight() / 2);
    }

    private void apply(LatLng newTarget, float newZoom) {
        if (newTarget != null) {
            target = newTarget;
        }
        if (limits != null) {
            target = new LatLng(Math.max(limits.southwest.latitude, Math.min(limits.northeast.latitude, target.latitude)),
                    Math.max(limits.southwest.longitude, Math.min(limits.northeast.longitude, target.longitude)));
        }
        if (!Float.isNaN(newZoom)) {
            zoom = Math.max(3f, Math.min(21f, newZoom));
        }
    }
}
