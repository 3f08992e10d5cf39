// Stand-in for okhttputils (com.zhy:okhttputils:2.6.2, not served by Maven Central), written from the app's callers.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

/** Entry point: a builder for each request method. */
public class OkHttpUtils {
    private OkHttpUtils() {}

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
