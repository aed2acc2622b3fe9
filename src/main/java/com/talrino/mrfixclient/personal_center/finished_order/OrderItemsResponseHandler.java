/*
 * Handles the item list response for FinishedOrderDetailFragment by reading the array at the
 * JSON's "list" path as OrderItem objects and storing it in orderItems. A transport failure, a
 * null result, or any exception from parsing or from fillViews switch the loading view to its
 * failed state. On success the loading view hides only when the header is already present;
 * otherwise fillViews returns early and waits for the header's response.
 */
package com.talrino.mrfixclient.personal_center.finished_order;

import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;
import com.talrino.mrfixclient.model.OrderItem;
import com.talrino.mrfixclient.net.JsonUtils;

import org.apache.http.Header;

// 获取服务项目
final class OrderItemsResponseHandler extends TextHttpResponseHandler {
    final FinishedOrderDetailFragment fragment;

    OrderItemsResponseHandler(FinishedOrderDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        fragment.loadingView.showLoadingFailed();
        if (throwable != null) {
            Log.e("PaymentFinishedOrderDetail", "获取订单项目" + throwable.toString());
        }
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, String responseString) {
        try {
            // An empty list counts as loaded; only a null result is treated as a failure.
            fragment.orderItems = JsonUtils.fromJsonPathList(responseString, OrderItem.class, "list");
            if (fragment.orderItems != null) {
                fragment.fillViews();
                // The loading view stays while the order header is still loading or has failed.
                if (fragment.order != null) {
                    fragment.loadingView.hideLoading();
                }
            } else {
                fragment.loadingView.showLoadingFailed();
            }
        } catch (Exception e) {
            // 解析失败提示重试
            fragment.loadingView.showLoadingFailed();
            Log.e("PaymentFinishedOrderDetail", "获取订单项目" + e);
        }
    }
}
