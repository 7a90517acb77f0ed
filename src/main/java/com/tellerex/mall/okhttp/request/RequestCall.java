/*
 * Wraps one built OkHttp request. execute enqueues it on the shared client and routes the outcome
 * through a Callback: parsing runs on OkHttp's worker thread, and both the result and any failure
 * are posted to the main thread, so one of onResponse or onError runs for each execute.
 */
package com.tellerex.mall.okhttp.request;

import com.tellerex.mall.okhttp.OkHttpUtils;
import com.tellerex.mall.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 一次可执行的请求
 */
public class RequestCall {

    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    /** Sends the request; the callback hears the parsed reply, or the failure, on the main thread. */
    public <T> void execute(final Callback<T> callback) {
        OkHttpUtils.getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A status outside 2xx, such as 404, becomes an IOException reading "HTTP 404"
                    // and reaches onError the same way a network failure does.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final T result = callback.parseNetworkResponse(response);
                    OkHttpUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result);
                        }
                    });
                } catch (Exception e) {
                    sendError(callback, call, e);
                } finally {
                    // The response is closed here right after parsing, so parseNetworkResponse
                    // must read the body before it returns; the posted onResponse sees only the
                    // parsed result.
                    response.close();
                }
            }
        });
    }

    private <T> void sendError(final Callback<T> callback, final Call call, final Exception e) {
        OkHttpUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e);
            }
        });
    }
}
