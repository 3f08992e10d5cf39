/*
 * Fetches the home carousel entries for one area and turns the JSON array reply into a list of
 * HomeCarouselBean. Callers subclass PollingCallBack and supply the success handler, then pass it
 * to getPollingData, which builds the query map and hands map and callback to the shared
 * OkHttpHelper. The callback's parseNetworkResponse converts the body, and its onError logs, then
 * toasts.
 */
package cn.ixsazo.zc.android.server.biz;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.homepage.Bean.HomeCarouselBean;
import cn.ixsazo.zc.android.util.OkHttpHelper;
import cn.ixsazo.zc.api.ApiFigure;
import cn.ixsazo.zc.commonutils.Logger;
import cn.ixsazo.zc.util.ToastUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 轮播数据获取Business
 */

public class PollingDataBiz {
    private static final String TAG = PollingDataBiz.class.getSimpleName();

    public abstract static class PollingCallBack extends Callback<List<HomeCarouselBean>> {

        @Override
        public void onError(Call call, Exception e, int id) {
            Logger.e(TAG, "获取轮播失败,url:" + call.request().url().toString(), e);

            // A subclass that overrides onError loses both the log and the toast unless it calls
            // super.
            ToastUtils.showToast(R.string.net_fail);
        }

        @Override
        public List<HomeCarouselBean> parseNetworkResponse(Response response, int id) throws Exception {
            // Starting from an empty list means a body that is not valid JSON yields an empty list
            // rather than null.
            List<HomeCarouselBean> beans = new ArrayList<>();
            try {
                String result = response.body().string();

                Gson gson = new Gson();

                beans = gson.fromJson(result, new TypeToken<ArrayList<HomeCarouselBean>>() {
                }.getType());

            } catch (JsonSyntaxException e) {
                Logger.e(TAG, "轮播数据解析失败", e);
            }

            return beans;
        }
    }

    /**
     * @param callback 轮播数据的回调
     */
    public void getPollingData(String area_id, PollingCallBack callback) {
        HashMap<String, String> params = new HashMap<>();
        // area_id goes in unchecked, so a null value is put into the map as is.
        params.put("area_id", area_id);
        params.put("application_type", "2");

        OkHttpHelper.getInstance().get(ApiFigure.MOD_EXT_NAME,
                ApiFigure.HOME_CAROUSEL_FIGURE, null, params, callback);
    }
}
