/*
 * Submits a withdrawal request with the user's payment code as soon as the object is constructed,
 * so no separate method has to be called. The code is DES-encrypted by DESUtil and posted to
 * WithdrawExt requestWithdraw. The JSON reply is parsed into WithdrawRequestEntity, and its
 * message goes to OnSuccess when status is 1 and to OnFailure otherwise.
 */
package cn.ixsazo.zc.android.withdrawal.Request;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.util.OkHttpHelper;
import cn.ixsazo.zc.entity.WithdrawRequestEntity;
import cn.ixsazo.zc.util.DESUtil;
import cn.ixsazo.zc.util.ToastUtils;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.Callback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class CommitWithdrawRequest {

    public interface withdrawCallBack {
        void OnSuccess(String msg);

        void OnFailure(String msg);
    }

    public CommitWithdrawRequest(String pay_code, final withdrawCallBack callback) {
        Map<String, String> params = new HashMap<>();
        // If encryption throws, the stack trace is printed and the request still goes out, with no
        // pay_code entry.
        try {
            params.put("pay_code", DESUtil.encrypt(pay_code));
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkHttpHelper.getInstance().post("WithdrawExt", "requestWithdraw", null, params, new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                String result = response.body().string();
                Gson gson = new Gson();
                WithdrawRequestEntity entity = gson.fromJson(result, WithdrawRequestEntity.class);
                return entity;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showToast(R.string.net_work_error);
                // After the generic network toast, this passes the exception's own message, which
                // may be null.
                callback.OnFailure(e.getMessage());
            }

            @Override
            public void onResponse(Object response, int id) {
                WithdrawRequestEntity entity = (WithdrawRequestEntity) response;
                if (entity.getStatus() == 1) {
                    callback.OnSuccess(entity.getMessage());
                } else {
                    callback.OnFailure(entity.getMessage());
                }
            }
        });
    }
}
