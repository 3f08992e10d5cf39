/*
 * Fetches lists of HomeFragmentServiceBean over HTTP and turns the response bodies into those
 * beans. The public getFilterServiceList overloads build a query map, leave out filters given as
 * -1 or empty, and send it through OkHttpHelper to one of two endpoints. The nested callback
 * classes then parse the body. When their main Gson parse throws, both callbacks fall back to the
 * static getJsonService, which salvages what it can, element by element.
 */
package cn.ixsazo.zc.android.server.Request;

import android.text.TextUtils;

import cn.ixsazo.zc.android.homepage.Bean.HomeFragmentRSBean;
import cn.ixsazo.zc.android.homepage.Bean.HomeFragmentServiceBean;
import cn.ixsazo.zc.android.util.OkHttpHelper;
import cn.ixsazo.zc.commonutils.Logger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class GetServiceListBiz {

    /**
     * The two nested static callback classes also use this tag for their log lines.
     */
    private static final String TAG = GetServiceListBiz.class.getSimpleName();

    /**
     * Reads data as a JSON array and converts each element separately, so one malformed element is
     * logged and skipped instead of losing the whole list: three elements with the second invalid
     * give a list of two. If data is not an array, it is tried as one bean. The returned list
     * itself is never null, but it may be empty.
     */
    public static ArrayList<HomeFragmentServiceBean> getJsonService(String data) {
        Gson gson = new Gson();
        ArrayList<HomeFragmentServiceBean> list = new ArrayList<HomeFragmentServiceBean>();
        try {
            JSONArray array = new JSONArray(data);
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    // toString turns the element back into JSON text so the shared Gson instance
                    // can parse it by itself.
                    String item = array.get(i).toString();
                    try {
                        HomeFragmentServiceBean bean = gson.fromJson(item, HomeFragmentServiceBean.class);
                        list.add(bean);
                    } catch (Exception e) {
                        Logger.e(TAG, "数据异常," + item, e);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // This fallback also runs on null or empty input, because JSONArray rejects those too;
            // Gson gives no bean for such input, so nothing is added.
            try {
                HomeFragmentServiceBean bean = gson.fromJson(data, HomeFragmentServiceBean.class);
                if (bean != null) {
                    list.add(bean);
                }
            } catch (Exception e2) {
                Logger.e(TAG, "数据异常," + data, e);
            }
        }
        return list;
    }

    /**
     * max_id is fixed at "0", so this always asks for the first page of recommendations. A tag_id
     * or area_id of -1 means no filter, and that key is left out of the map. from is put in as
     * given.
     */
    public void getFilterServiceList(int count, int tag_id, int area_id, String from, RecommednServiceListCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("max_id", "0");
        params.put("count", count + "");
        if (tag_id != -1) {
            params.put("tag_id", tag_id + "");
        }
        if (area_id != -1) {
            params.put("area_id", area_id + "");
        }
        params.put("from", from);
        getHomePageServiceList(params, callBack);
    }


    /**
     * max_id is sent as given. A tag_id or area_id of -1 omits that key. An empty or "-1"
     * distance, latitude or longitude omits that key too. For example, tag_id 3, area_id -1,
     * distance "-1" and coordinates "30.5"/"114.3" send max_id, count, tag_id, latitude and
     * longitude.
     */
    public void getFilterServiceList(int count, int max_id, int tag_id, int area_id, String distance, String latitude, String longitude, FilterListCallBack callBack) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("max_id", max_id + "");
        params.put("count", count + "");
        if (tag_id != -1) {
            params.put("tag_id", tag_id + "");
        }
        if (area_id != -1) {
            params.put("area_id", area_id + "");
        }

        if (!TextUtils.isEmpty(distance) && !distance.equals("-1")) {
            params.put("distance", distance);
        }
        if (!TextUtils.isEmpty(latitude) && !latitude.equals("-1")) {
            params.put("latitude", latitude);
        }
        if (!TextUtils.isEmpty(longitude) && !longitude.equals("-1")) {
            params.put("longitude", longitude);
        }

        getFilterServiceList(params, callBack);
    }


    /**
     * Applies the same filter rules as the shorter overload and adds from and a sort choice.
     */
    public void getFilterServiceList(int count, int max_id, int tag_id, int area_id, String distance, String latitude, String longitude, String from, String smart_sort, FilterListCallBack callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("max_id", max_id + "");
        params.put("count", count + "");
        if (tag_id != -1) {
            params.put("tag_id", tag_id + "");
        }

        if (area_id != -1) {
            params.put("area_id", area_id + "");
        }


        if (!TextUtils.isEmpty(distance) && !distance.equals("-1")) {
            params.put("distance", distance);
        }
        if (!TextUtils.isEmpty(latitude) && !latitude.equals("-1")) {
            params.put("latitude", latitude);
        }
        if (!TextUtils.isEmpty(longitude) && !longitude.equals("-1")) {
            params.put("longitude", longitude);
        }
        params.put("from", from);
        // smart_sort arrives as a display label. The first label compared maps to "1" and the
        // second to "2". Any other text, like empty text, sends no smart_sort.
        if (!TextUtils.isEmpty(smart_sort)) {
            if (smart_sort.equals("销量最高")) {
                params.put("smart_sort", "1");
            } else if (smart_sort.equals("价格最低")) {
                params.put("smart_sort", "2");
            }
        }
        getFilterServiceList(params, callback);
    }


    /**
     * 按筛选条件查询服务列表
     *
     * @param params   请求参数
     * @param callback 回调
     */
    private void getFilterServiceList(Map<String, String> params, FilterListCallBack callback) {
        // Every filter overload ends here. The module and action pair picks the endpoint.
        OkHttpHelper.getInstance().get("WeiboExt", "service_timeline_filter", null, params, callback);
    }


    /**
     * 获取首页的推荐服务
     *
     * @param params
     * @param callback
     */
    public void getHomePageServiceList(Map<String, String> params, RecommednServiceListCallBack callback) {
        // Public so callers can send their own map. RecommednServiceListCallBack parses the
        // wrapped reply.
        OkHttpHelper.getInstance().get("WeiboExt", "home_recommend_service_list", null, params, callback);
    }


    /**
     * Parses a body shaped as a wrapper object with status and data.
     */
    public static abstract class RecommednServiceListCallBack extends Callback<ArrayList<HomeFragmentServiceBean>> {


        /**
         * Returns an empty list if the body cannot be read or is empty, and also when the
         * wrapper's status is not 1. Any parse exception falls back to getJsonService on the whole
         * body. That covers a non-numeric status, a non-object body, or a null wrapper from Gson.
         */
        @Override
        public ArrayList<HomeFragmentServiceBean> parseNetworkResponse(Response response, int id) throws Exception {
            ArrayList<HomeFragmentServiceBean> dataServiceList = new ArrayList<>();
            String data = null;
            try {
                data = response.body().string();
            } catch (IOException e) {
                Logger.e(TAG, "", e);
            }
            if (TextUtils.isEmpty(data)) {
                Logger.e(TAG, "服务列表空数据");
                return dataServiceList;
            } else {
                try {
                    HomeFragmentRSBean rsBean = new Gson().fromJson(data, HomeFragmentRSBean.class);
                    int status = Integer.valueOf(rsBean.getStatus());
                    if (status == 1) {

                        dataServiceList = (ArrayList<HomeFragmentServiceBean>) rsBean.getData();
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "服务列表数据解析失败", e);
                    dataServiceList = getJsonService(data);
                }
            }
            return dataServiceList;
        }


    }

    /**
     * Parses a body expected to be a bare JSON array of services.
     */
    public static abstract class FilterListCallBack extends Callback<ArrayList<HomeFragmentServiceBean>> {


        /**
         * Returns an empty list if the body cannot be read or is empty. Otherwise it parses an
         * array through the TypeToken and falls back to getJsonService on any exception.
         */
        @Override
        public ArrayList<HomeFragmentServiceBean> parseNetworkResponse(Response response, int id) throws Exception {
            ArrayList<HomeFragmentServiceBean> dataServiceList = new ArrayList<>();
            String data = null;
            try {
                data = response.body().string();
            } catch (IOException e) {
                Logger.e(TAG, "", e);
            }
            if (TextUtils.isEmpty(data)) {
                Logger.e(TAG, "服务列表空数据");
                return dataServiceList;
            } else {
                try {
                    dataServiceList = new Gson().fromJson(data, new TypeToken<ArrayList<HomeFragmentServiceBean>>() {
                    }.getType());
                } catch (Exception e) {
                    Logger.e(TAG, "服务列表数据解析失败", e);
                    dataServiceList = getJsonService(data);
                }

                // Drops every bean whose user info is null. It uses the iterator's remove, because
                // list.remove inside a for-each loop throws ConcurrentModificationException. Five
                // parsed beans with two lacking user_info return three.
                if (dataServiceList != null && dataServiceList.size() > 0) {
                    Iterator<HomeFragmentServiceBean> iterator = dataServiceList.iterator();
                    while (iterator.hasNext()) {
                        HomeFragmentServiceBean next = iterator.next();
                        if (next.getUser_info() == null) {
                            iterator.remove();
                        }
                    }


                }


            }

            return dataServiceList;
        }


    }

}
