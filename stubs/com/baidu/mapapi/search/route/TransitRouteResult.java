// Stand-in for the Baidu map/location SDK (a device and a renderer), not the real SDK.
// Never delivered: only driving searches are made.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
