/*
 * Replaces MsyPay.payMsy under Robolectric so a payment completes at once, in the same call,
 * against the test backend held in server.
 */
package cn.ixsazo.zc.android.pay;

import backend.BackendServer;
import backend.OrderTestAccess;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * 仅测试用的影子：让支付替身回答“已支付”。先在后端替身里把订单记为已付，再回答 1。
 * 用法：@Config(shadows = PaidMsyPay.class, instrumentedPackages = "cn.ixsazo.zc.android.pay")，并设 server。
 */
@Implements(MsyPay.class)
public class PaidMsyPay {
	/**
	 * Static because Robolectric creates the shadow instance itself, so tests set it here rather
	 * than inject it.
	 */
	public static BackendServer server;

	@Implementation
	protected void payMsy(int total, int uid, int type, int source, int order_id, MsyPay.MsyPayCallBack callBack) {
		OrderTestAccess.pay(server, order_id, total);
		// The order is paid even when no callback is given; only the notification is skipped.
		if (callBack != null) {
			callBack.callback(MsyPay.PAY_SUCCESS, null);
		}
	}
}
