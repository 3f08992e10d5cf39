/*
 * Fetches every service area with a GET request carrying state=1, parses the reply body as a JSON
 * array of ServiceAreaEntity and hands the list to the IgetServiceArea listener given to the
 * constructor. A request error calls the listener's onFailure and also shows a network-failure
 * toast.
 */
package cn.ixsazo.zc.android.request;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.util.OkHttpHelper;
import cn.ixsazo.zc.entity.ServiceAreaEntity;
import cn.ixsazo.zc.util.ToastUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class GetServiceAreaRequest {
    private IgetServiceArea mIgetServiceArea;
    public GetServiceAreaRequest() {

    }

    public GetServiceAreaRequest(IgetServiceArea callback){
        mIgetServiceArea = callback;
    }
    /**
     * Starts an asynchronous request. The listener field is read only when one of the callbacks
     * below fires, not when this method is called.
     */
    public void GetServiceArea(){
        Map<String,String> params = new HashMap<String,String>();
        params.put("state", "1");

        OkHttpHelper.getInstance().get("WeiboExt", "getAllServiceArea", null, params,
                new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // The whole body is read as one string and deserialized straight into an
                        // array, so a reply wrapped in a JSON object would throw from here.
                        return new Gson().fromJson(response.body().string(), new TypeToken<ArrayList<ServiceAreaEntity>>(){}.getType());
                    }
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        mIgetServiceArea.onFailure();
                        ToastUtils.showToast(R.string.net_fail);
                    }
                    @Override
                    public void onResponse(Object response, int id) {
                        // The unchecked cast relies on parseNetworkResponse having produced an
                        // ArrayList of ServiceAreaEntity.
                        mIgetServiceArea.OnSuccess((ArrayList<ServiceAreaEntity>) response);
                    }
                });
    }
    public interface  IgetServiceArea{
            void OnSuccess(ArrayList<ServiceAreaEntity> areaEntities);
            void onFailure();
    }
}
