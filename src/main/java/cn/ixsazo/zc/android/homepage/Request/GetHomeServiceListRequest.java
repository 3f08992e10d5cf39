/*
 * Fetches the home page service list from the WeiboExt service_timeline_filter endpoint and
 * delivers it to a HomeCustomHotService.callBackRequest on the main thread. Each constructor
 * builds the query parameters and starts the request right away, so creating the object is the
 * call. On HTTP success, a new thread parses the body into serviceListBean and posts message 1 to
 * a main-looper Handler, which passes the field to onSuccess. On HTTP failure, message -1 triggers
 * onFailure. setHandler runs before the request is sent because both callbacks post to mhandler.
 */
package cn.ixsazo.zc.android.homepage.Request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.ixsazo.zc.android.customview.HomeCustomHotService;
import cn.ixsazo.zc.android.homepage.Bean.HomeFragmentServiceBean;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.util.StringUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

public class GetHomeServiceListRequest {

    /**
     * Written by the parsing thread and read later in handleMessage on the main thread.
     */
    private ArrayList<HomeFragmentServiceBean> serviceListBean;

    private HomeCustomHotService.callBackRequest mCallBackRequest;

    private Context mContext;

    private Handler mhandler;

    private void setHandler() {
        // Needs mContext to be set already, which is why both constructors assign it before
        // calling setHandler.
        mhandler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case -1:
                        // Sent only from the HTTP onFailure path. The callback always receives the
                        // same fixed message and never the status or the error.
                        mCallBackRequest.onFailure("当前城市服务列表加载失败");
                        break;
                    case 1:
                        // Passes the field as it stands. Gson returns null for an empty body, so
                        // the callback can receive null.
                        mCallBackRequest.onSuccess(serviceListBean);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * First-page request. max_id is fixed at 0, a tag_id or area_id of -1 leaves that filter out,
     * and from=homePage is always added.
     */
    public GetHomeServiceListRequest(final Context mContext, int page_size, int tag_id, int area_id, HomeCustomHotService.callBackRequest mCallBackRequest) {
        this.mContext = mContext;
        this.mCallBackRequest = mCallBackRequest;

        setHandler();

        RequestParams mParams = new RequestParams();

        mParams.put("max_id", 0);

        mParams.put("count", page_size);

        // -1 is the marker for "no filter". For example, tag_id=5 and area_id=-1 send tag_id=5 and
        // no area_id.
        if (tag_id != -1)
            mParams.put("tag_id", tag_id);

        if (area_id != -1)
            mParams.put("area_id", area_id);

        mParams.put("from", "homePage");

        ApiHttpClient.get(new String[]{"WeiboExt", "service_timeline_filter"}, mParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {

                // parse off the UI thread, then hand the result to the main-looper handler
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Gson gson = new Gson();
                            // The TypeToken keeps the generic element type, so Gson builds
                            // HomeFragmentServiceBean objects instead of maps.
                            serviceListBean = gson.fromJson(responseString, new TypeToken<ArrayList<HomeFragmentServiceBean>>() {
                            }.getType());

                            mhandler.sendEmptyMessage(1);
                        } catch (Exception e) {
                            // Reached when the whole-list parse throws, for example when the body
                            // is a single object rather than an array.
                            serviceListBean = getJsonService(responseString);
                            // A parse failure still reports success, with whatever getJsonService
                            // recovered, possibly an empty list.
                            mhandler.sendEmptyMessage(1);

                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
                // Any HTTP failure, whatever its status, maps to message -1.
                mhandler.sendEmptyMessage(-1);
            }
        });
    }

    /**
     * Paging variant. The caller supplies max_id, and no from parameter is added. Location filters
     * are sent only when distance is non-empty, and latitude and longitude are then sent as given.
     */
    public GetHomeServiceListRequest(final Context mContext, int page_size, int max_id, int tag_id, int area_id, String distance, String latitude, String longitude, HomeCustomHotService.callBackRequest mCallBackRequest) {
        this.mContext = mContext;
        this.mCallBackRequest = mCallBackRequest;

        setHandler();

        RequestParams mParams = new RequestParams();

        mParams.put("max_id", max_id);

        mParams.put("count", page_size);

        if (tag_id != -1)
            mParams.put("tag_id", tag_id);

        if (area_id != -1)
            mParams.put("area_id", area_id);

        // For example, distance "5000" sends all three location values, while an empty or null
        // distance sends none of them, even if coordinates are given.
        if (StringUtil.isNotEmpty(distance)){
            mParams.put("distance", distance);
            mParams.put("latitude", latitude);
            mParams.put("longitude", longitude);
        }

        ApiHttpClient.get(new String[]{"WeiboExt", "service_timeline_filter"}, mParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Gson gson = new Gson();
                            serviceListBean = gson.fromJson(responseString, new TypeToken<ArrayList<HomeFragmentServiceBean>>() {
                            }.getType());

                            mhandler.sendEmptyMessage(1);
                        } catch (Exception e) {
                            serviceListBean = getJsonService(responseString);
                            mhandler.sendEmptyMessage(1);

                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
                mhandler.sendEmptyMessage(-1);
            }
        });
    }

    /**
     * Fallback parser that always returns a new list. It tries the body as a JSON array,
     * converting each element separately, and otherwise as one object.
     */
    public ArrayList<HomeFragmentServiceBean> getJsonService(String json){
        Gson gson = new Gson();

        ArrayList<HomeFragmentServiceBean> beanArrayList = new ArrayList<HomeFragmentServiceBean>();

        try{
            JSONArray jsonArray = new JSONArray(json);
            // An empty array skips the loop and gives an empty list.
            if (jsonArray != null && jsonArray.length() > 0){
                for (int i = 0; i < jsonArray.length(); i ++){

                    // Each element is turned back into JSON text so Gson can map it on its own.
                    String object = jsonArray.get(i).toString();

                    try{
                        HomeFragmentServiceBean serviceBean = gson.fromJson(object, HomeFragmentServiceBean.class);

                        beanArrayList.add(serviceBean);
                    }catch (Exception e){
                        // A failing element is logged and skipped. For example, if the middle one
                        // of three elements fails, the result holds two beans.
                        e.printStackTrace();
                    }

                }
            }
        }catch (JSONException e){
            e.printStackTrace();

            // not an array: try the response as a single object
            try{
                HomeFragmentServiceBean serviceBean = gson.fromJson(json, HomeFragmentServiceBean.class);

                // A JSON object body gives a one-element list. If that parse also throws, the list
                // stays empty.
                beanArrayList.add(serviceBean);
            }catch (Exception e2){
                e2.printStackTrace();
            }
        }

        return beanArrayList;
    }
}
