/*
 * Loads one page of up to 20 users who liked a feed, posting feed_id and max_id. A background
 * thread turns the JSON array reply into UserInfoBean objects and stores them in diggDetailList. A
 * Handler message then hands that list to the listener on the main thread, and an HTTP failure
 * arrives the same way as a failure message. The request starts in the constructor, so the handler
 * is created before it.
 */
package cn.ixsazo.zc.android.server.Request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.ixsazo.zc.android.server.domain.UserInfoBean;
import cn.ixsazo.zc.android.server.ui.DiggDetailListActivity;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * @describe 关注喜欢列表
 */

public class RequestGetDiggDetailList {
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 数据实体
     */
    private ArrayList<UserInfoBean> diggDetailList;
    /**
     * Bound to the context's main looper, so the listener always runs on the main thread,
     * whichever thread sends the message.
     */
    private Handler mhandler;

    private DiggDetailListActivity.requestCallBack mResponseListener;


    private void setHandler() {
        mhandler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Code 1 delivers the list the worker thread has just filled. Code -1 reports
                // failure with fixed text. Any other code is ignored.
                switch (msg.what) {
                    case -1:
                        mResponseListener.onFailure("获取失败.");
                        break;
                    case 1:
                        mResponseListener.onSuccess(diggDetailList);
                        break;
                }
            }
        };

    }

    public RequestGetDiggDetailList(Context context, int max_id, int feed_id, final DiggDetailListActivity.requestCallBack mResponseListener) {
        mContext = context;
        this.mResponseListener = mResponseListener;
        // Must run before the post below, because both response handlers use mhandler and mHandler
        // needs mContext already assigned.
        setHandler();
        RequestParams params = new RequestParams();
        params.put("feed_id", feed_id);
        params.put("max_id", max_id);
        params.put("count", 20);
        ApiHttpClient.post(new String[]{"Weibo", "weibo_diggs"}, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONArray response) {
                super.onSuccess(statusCode, headers, response);

                // Gson parsing runs on a new thread. The result returns only through mhandler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // If the array is null, no message is sent and the listener never hears
                        // back.
                        if (response != null) {

                            int size = response.length();
                            Gson gson = new Gson();
                            diggDetailList = new ArrayList<>();
                            for (int i = 0; i < size; i++) {
                                // An element that cannot be read is skipped after its stack trace
                                // is printed. The others are kept.
                                try {
                                    String jsonStr = response.get(i).toString();
                                    UserInfoBean userInfoBean = gson.fromJson(jsonStr, UserInfoBean.class);
                                    diggDetailList.add(userInfoBean);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            mhandler.sendEmptyMessage(1);
                        }
                    }
                }).start();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable
                    throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                mhandler.sendEmptyMessage(-1);
            }
        });
    }
}
