package com.tellerex.mall.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.leo.base.util.LSharePreference;

/**
 * 推送接收器
 * Keeps the push registration id that the push client broadcasts under Common.SP_REGISTER_ID, where
 * MApplication and MyPushService read it. The minute tick it is also registered for needs nothing.
 */
public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            LSharePreference.getInstance(context).setString(Common.SP_REGISTER_ID,
                    intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID));
        }
    }
}
