package cn.ixsazo.zc.android.pay;

import android.app.Activity;

/**
 * 借用（本分支单独编译用；合并时以负责者的版本为准）：支付（答复未支付）
 */
public class MsyPay {

    public interface MsyPayCallBack {
        void callback(int status, Object data);
    }

    public MsyPay(Activity activity) {
    }

    public void payMsy(int total, int uid, int a, int b, int orderId, MsyPayCallBack callBack) {
        callBack.callback(0, null);
    }
}
