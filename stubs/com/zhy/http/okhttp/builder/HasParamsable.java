// Stand-in for okhttputils (com.zhy:okhttputils:2.6.2, not served by Maven Central), written from the app's callers.
package com.zhy.http.okhttp.builder;

import java.util.Map;

/** A builder that takes request parameters. */
public interface HasParamsable {
    OkHttpRequestBuilder params(Map<String, String> params);
}
