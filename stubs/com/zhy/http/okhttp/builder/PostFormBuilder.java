// Stand-in for okhttputils (com.zhy:okhttputils:2.6.2, not served by Maven Central), written from the app's callers.
package com.zhy.http.okhttp.builder;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/** POST: the params go in an application/x-www-form-urlencoded body. */
public class PostFormBuilder extends OkHttpRequestBuilder {
    @Override
    protected Request buildRequest(Request.Builder builder) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() != null) {
                form.add(entry.getKey(), nonNull(entry.getValue()));
            }
        }
        return builder.url(url).post(form.build()).build();
    }
}
