// Stand-in for okhttputils (com.zhy:okhttputils:2.6.2, not served by Maven Central), written from the app's callers.
package com.zhy.http.okhttp.builder;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/** GET: the params are appended to the url's query. */
public class GetBuilder extends OkHttpRequestBuilder {
    @Override
    protected Request buildRequest(Request.Builder builder) {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            throw new IllegalArgumentException("unexpected url: " + url);
        }
        HttpUrl.Builder urlBuilder = parsed.newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() != null) {
                urlBuilder.addQueryParameter(entry.getKey(), nonNull(entry.getValue()));
            }
        }
        return builder.url(urlBuilder.build()).get().build();
    }
}
