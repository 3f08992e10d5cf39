/*
 * Sends a follow or unfollow request for one user and reports the outcome to an optional
 * ListenerSociax. The callbacks read the listener field only when the reply arrives, so a null
 * listener just means nobody is told. Success needs status 1 in the JSON reply; everything else
 * counts as an error.
 */
package cn.ixsazo.zc.t4.android.function;

import android.content.Context;

import cn.ixsazo.zc.t4.android.Listener.ListenerSociax;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.util.ToastUtils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 改变列表项的状态（关注 / 取消关注用户），结果交给 ListenerSociax
 */
public class FunctionChangeSociaxItemStatus {
    private Context context;
    private ListenerSociax listener;

    public FunctionChangeSociaxItemStatus(Context context) {
        this.context = context;
    }

    public void setListenerSociax(ListenerSociax listener) {
        this.listener = listener;
    }

    /**
     * 关注或取消关注：User/follow、User/unfollow，参数 uid；回复 {status, msg}
     *
     * @param isFollow 当前是否已关注；为 true 时取消关注，否则关注
     */
    public void changeUserInfoFollow(int uid, boolean isFollow) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        // isFollow picks the action. For uid 5, true calls User/unfollow with uid=5, and false
        // calls User/follow.
        ApiHttpClient.get(context, new String[]{"User", isFollow ? "unfollow" : "follow"}, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject json = new JSONObject(responseString);
                    // getInt throws when status is missing or is not a number. That case lands in
                    // the catch and reports an error without a toast.
                    if (json.getInt("status") == 1) {
                        if (listener != null) {
                            listener.onTaskSuccess();
                        }
                    } else {
                        // Any other status shows the server's msg before the error is reported.
                        ToastUtils.showToast(json.optString("msg"));
                        if (listener != null) {
                            listener.onTaskError();
                        }
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onTaskError();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A transport failure gets a fixed toast, since there is no server msg to show.
                ToastUtils.showToast("操作失败");
                if (listener != null) {
                    listener.onTaskError();
                }
            }
        });
    }
}
