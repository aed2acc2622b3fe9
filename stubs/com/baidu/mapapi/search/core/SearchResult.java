// Stand-in for the Baidu map/location SDK (a device and a renderer), not the real SDK.
package com.baidu.mapapi.search.core;

public class SearchResult {
    /**
     * Only two of the SDK's error codes are defined here.
     */
    public enum ERRORNO { NO_ERROR, ST_EN_TOO_NEAR }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
