/*
 * Places a withdrawal of a given amount to a chosen bound account as soon as the object is
 * constructed. It posts the DES-encrypted payment code, the account_id and the money string to
 * WithdrawExt withdraw_request_new. OkHttpCallBack splits the reply into data, status and message,
 * and the result goes to the bind request's callback type.
 */
package cn.ixsazo.zc.android.withdrawal.Request;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.base.OkHttpCallBack;
import cn.ixsazo.zc.android.util.OkHttpHelper;
import cn.ixsazo.zc.util.DESUtil;
import cn.ixsazo.zc.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class WithDrawalRequest {
    public WithDrawalRequest(String payCode, String accountID, String money, final BindWithdrawAccountRequest.IWithdrawAccountCallBack mCallBack) {
        Map<String, String> params = new HashMap<>();
        try {
            // If encryption throws, the trace is printed and the request is still sent, with no
            // pay_code entry.
            params.put("pay_code", DESUtil.encrypt(payCode));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("account_id", accountID);
        params.put("money", money);


        OkHttpHelper.getInstance().post("WithdrawExt", "withdraw_request_new", null, params, new OkHttpCallBack() {

            @Override
            public Object parseData(String data, int status, String serviceMessage) {

                // Failure is only empty data together with status 0. For example, data "", status
                // 0 and message "x" toasts x and returns null, while data "", status 1 and message
                // "ok" returns "ok".
                if (data.equals("") && status == 0) {
                    if (!serviceMessage.equals("")) {
                        ToastUtils.showToast(serviceMessage);
                    }
                    return null;
                }
                return serviceMessage;

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showToast(R.string.net_work_error);
                mCallBack.OnFailure();
            }

            @Override
            public void onResponse(Object response, int id) {
                // A null result means parseData found a failure; otherwise the server message is
                // toasted before OnSuccess runs.
                if (response == null) {
                    mCallBack.OnFailure();
                } else {
                    ToastUtils.showToast((String) response);
                    mCallBack.OnSuccess();
                }
            }
        });
    }
}
