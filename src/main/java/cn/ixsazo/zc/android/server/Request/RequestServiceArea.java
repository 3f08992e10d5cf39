/*
 * Loads the service areas with state "1" and reports them through IServiceArea. parseData turns
 * the body into a list of ServiceAreaEntity. onResponse calls OnSuccess or OnFailure depending on
 * whether the object it receives is null. An HTTP error shows a toast and calls OnFailure.
 */
package cn.ixsazo.zc.android.server.Request;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.base.OkHttpCallBack;
import cn.ixsazo.zc.android.util.OkHttpHelper;
import cn.ixsazo.zc.entity.ServiceAreaEntity;
import cn.ixsazo.zc.util.ToastUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * @describe 获取服务地区列表
 */

public class RequestServiceArea {
    public RequestServiceArea(final IServiceArea callback) {

        Map<String, String> params = new HashMap<>();
        params.put("state", "1");
        OkHttpHelper.getInstance().get("WeiboExt", "getAllServiceArea", null, params, new OkHttpCallBack() {
            @Override
            public Object parseData(String response, int status, String message) {

                ArrayList list = null;

                // Parses whenever the body is non-empty or status is non-zero. Only an empty body
                // with status 0 shows the server message instead. An empty body with a non-zero
                // status still goes to Gson, which returns null for empty input, so the list stays
                // null.
                if (!response.equals("") || status != 0) {


                    Gson gson = new Gson();
                    list = gson.fromJson(response, new TypeToken<ArrayList<ServiceAreaEntity>>() {
                    }.getType());


                } else {

                    if (!message.equals("")) {
                        ToastUtils.showToast(message);
                    }
                }

                return list;
            }

            @Override
            public void onError(Call call, Exception e, int id) {

                ToastUtils.showToast(R.string.net_work_error);
                callback.OnFailure();

            }

            @Override
            public void onResponse(Object response, int id) {


                // A null result, whether from the message branch or from an empty parse, becomes
                // OnFailure with no further toast.
                if (response == null) {
                    callback.OnFailure();
                } else {
                    callback.OnSuccess((ArrayList) response);
                }


            }

        });


    }

    public interface IServiceArea {

        void OnSuccess(ArrayList<ServiceAreaEntity> list);

        void OnFailure();
    }
}
