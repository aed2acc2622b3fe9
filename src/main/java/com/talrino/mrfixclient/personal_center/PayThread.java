/*
 * Runs the Alipay pay call on a thread of its own, then posts the returned result string to the
 * fragment's handler.
 */
package com.talrino.mrfixclient.personal_center;

import android.os.Bundle;
import android.os.Message;

final class PayThread extends Thread {
    private final OrderPayFragment fragment;
    private final String payInfo;
    private final double amount;

    PayThread(OrderPayFragment fragment, String payInfo, double amount) {
        this.fragment = fragment;
        this.payInfo = payInfo;
        this.amount = amount;
    }

    public void run() {
        com.alipay.android.app.sdk.AliPay alipay = new com.alipay.android.app.sdk.AliPay(fragment.getActivity(),
                fragment.handler);

        String result = alipay.pay(payInfo);

        // The handler tells this result apart by what == 1; obj already holds the result, so the
        // amount travels separately in the data bundle.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = result;
        // 传递支付金额给handler
        Bundle bundle = new Bundle();
        bundle.putDouble("pay_amount", amount);
        msg.setData(bundle);
        fragment.handler.sendMessage(msg);
    }
}
