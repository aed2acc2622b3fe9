/*
 * Callback run once each time a pull past the header height is released.
 */
package com.talrino.mrfixclient.utils;

/**
 * 下拉刷新回调接口
 */
public interface RefreshListener {
    void onRefresh();
}
