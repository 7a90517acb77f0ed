/*
 * Keeps the handler given to start(). When stop runs and the views tv_hour_decade, tv_min_decade
 * and tv_sec_decade all read "00", it sends that handler one message with arg1 100 and then drops
 * it, so at most one such message follows each start.
 */
package com.tellerex.mall.ui.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tellerex.mall.R;

/**
 * 商品详情的秒杀倒计时：与 ModifyRushBuyCountDownTimerView 相同，只是不带商品时
 * 也在倒计时结束后给 start(Handler) 传入的 Handler 发 arg1 == 100 的消息。
 */
public class RushBuyCountDownTimerView extends ModifyRushBuyCountDownTimerView {

    private Handler finishHandler;

    public RushBuyCountDownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void start(Handler handler) {
        finishHandler = handler;
        super.start(handler);
    }

    /** The countdown calls this itself once it has run down past 00:00:00. */
    @Override
    public void stop() {
        super.stop();
        if (finishHandler != null && isZero(R.id.tv_hour_decade) && isZero(R.id.tv_min_decade)
                && isZero(R.id.tv_sec_decade)) {
            Message msg = new Message();
            msg.arg1 = 100;
            finishHandler.sendMessage(msg);
            // Clearing the handler means a later stop, with no new start, sends nothing.
            finishHandler = null;
        }
    }

    private boolean isZero(int id) {
        return "00".equals(((TextView) findViewById(id)).getText().toString());
    }
}
