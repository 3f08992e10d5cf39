/*
 * Requests one page of search results with page, count and key parameters. It either works
 * asynchronously through a SearchCallBack or synchronously, returning the raw Response.
 * SearchCallBack turns the reply into a list of HomeFragmentServiceBean. It first tries a wrapped
 * object holding status and data, falls back to parsing the whole body as an array if that throws,
 * then drops entries whose checkDataValid fails.
 */
package cn.ixsazo.zc.android.search.biz;

import android.text.TextUtils;

import cn.ixsazo.zc.android.homepage.Bean.HomeFragmentServiceBean;
import cn.ixsazo.zc.android.search.api.ApiSearch;
import cn.ixsazo.zc.android.util.OkHttpHelper;
import cn.ixsazo.zc.commonutils.Logger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Response;

import org.json.JSONObject;

public class SearchBiz {
    private static final String TAG = SearchBiz.class.getSimpleName();
    public void get(int page, int count,String key,SearchCallBack callBack){
        HashMap<String,String> map = new HashMap<>();
        map.put("page",""+page);
        map.put("count",""+count);
        map.put("key", key);
        OkHttpHelper.getInstance().get(ApiSearch.MOD, ApiSearch.ACT, null, map, callBack);
    }

    /**
     * Builds the same parameters as the callback version but returns whatever the synchronous
     * OkHttpHelper.get yields, leaving all parsing to the caller.
     */
    public Response get(int page, int count, String key){
        HashMap<String,String> map = new HashMap<>();
        map.put("page",""+page);
        map.put("count",""+count);
        map.put("key",key);
        return OkHttpHelper.getInstance().get(ApiSearch.MOD, ApiSearch.ACT, null, map);
    }

    public static abstract class SearchCallBack extends Callback<ArrayList<HomeFragmentServiceBean>> {
        @Override
        public ArrayList<HomeFragmentServiceBean> parseNetworkResponse(Response response, int id) throws Exception {
            ArrayList<HomeFragmentServiceBean> list = null;
            // The body is read before isSuccessful is checked, so error replies can still be
            // logged. It is read only once and reused afterwards.
            String str = response.body().string();
            if (response.isSuccessful()) {
                try {
                    // A body that is just two quote characters, an empty JSON string, is treated
                    // like no data, and the method returns null.
                    if (!TextUtils.isEmpty(str) && !str.equals("\"\"")) {
                        Gson gson = new Gson();

                        try {
                            // A body that is not a JSON object, such as a bare array, makes this
                            // throw, and the catch below parses it directly as an array. A wrapped
                            // reply whose status is not 1, or that has no data, leaves list null
                            // without throwing.
                            JSONObject object = new JSONObject(str);
                            Logger.d(TAG, "服务器信息:" + (object.has("msg") ? object.getString("msg") : str));

                            if (object.has("status")) {
                                if (object.getInt("status") == 1) {
                                    if (object.has("data")) {
                                        String dataStr = object.getString("data");
                                        list = gson.fromJson(dataStr,
                                                new TypeToken<ArrayList<HomeFragmentServiceBean>>() {
                                                }.getType());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            list = gson.fromJson(str,
                                    new TypeToken<ArrayList<HomeFragmentServiceBean>>() {
                                    }.getType());
                        }

                        // Invalid entries are removed in place through the iterator. If every
                        // entry is removed, an empty list is returned, while a null or empty parse
                        // result becomes null.
                        if (list != null && list.size() > 0) {
                            Iterator<HomeFragmentServiceBean> iterator = list.iterator();
                            while (iterator.hasNext()) {
                                HomeFragmentServiceBean service = iterator.next();
                                if (!service.checkDataValid()) {
                                    iterator.remove();
                                }
                            }
                        } else {
                            Logger.e(TAG, "服务器没有数据: " + str);
                            list = null;
                        }
                    } else  {
                        Logger.e(TAG, "没有数据: " + str);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "数据异常:" + str, e);
                    // Any failure, including a Gson error in the fallback parse, returns null
                    // instead of propagating.
                    return null;
                }
            } else {
                Logger.e(TAG, "数据加载失败:" + str);
            }

            return list;
        }
    }
}
