// Stand-in for okhttputils (com.zhy:okhttputils:2.6.2, not served by Maven Central), written from the app's callers.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** One built request, run on the shared OkHttpClient. */
public class RequestCall {
    /**
     * A fresh default client, unlike the library's shared client, which the app can replace
     * through OkHttpUtils.initClient.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    /** Runs the request on the calling thread; the caller closes the response. */
    public Response execute() throws IOException {
        return CLIENT.newCall(request).execute();
    }

    /** Runs the request in the background; results reach callback on the main thread. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void execute(final Callback callback) {
        // Fixed at 0, unlike the library, which passes the id set on the builder; the library's
        // onBefore and onAfter hooks are never called here.
        final int id = 0;
        CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(call, e, callback, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        deliverError(call, new IOException("已取消"), callback, id);
                    } else if (!response.isSuccessful()) {
                        deliverError(call, new IOException("HTTP " + response.code()), callback, id);
                    } else if (callback != null) {
                        final Object result = callback.parseNetworkResponse(response, id);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(result, id);
                            }
                        });
                    }
                } catch (Exception e) {
                    deliverError(call, e, callback, id);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private static void deliverError(final Call call, final Exception e, final Callback<?> callback,
                                     final int id) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
            }
        });
    }
}
