/*
 * Shows an HH:MM:SS countdown and ticks it down once a second, keeping the remaining time only as
 * the text of the three text views. setTime seeds the display, and start schedules a Timer whose
 * task posts an empty message from its own thread to the inner handler, which runs countDown on
 * the thread that built the view. countDown takes a second off and borrows from minutes and hours.
 * When all three underflow at 00:00:00, it stops the timer and, for a bean whose seckill_state is
 * "1" or "2", sends the caller's handler a message with arg1 100 and the bean under "data".
 */
package com.tellerex.mall.ui.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellerex.mall.R;
import com.tellerex.mall.bean.UnionGoodsBean;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class ModifyRushBuyCountDownTimerView extends LinearLayout {
    private Timer timer;
    private Context context;
    private TextView tv_hour_decade;
    private TextView tv_min_decade;
    private TextView tv_sec_decade;
    /**
     * Caller's handler that receives the end-of-countdown message.
     */
    private Handler mhandler;
    /**
     * Set only by the two-argument start; the one-argument start leaves any earlier bean in place.
     */
    private UnionGoodsBean mbean;

    public ModifyRushBuyCountDownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.modify_view_countdowntimer, this);
        tv_hour_decade = (TextView) view
                .findViewById(R.id.tv_hour_decade);
        tv_min_decade = (TextView) view
                .findViewById(R.id.tv_min_decade);

        tv_sec_decade = (TextView) view
                .findViewById(R.id.tv_sec_decade);
    }

    //加载倒计时
    public void start(Handler handler) {
        mhandler = handler;
        // Only the first start after construction or after stop creates a timer; a repeat call
        // just replaces the handler (and bean) while the running timer keeps going. The first tick
        // fires at once, so one second is taken off immediately.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ModifyRushBuyCountDownTimerView.this.handler.sendEmptyMessage(0);
                }
            }, 0, 1000);
        }
    }

    public void start(Handler handler, UnionGoodsBean bean) {
        mhandler = handler;
        mbean = bean;
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ModifyRushBuyCountDownTimerView.this.handler.sendEmptyMessage(0);
                }
            }, 0, 1000);
        }
    }

    //停止
    public void stop() {
        if (timer != null) {
            timer.cancel();
            // Clearing the field lets a later start schedule a new Timer, since a cancelled Timer
            // cannot be scheduled again.
            timer = null;
        }
    }

    //加载时间
    public void setTime(int hour, int min, int sec) {
        // Minutes and seconds must be 0 to 59 and nothing may be negative, else a RuntimeException
        // is thrown. Hours have no upper limit, so 120 shows as "120". Single digits get a leading
        // zero, e.g. 5 becomes "05".
        if (min >= 60 || sec >= 60 || hour < 0 || min < 0 || sec < 0) {
            throw new RuntimeException("Time format is error,please check out your code");
        } else {
            if (hour < 10) {
                tv_hour_decade.setText("0" + hour);
            } else {
                tv_hour_decade.setText("" + hour);
            }
            if (min < 10) {
                tv_min_decade.setText("0" + min);
            } else {
                tv_min_decade.setText("" + min);
            }
            if (sec < 10) {
                tv_sec_decade.setText("0" + sec);

            } else {
                tv_sec_decade.setText("" + sec);
            }
        }
    }

    //处理时间
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Created during construction, this handler is bound to the constructing thread's looper,
        // so the text views are only touched there and never from the Timer thread.
        public void handleMessage(android.os.Message msg) {
            countDown();
        }
    };

    /**
     * The && chain short-circuits: minutes are decremented only when seconds underflow, and hours
     * only when minutes underflow. From 01:00:00 the seconds and minutes each become 59 and the
     * hours 00, giving 00:59:59 with no stop. From 00:00:00 all three underflow, nothing is
     * rewritten, and the countdown ends on that tick, one tick after zero was first shown.
     */
    private void countDown() {
        //倒记时
        if (isCarry4Second(tv_sec_decade) &&
                isCarry4Minute(tv_min_decade) && isCarry4Hour(tv_hour_decade)) {
            stop();
            //倒记时结束
            if (mbean != null && ("1".equals(mbean.seckill_state) ||
                    "2".equals(mbean.seckill_state))) {
                // All three views still read "00" at the end because the underflow branches
                // rewrite to 59 only when a higher unit is above zero.
                if ("00".equals(tv_sec_decade.getText().toString()) && "00".equals(tv_min_decade.getText().toString()) && "00".equals(tv_hour_decade.getText().toString())) {
                    Message msg = new Message();
                    msg.arg1 = 100;
                    if (mbean != null) {
                        Bundle data = new Bundle();
                        data.putSerializable("data", mbean);
                        msg.setData(data);
                    }
                    mhandler.sendMessage(msg);
                }
            }
        }
    }


    // 时进一
    private boolean isCarry4Hour(TextView tv) {
        // Hour underflow only reports true; the view keeps its old text.
        int time = Integer.valueOf(tv.getText().toString());
        time--;
        if (time < 0) {
            return true;
        } else {
            if (time < 10) {
                tv.setText("0" + time);
            } else {
                tv.setText("" + time);
            }
            return false;
        }
    }

    // 分进一
    private boolean isCarry4Minute(TextView tv) {
        // Below zero the minutes become 59 only while hours are above zero. At zero hours the text
        // stays as shown, and true is returned so the hour check runs next.
        int time = Integer.valueOf(tv.getText().toString());
        time--;
        if (time < 0) {
            //对时处理 当时不为零时将分至为59
            if (Integer.parseInt(tv_hour_decade.getText().toString()) > 0) {
                time = 59;
                tv.setText("" + time);
            }
            return true;
        } else {
            if (time < 10) {
                tv.setText("0" + time);
            } else {
                tv.setText("" + time);
            }
            return false;
        }
    }

    // 秒进一
    private boolean isCarry4Second(TextView tv) {
        // Seconds wrap to 59 when either hours or minutes are above zero, leaving the borrow to
        // the minute and hour checks. With both at zero the text stays, and true lets the chain
        // reach its end.
        int time = Integer.valueOf(tv.getText().toString());
        time--;
        if (time < 0) {
            //当时分不为零时，避免秒为零值报警 将秒至为59
            if (Integer.parseInt(tv_hour_decade.getText().toString()) > 0 || Integer.parseInt(tv_min_decade.getText().toString()) > 0) {
                time = 59;
                tv.setText("" + time);
            }
            return true;
        } else {
            if (time < 10) {
                tv.setText("0" + time);
            } else {
                tv.setText("" + time);
            }
            return false;
        }
    }

    // 单位进一
    private boolean isCarry4Unit(TextView tv) {
        // Unlike the other three, this always wraps below zero to 59 and writes values without a
        // leading zero.
        int time = Integer.valueOf(tv.getText().toString());
        time--;
        if (time < 0) {
            time = 59;
            tv.setText("" + time);
            return true;
        } else {
            tv.setText("" + time);
            return false;
        }
    }
}
