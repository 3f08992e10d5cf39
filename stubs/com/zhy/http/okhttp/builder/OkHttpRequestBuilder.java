// Stand-in for okhttputils (com.zhy:okhttputils:2.6.2, not served by Maven Central), written from the app's callers.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

/** Collects url, tag, headers and params; build() turns them into a RequestCall. */
public abstract class OkHttpRequestBuilder implements HasParamsable {
    protected String url;
    protected Object tag;
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected final Map<String, String> params = new LinkedHashMap<>();

    public OkHttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public OkHttpRequestBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public OkHttpRequestBuilder addHeader(String key, String val) {
        headers.put(key, val);
        return this;
    }

    @Override
    public OkHttpRequestBuilder params(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    public RequestCall build() {
        if (url == null || url.isEmpty()) {
            throw new IllegalArgumentException("url 为空");
        }
        Request.Builder builder = new Request.Builder().tag(tag);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return new RequestCall(buildRequest(builder));
    }

    /** Sets url and method (and body) on a builder that already holds tag and headers. */
    protected abstract Request buildRequest(Request.Builder builder);

    protected static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
