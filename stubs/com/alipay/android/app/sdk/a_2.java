/*
 * Stand-in for the Alipay SDK's pay call (a billing service, which can't be had): it never takes
 * money and answers unpaid (result status 6001, cancelled). Only a test's own call to
 * answerPaidForTest(true) makes it answer paid (9000).
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class a_2 {
    private static volatile boolean paid;

    public a_2(Activity activity, Handler handler) {
    }

    public static void answerPaidForTest(boolean answerPaid) {
        paid = answerPaid;
    }

    /** Pays with the signed order info; answers resultStatus={code};memo={};result={}. */
    public String a(String payInfo) {
        return "resultStatus={" + (paid ? "9000" : "6001") + "};memo={};result={" + (paid ? payInfo : "") + "}";
    }
}
