/*
 * Fetches the details of one service by feed_id and delivers them to IGetServiceDeatail as a
 * ModelWeibo built from the reply with the caller's isModify flag. HTTP and parse failures both
 * reach the caller as a single onFailure with no arguments.
 */
package cn.ixsazo.zc.android.server.Request;

import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.model.ModelWeibo;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @describe 获取服务详情
 */

public class RequestGetServiceDetail {


    /**
     * isModify is final so the anonymous handler can pass it to ModelWeibo unchanged.
     */
    public RequestGetServiceDetail(int feed_id, final boolean isModify, final IGetServiceDeatail iGetServiceDeatail) {


        RequestParams params = new RequestParams();
        params.put("feed_id", feed_id);
        ApiHttpClient.post(new String[]{"WeiboExt", "weibo_detail"}, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // If JSON or ModelWeibo construction throws, the exception is printed and
                // onFailure is called.
                try {
                    ModelWeibo modelWeibo=new ModelWeibo(new JSONObject(s),isModify);

                    iGetServiceDeatail.onSuccess(modelWeibo);
                } catch (Exception e) {
                    e.printStackTrace();
                    iGetServiceDeatail.onFailure();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // The failure callback carries no status or message, so callers cannot tell a
                // network error from bad data.
                iGetServiceDeatail.onFailure();
            }
        });

    }

    public interface IGetServiceDeatail {

        void onSuccess(ModelWeibo modelWeibo);

        void onFailure();
    }
}
