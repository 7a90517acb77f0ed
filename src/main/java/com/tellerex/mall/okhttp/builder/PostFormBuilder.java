/*
 * Collects the url, tag, form params and headers in fields inherited from OkHttpRequestBuilder;
 * build turns them into a form-encoded POST wrapped in a RequestCall. Each setter returns this, so
 * calls can be chained.
 */
package com.tellerex.mall.okhttp.builder;

import com.tellerex.mall.okhttp.request.RequestCall;
import com.tellerex.mall.okhttp.utils.Exceptions;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 表单POST请求构建
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

    @Override
    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    @Override
    public PostFormBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public PostFormBuilder params(Map<String, String> params) {
        // Stores the caller's map itself, so later addParams calls write into that same map.
        this.params = params;
        return this;
    }

    @Override
    public PostFormBuilder addParams(String key, String val) {
        if (params == null) {
            // A LinkedHashMap keeps insertion order, so form fields and headers are sent in the
            // order they were added.
            params = new LinkedHashMap<String, String>();
        }
        params.put(key, val);
        return this;
    }

    @Override
    public PostFormBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    @Override
    public PostFormBuilder addHeader(String key, String val) {
        if (headers == null) {
            headers = new LinkedHashMap<String, String>();
        }
        headers.put(key, val);
        return this;
    }

    @Override
    public RequestCall build() {
        if (url == null) {
            Exceptions.illegalArgument("url can not be null.");
        }
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // A null value is sent as an empty field; for example, addParams("page", null)
                // posts page= with nothing after it.
                form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        Request.Builder request = new Request.Builder().url(url).tag(tag).post(form.build());
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                // addHeader keeps any header already set under the same name instead of replacing
                // it.
                request.addHeader(e.getKey(), e.getValue());
            }
        }
        return new RequestCall(request.build());
    }
}
