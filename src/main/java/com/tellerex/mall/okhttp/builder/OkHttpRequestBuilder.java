/*
 * Declares a fluent request builder in which each setter returns the concrete builder type T so
 * calls can chain. build turns the collected url, tag, headers and params into a RequestCall.
 */
package com.tellerex.mall.okhttp.builder;

import com.tellerex.mall.okhttp.request.RequestCall;

import java.util.Map;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder>
{
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;

    protected Map<String, String> params;

    public abstract T url(String url);

    public abstract T tag(Object tag);

    public abstract T params(Map<String, String> params);

    public abstract T addParams(String key, String val);

    public abstract T headers(Map<String, String> headers);

    public abstract T addHeader(String key, String val);

    public abstract RequestCall build();

}
