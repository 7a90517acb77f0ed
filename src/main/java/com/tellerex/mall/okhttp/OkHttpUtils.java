package com.tellerex.mall.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.tellerex.mall.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

/**
 * OkHttp请求入口
 * Requests built here run on OkHttp's threads; their callbacks are delivered on the main thread.
 */
public class OkHttpUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static OkHttpClient getClient() {
        return CLIENT;
    }

    public static Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
