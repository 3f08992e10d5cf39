/*
 * Fetches the user's bound withdrawal accounts as soon as it is constructed, with a GET to
 * WithdrawExt withdraw_acount_list and no parameters. The reply is parsed with Gson into the same
 * WithDrawAcount bean that the bind and update requests use. When status is 1, its data list is
 * handed to OnSuccess.
 */
package cn.ixsazo.zc.android.withdrawal.Request;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.util.OkHttpHelper;
import cn.ixsazo.zc.android.withdrawal.Bean.AccountInfo;
import cn.ixsazo.zc.android.withdrawal.Bean.WithDrawAcount;
import cn.ixsazo.zc.util.ToastUtils;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class GetWithdrawAccountListRequest {

    public interface withdrawAccountCallBack {
        void OnSuccess(ArrayList<AccountInfo> account);

        void OnFailure();
    }

    public GetWithdrawAccountListRequest(final withdrawAccountCallBack callBack) {
        OkHttpHelper.getInstance().get("WithdrawExt", "withdraw_acount_list", null, null, new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                String result = response.body().string();
                Gson gson = new Gson();
                WithDrawAcount withDrawAcount = gson.fromJson(result, WithDrawAcount.class);
                return withDrawAcount;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                callBack.OnFailure();
                ToastUtils.showToast(R.string.net_work_error);
            }

            @Override
            public void onResponse(Object response, int id) {
                WithDrawAcount withDrawAcount = (WithDrawAcount) response;
                if (withDrawAcount.getStatus() == 1) {
                    // The list comes straight from the parsed bean, so it is null if the reply has
                    // no data key and empty if the server lists no accounts.
                    callBack.OnSuccess(withDrawAcount.getData());
                } else {
                    callBack.OnFailure();
                    // Unlike the bind and update requests, a status other than 1 shows the generic
                    // network error text rather than the server msg.
                    ToastUtils.showToast(R.string.net_work_error);
                }
            }
        });
    }
}
