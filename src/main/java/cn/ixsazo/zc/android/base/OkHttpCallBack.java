package cn.ixsazo.zc.android.base;

import com.zhy.http.okhttp.callback.Callback;

import org.json.JSONObject;

import okhttp3.Response;

/**
 * 服务器信封 {status, msg, data} 的回调：parseData 收到 data 的 JSON 文本（没有 data 时为 ""）、
 * status 与 msg，它的返回值交给 onResponse
 */
public abstract class OkHttpCallBack extends Callback<Object> {

    public abstract Object parseData(String data, int status, String serviceMessage);

    @Override
    public Object parseNetworkResponse(Response response, int id) throws Exception {
        JSONObject json = new JSONObject(response.body().string());
        String data = json.isNull("data") ? "" : json.get("data").toString();
        return parseData(data, json.optInt("status"), json.optString("msg"));
    }
}
