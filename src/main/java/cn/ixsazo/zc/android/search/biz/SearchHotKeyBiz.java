/*
 * Loads recommended search categories with no query parameters, either asynchronously through a
 * GetSearchKeyCallBack or synchronously as a raw Response. The callback accepts only a JSON object
 * that has a status of 1 and a data field, and parses that field as a list of HotKeyBean. Every
 * other reply is logged and yields null.
 */
package cn.ixsazo.zc.android.search.biz;

import cn.ixsazo.zc.android.search.domain.HotKeyBean;
import cn.ixsazo.zc.android.util.OkHttpHelper;
import cn.ixsazo.zc.commonutils.Logger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONObject;

public class SearchHotKeyBiz {
    private static final String TAG = SearchHotKeyBiz.class.getSimpleName();
    public void getHotKeysAsync(GetSearchKeyCallBack callBack){
        OkHttpHelper.getInstance().get("WeiboExt", "getRecommendServiceCategory", null, null,
                callBack);
    }

    public Response get() {
        return OkHttpHelper.getInstance().get("WeiboExt", "getRecommendServiceCategory", null, null);
    }

    public static abstract class GetSearchKeyCallBack extends Callback<List<HotKeyBean>>{
        @Override
        public List<HotKeyBean> parseNetworkResponse(Response response, int id) throws Exception {
            List<HotKeyBean> recomendList = null;
            if (response.isSuccessful()) {
                String string = response.body().string();
                // A body that is not a JSON object makes this throw out of parseNetworkResponse
                // instead of returning null.
                JSONObject jsonObject = new JSONObject(string);
                if (jsonObject.has("status") && jsonObject.has("data")) {
                    int code = jsonObject.getInt("status");
                    if( code == 1 ){
                        Gson gson = new Gson();
                        // jsonObject.get returns the already parsed org.json value, so toString
                        // turns it back into JSON text that Gson can read.
                        recomendList = gson.fromJson(jsonObject.get("data").toString(), new
                                TypeToken<ArrayList<HotKeyBean>>() {
                                }.getType());
                    }else{
                        Logger.e(TAG,"请求失败,返回数据如下:"+string);
                    }
                } else{
                    Logger.e(TAG,"请求失败,返回数据如下:"+string);
                }
            } else {
                Logger.e(TAG,"请求失败");
            }
            return recomendList;
        }
    }
}
