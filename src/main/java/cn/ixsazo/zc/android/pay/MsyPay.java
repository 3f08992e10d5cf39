package cn.ixsazo.zc.android.pay;

import android.app.Activity;

/**
 * 替身（stand-in）：订单支付。真实的支付（余额、支付宝、微信）在此无法进行，
 * payMsy 总是回答未支付（status 0），不放行任何支付。
 */
public class MsyPay {
    /** 已支付 */
    public static final int PAY_SUCCESS = 1;
    /** 未支付 */
    public static final int PAY_UNPAID = 0;

    private Activity activity;

    public MsyPay(Activity activity) {
        this.activity = activity;
    }

    /**
     * 支付订单
     *
     * @param total    金额，单位分
     * @param uid      收款人
     * @param type     支付类别
     * @param source   来源
     * @param order_id 订单id
     * @param callBack 支付结果，status 1 为已支付
     */
    public void payMsy(int total, int uid, int type, int source, int order_id, MsyPayCallBack callBack) {
        if (callBack != null) {
            callBack.callback(PAY_UNPAID, null);
        }
    }

    public interface MsyPayCallBack {
        void callback(int status, Object object);
    }
}
