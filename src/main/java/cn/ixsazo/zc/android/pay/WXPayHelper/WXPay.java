/*
 * Builds a WeChat Pay request from the order fields in a JSONObject and hands it to the installed
 * WeChat client through the open SDK. The flow stops with a toast, and sends nothing, when the
 * context is null, when the WeChat client's supported API level is below the threshold, or when
 * any of the seven JSON fields is missing.
 */
package cn.ixsazo.zc.android.pay.WXPayHelper;

import android.content.Context;

import cn.ixsazo.zc.commonutils.Logger;
import cn.ixsazo.zc.util.ToastUtils;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPay {
	private static final String TAG = WXPay.class.getSimpleName();

	public void pay(Context context, JSONObject jo) {
		if (null == context) {
			ToastUtils.showToast(context, "支付失败,请尝试其他方式");
			return;
		}
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), null);
		// 将该app注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");

		// 微信客户端支持支付的最低API版本
		if (api.getWXAppSupportAPI() < 570425345) {
			ToastUtils.showToast(context, "支付失败,当前微信版本不支持支付");
			return;
		}

		PayReq request = new PayReq();
		try {
			// Each getString throws JSONException if its key is absent, so one missing field skips
			// sendReq and lands in the catch below.
			request.appId = jo.getString("appid");
			request.partnerId = jo.getString("partnerid");
			request.prepayId = jo.getString("prepayid");
			request.nonceStr = jo.getString("noncestr");
			request.timeStamp = jo.getString("timestamp");
			request.packageValue = jo.getString("package");
			request.sign = jo.getString("sign");
			// 调起微信支付
			api.sendReq(request);
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.e(TAG, "数据解析异常" + (e != null ? ", " + e.getMessage() : ""));
			ToastUtils.showToast(context, "支付失败,请尝试其他方式");
		}
	}

}
