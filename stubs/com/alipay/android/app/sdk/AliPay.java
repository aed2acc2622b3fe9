/*
 * Stand-in for the Alipay SDK's pay call (a billing service, which can't be had): it never takes
 * money and answers unpaid (result status 6001, cancelled).
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

    public AliPay(Activity activity, Handler handler) {
    }

    /** Pays with the signed order info; answers resultStatus={code};memo={};result={}. */
    public String pay(String payInfo) {
        // Returns at once, whatever payInfo holds; the real call blocks while the user pays.
        return "resultStatus={6001};memo={};result={}";
    }
}
