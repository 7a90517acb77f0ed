package com.tellerex.mall.util;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 百度定位
 * Asks the Baidu location client for a fix and hands it to the screen that made this object,
 * which is both the Context and the listener.
 */
public class LocationUtil {

    private LocationClient locationClient;

    public <A extends Context & BDLocationListener> LocationUtil(A activity) {
        locationClient = new LocationClient(activity.getApplicationContext());
        locationClient.registerLocationListener(activity);
    }

    public void start() {
        locationClient.start();
    }

    public void stop() {
        locationClient.stop();
    }
}
