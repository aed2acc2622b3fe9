/*
 * Handles the order header response for FinishedOrderDetailFragment by parsing it into a
 * PersonalCenterOrder and storing it in the fragment's order field. A transport failure, a null
 * parse result, or any exception thrown while parsing or while fillViews draws all switch the
 * loading view to its failed state, and a tap there retries. On success fillViews runs, and the
 * loading view is hidden only if the items have already arrived.
 */
package com.talrino.mrfixclient.personal_center.finished_order;

import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;
import com.talrino.mrfixclient.model.PersonalCenterOrder;
import com.talrino.mrfixclient.net.JsonUtils;

import org.apache.http.Header;

// 获取订单
final class OrderInfoResponseHandler extends TextHttpResponseHandler {
    final FinishedOrderDetailFragment fragment;

    OrderInfoResponseHandler(FinishedOrderDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        fragment.loadingView.showLoadingFailed();
        if (throwable != null) {
            Log.e("PaymentFinishedOrderDetail", "获取单个订单" + throwable.toString());
        }
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, String responseString) {
        try {
            // The field is written even when parsing yields null, which clears any earlier header.
            fragment.order = JsonUtils.fromJson(responseString, PersonalCenterOrder.class);
            if (fragment.order != null) {
                fragment.fillViews();
                // The loading view stays while the items are still loading or have failed.
                if (fragment.orderItems != null) {
                    fragment.loadingView.hideLoading();
                }
            } else {
                fragment.loadingView.showLoadingFailed();
            }
        } catch (Exception e) {
            // 解析失败提示重试
            fragment.loadingView.showLoadingFailed();
            Log.e("PaymentFinishedOrderDetail", "获取单个订单" + e);
        }
    }
}
