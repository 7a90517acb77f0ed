package com.tellerex.mall.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 请求回调
 * parseNetworkResponse runs on OkHttp's thread; onResponse and onError run on the main thread.
 */
public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}
