// Stand-in for the Baidu map/location SDK (a device and a renderer), not the real SDK.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;

public class DrivingRouteResult extends SearchResult {
    private final List<DrivingRouteLine> routeLines;

    DrivingRouteResult(DrivingRouteLine line) {
        routeLines = Collections.singletonList(line);
    }

    /** No route: the error says why, and there are no route lines. */
    DrivingRouteResult(ERRORNO error) {
        this.error = error;
        routeLines = null;
    }

    public List<DrivingRouteLine> getRouteLines() {
        return routeLines;
    }
}
