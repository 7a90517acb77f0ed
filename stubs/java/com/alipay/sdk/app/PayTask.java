// Stand-in for the payment SDK (a payment service can't run here): it answers that the order is unpaid,
// unless a test's own call has set it to answer paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static boolean answerPaid;

    public PayTask(Activity activity) {
    }

    /** For tests only: makes every later payment answer paid (true) or unpaid (false). */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    /** Returns the result text "resultStatus={..};memo={..};result={..}" for the order. */
    public String pay(String orderInfo, boolean showLoading) {
        if (answerPaid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
