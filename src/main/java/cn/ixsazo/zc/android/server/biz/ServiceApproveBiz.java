/*
 * Adds or removes a like on a service feed. changeApprove chooses the action from the current
 * status, sends a GET with feed_id through ApiHttpClient, and reports through OnApproveCallBack
 * according to the "status" field of the JSON reply.
 */
package cn.ixsazo.zc.android.server.biz;

import cn.ixsazo.zc.android.server.api.ServiceApi;
import cn.ixsazo.zc.commonutils.Logger;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点赞取消点赞接口
 */
public class ServiceApproveBiz {

	private static final String TAG = ServiceApproveBiz.class.getSimpleName();

	public interface OnApproveCallBack {
		void successCallBack();

		void failedCallBack();
	}

	public void changeApprove(int serviceId, int approveStatus, final OnApproveCallBack callBack) {
		// A zero id sends no request and calls neither callback method.
		if (serviceId == 0) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("feed_id", serviceId);

		String[] mod_act;
		// Status 1 counts as already liked, so the like is removed; any other value, such as 0 or
		// 2, adds one.
		if (approveStatus == 1) {
			mod_act = new String[] { ServiceApi.MOD_NAME, ServiceApi.approve.DEL_DIG };
		} else {
			mod_act = new String[] { ServiceApi.MOD_NAME, ServiceApi.approve.ADD_DIGG };
		}

		ApiHttpClient.get(mod_act, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				Logger.httpE(TAG, i, headers, s, throwable);
				// callBack is used without a null check, so it must not be null.
				callBack.failedCallBack();
			}

			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				Logger.httpD(TAG, i, headers, s, null);
				try {
					JSONObject jsonObject = new JSONObject(s);
					// Success needs "status" equal to 1; a missing key throws JSONException and
					// ends in the failure callback below.
					if (jsonObject.getInt("status") == 1) {
						callBack.successCallBack();
					} else {
						callBack.failedCallBack();
					}
				} catch (JSONException e) {
					Logger.e(TAG, "change approve status failed, json convert failed: " + s, e);
					callBack.failedCallBack();
				}
			}
		});
	}
}
