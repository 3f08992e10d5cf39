/*
 * Receives payment results from the WeChat open SDK. onCreate and onNewIntent hand the launching
 * intent to the API object, which calls back onResp. The response code picks a toast, and on
 * success the activity also broadcasts SUCC_ACTION before closing.
 */
package cn.ixsazo.zc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.ixsazo.zc.commonutils.Logger;
import cn.ixsazo.zc.util.ToastUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = WXPayEntryActivity.class.getSimpleName();

	public static String SUCC_ACTION = "cn.ixsazo.zc.wxpay.success";

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (null == api) {
			initWXEnv();
		}

		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that the getIntent call below reads this new result, not
		// the one the activity was created with.
		setIntent(intent);

		if (null == api) {
			initWXEnv();
		}

		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
	}

	@Override
	public void onResp(BaseResp baseResp) {
		int errCode = baseResp.errCode;
		Logger.i(TAG, "onPayFinish, errCode = " + errCode);

		// In the SDK, 0 is success, -1 a general error and -2 user cancellation; any other code
		// shows no toast and leaves the activity open.
		if (errCode == 0) {
			ToastUtils.showToast("支付成功");
			Intent intent = new Intent(SUCC_ACTION);
			this.sendBroadcast(intent);
			this.finish();
		} else if (errCode == -1) {
			ToastUtils.showToast("支付失败");
			this.finish();
		} else if (errCode == -2) {
			ToastUtils.showToast("取消支付");
			this.finish();
		}
	}

	private void initWXEnv() {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
	}
}
