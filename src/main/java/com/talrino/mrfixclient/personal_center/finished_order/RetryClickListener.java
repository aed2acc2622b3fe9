/*
 * Retries by re-sending both the header and item requests, even when one had already succeeded.
 */
package com.talrino.mrfixclient.personal_center.finished_order;

import android.view.View;

// 重试
final class RetryClickListener implements View.OnClickListener {
    final FinishedOrderDetailFragment fragment;

    RetryClickListener(FinishedOrderDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.loadOrderInfo();
        fragment.loadOrderItems();
    }
}
