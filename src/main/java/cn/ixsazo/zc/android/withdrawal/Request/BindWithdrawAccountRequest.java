/*
 * Sends requests that bind a new withdrawal account, either an account_type 1 account or an
 * account_type 3 bank card account that also carries bank details. Each method builds a form map
 * and posts it through OkHttpHelper to the WithdrawExt add_withdraw_acount action. The reply body
 * is parsed with Gson into WithDrawAcount, and the outcome goes to the callback given at
 * construction. Status 1 counts as success; any other status, or a network error, reaches
 * OnFailure with a toast.
 */
package cn.ixsazo.zc.android.withdrawal.Request;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.util.OkHttpHelper;
import cn.ixsazo.zc.android.withdrawal.Bean.WithDrawAcount;
import cn.ixsazo.zc.util.ToastUtils;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.Callback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class BindWithdrawAccountRequest {

    /**
     * The bind, update and withdrawal requests all report through this interface; neither method
     * carries data, and the server message is only shown as a toast.
     */
    public interface IWithdrawAccountCallBack {
        void OnSuccess();

        void OnFailure();
    }

    /**
     * Set once in the constructor and used by every callback of both methods, so one instance
     * reports all its requests to the same listener.
     */
    private IWithdrawAccountCallBack mCallBack;

    public BindWithdrawAccountRequest(IWithdrawAccountCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * 绑定提现账户(支付宝)
     */
    public void BindWithdrawAcountAlipy(String accountName, String accountNumber, String check_code) {
        // The value 1 for account_type selects this account kind, and only these four fields are
        // sent, with no bank details.
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("account_type", "1");
        requestParams.put("account_name", accountName);
        requestParams.put("account_number", accountNumber);
        requestParams.put("check_code", check_code); //验证码code
        // The call is asynchronous: this method returns at once, and the outcome arrives later
        // through the callbacks below.
        OkHttpHelper.getInstance().post("WithdrawExt", "add_withdraw_acount", null, requestParams, new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                // Whatever this returns is the object onResponse later receives, so the cast there
                // relies on it being a WithDrawAcount.
                String result = response.body().string();
                Gson gson = new Gson();
                WithDrawAcount withDrawAcount = gson.fromJson(result, WithDrawAcount.class);
                return withDrawAcount;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showToast(R.string.net_work_error);
                mCallBack.OnFailure();
            }

            @Override
            public void onResponse(Object response, int id) {
                WithDrawAcount withDrawAcount = (WithDrawAcount) response;
                // Only status 1 is success; for example, status 0 calls OnFailure first and then
                // toasts the server's msg text.
                if (withDrawAcount.getStatus() == 1) {
                    mCallBack.OnSuccess();
                } else {
                    mCallBack.OnFailure();
                    ToastUtils.showToast(withDrawAcount.getMsg());
                }
            }
        });
    }

    /**
     * 绑定提现账户(银联)
     * ?ctl=WithdrawExt&act=add_withdraw_acount
     * bank（银行名称）
     * opening_city（开户城市）
     * opening_bank（支行名称）
     */
    public void BindWithdrawAcountUnion(String accountName, String accountNumber, String bankName, String openCity, String bangBranch, String check_code) {
        Map<String, String> requestParams = new HashMap<>();
        // account_type 3 marks a bank card account, and card_type is always sent as 1, alongside
        // the bank, city and branch fields.
        requestParams.put("account_type", "3");
        requestParams.put("account_name", accountName);
        requestParams.put("account_number", accountNumber);
        requestParams.put("card_type", "1");
        requestParams.put("bank", bankName);
        requestParams.put("opening_city", openCity);
        requestParams.put("opening_bank", bangBranch);
        requestParams.put("check_code", check_code); //验证码code
        OkHttpHelper.getInstance().post("WithdrawExt", "add_withdraw_acount", null, requestParams, new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                String result = response.body().string();
                Gson gson = new Gson();
                WithDrawAcount withDrawAcount = gson.fromJson(result, WithDrawAcount.class);
                return withDrawAcount;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showToast(R.string.net_work_error);
                mCallBack.OnFailure();
            }

            @Override
            public void onResponse(Object response, int id) {
                WithDrawAcount withDrawAcount = (WithDrawAcount) response;
                if (withDrawAcount.getStatus() == 1) {
                    mCallBack.OnSuccess();
                } else {
                    mCallBack.OnFailure();
                    ToastUtils.showToast(withDrawAcount.getMsg());
                }
            }
        });
    }
}
