/*
 * Fetches the list of service type tags through OkHttpHelper, passing
 * DataCacheCategory.USE_CACHE_ONLY and no query parameters. TagsDataCallback turns the JSON array
 * body into a list of ServiceTagsBean for its subclass's success handler.
 */
package cn.ixsazo.zc.android.server.biz;

import cn.ixsazo.zc.android.server.api.ServiceApi;
import cn.ixsazo.zc.android.server.domain.ServiceTagsBean;
import cn.ixsazo.zc.android.util.OkHttpHelper;
import cn.ixsazo.zc.commonutils.Logger;
import cn.ixsazo.zc.commonutils.config.DataCacheCategory;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.Response;

public class ServiceTagsBiz {
    private static final String TAG = ServiceTagsBiz.class.getSimpleName();

    public static abstract class TagsDataCallback extends
            com.zhy.http.okhttp.callback.Callback<ArrayList<ServiceTagsBean>> {
        @Override
        public ArrayList<ServiceTagsBean> parseNetworkResponse(Response response, int id) throws Exception {
            // Any exception while reading or parsing is logged and returns null, not an empty
            // list, so success handlers must allow null.
            ArrayList<ServiceTagsBean> list = null;
            try {
                String res = response.body().string();
                Gson gson = new Gson();
                list = gson.fromJson(res, new TypeToken<ArrayList<ServiceTagsBean>>() {
                }.getType());

            } catch (Exception e) {
                Logger.e(TAG, "", e);
            }
            return list;
        }
    }

    /**
     * callback is typed as the raw Callback, so any Callback fits, not only TagsDataCallback.
     */
    public void getTags(Callback callback, Map<String, String> map) {

        OkHttpHelper.getInstance().get(ServiceApi.MOD_EXT_NAME,
                ServiceApi.Tag.GET_TAGS, null, null, null, DataCacheCategory.USE_CACHE_ONLY, callback);
    }

}
