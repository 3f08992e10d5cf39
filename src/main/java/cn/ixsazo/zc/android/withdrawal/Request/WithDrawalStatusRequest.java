/*
 * Loads the user's withdrawal quota as soon as the object is constructed, with a GET to
 * WithdrawExt withdraw_status. OkHttpCallBack splits the reply into data, status and message.
 * parseData turns the data JSON into a WithdrawStatusBean, which onResponse passes to OnSuccess,
 * while a null from parseData leads to OnFailure.
 */
package cn.ixsazo.zc.android.withdrawal.Request;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.base.OkHttpCallBack;
import cn.ixsazo.zc.android.util.OkHttpHelper;
import cn.ixsazo.zc.android.withdrawal.Bean.WithdrawStatusBean;
import cn.ixsazo.zc.util.ToastUtils;

import com.google.gson.Gson;

import okhttp3.Call;

public class WithDrawalStatusRequest {

    public interface IWithdrawStatusCallBack {
        void OnSuccess(WithdrawStatusBean mWithdrawStatusBean);

        void OnFailure();
    }

    public WithDrawalStatusRequest(final IWithdrawStatusCallBack callBack) {
        OkHttpHelper.getInstance().get("WithdrawExt", "withdraw_status", null, null, new OkHttpCallBack() {
            @Override
            public Object parseData(String data, int status, String serviceMessage) {
                // This follows the same rule as WithDrawalRequest: only empty data with status 0
                // fails, with the message toasted if it is non-empty, and every other case parses
                // data.
                if (data.equals("") && status == 0) {
                    if (!serviceMessage.equals("")) {
                        ToastUtils.showToast(serviceMessage);
                    }
                    return null;
                }
                Gson gson = new Gson();
                // Any key missing from data leaves the matching bean field at 0.
                WithdrawStatusBean bean = gson.fromJson(data, WithdrawStatusBean.class);
                return bean;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showToast(R.string.net_work_error);
                callBack.OnFailure();
            }

            @Override
            public void onResponse(Object response, int id) {
                if (response == null) {
                    callBack.OnFailure();
                } else {
                    callBack.OnSuccess((WithdrawStatusBean) response);
                }
            }
        });
    }
}
