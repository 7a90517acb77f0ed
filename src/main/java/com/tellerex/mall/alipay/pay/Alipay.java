package com.tellerex.mall.alipay.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.tellerex.mall.bean.PayInfo;

/**
 * 支付宝支付：用 PayInfo 拼出订单信息，在后台线程调用 PayTask，
 * 把结果串作为 what=1 的消息发给调用者的 Handler（由 PayResult 解析）。
 */
public class Alipay {

    /** Message.what of the payment result; obj is the raw result String. */
    private static final int SDK_PAY_FLAG = 1;

    private Handler mHandler;
    private Activity mActivity;

    public Alipay(Handler handler, Activity activity) {
        mHandler = handler;
        mActivity = activity;
    }

    public void pay(PayInfo info) {
        final String orderInfo = "out_trade_no=\"" + info.getPaySn() + "\"&subject=\"" + info.getName()
                + "\"&body=\"" + info.getDesc() + "\"&total_fee=\"" + info.getPrice() + "\"";
        // PayTask.pay waits for the payment to end, so it must not run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(mActivity).pay(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        }).start();
    }
}
