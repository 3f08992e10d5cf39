/*
 * Sends one request that deletes an image attached to a service, identified by feed_id and
 * attach_id, and reports the result through IDeleteImage. The work starts in the constructor, and
 * no object state is kept.
 */
package cn.ixsazo.zc.android.server.Request;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @describe 删除图片请求
 */

public class RequeatDeleteImge {


    public RequeatDeleteImge(int feed_id, int attach_id, final IDeleteImage iDeleteImage) {


        RequestParams params = new RequestParams();
        params.put("feed_id", feed_id);
        params.put("attach_id", attach_id);
        ApiHttpClient.post(new String[]{"WeiboExt", "service_pic_del"}, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);

                    // The reply must hold an integer status. A status of 1 means deleted. Any
                    // other value passes the server's msg text to onFailure. A body that is not
                    // JSON, or a missing field, lands in the catch and is reported as the
                    // localized network-error string.
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        iDeleteImage.onSuccess();
                    } else {
                        String message = jsonObject.getString("msg");
                        iDeleteImage.onFailure(message);
                    }
                } catch (Exception e) {
                    iDeleteImage.onFailure(Quareto.getContext().getString(R.string.net_work_error));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                iDeleteImage.onFailure(Quareto.getContext().getString(R.string.net_work_error));
            }
        });

    }

    /**
     * onFailure receives either the server's msg or the localized network-error string.
     */
    public interface IDeleteImage {
        void onSuccess();

        void onFailure(String message);
    }
}
