/*
 * Switches a service between favorited and not favorited. chanegeFavorate chooses the action from
 * the current state, sends a GET with feed_id through ApiHttpClient, and passes either the JSON
 * reply or a short error message to OnChangeCollectionStateCallback.
 */
package cn.ixsazo.zc.android.server.biz;

import cn.ixsazo.zc.android.server.api.ServiceApi;
import cn.ixsazo.zc.commonutils.Logger;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.UnknownHostException;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

/**
 * 服务收藏状态改变Business
 */
public class ServiceCollectionStatusBusiness {
	private static final String TAG = ServiceCollectionStatusBusiness.class.getSimpleName();

	public interface OnChangeCollectionStateCallback {
		void successCallBack(JSONObject response);
		void failedCallBack(String errorMessage);
	}

	/**
	 *
	 *
	 * @param serviceId 服务Id
	 * @param doesFavorateNow   当前状态是否是收藏
	 */
	public void chanegeFavorate(int serviceId, boolean doesFavorateNow, final OnChangeCollectionStateCallback callback) {
		// A zero id sends no request and calls no callback.
		if (serviceId == 0)
			return;
		RequestParams params = new RequestParams();
		params.put("feed_id", serviceId);
		String[] mod_act;

		// true means the service is favorited now, so the unfavorite action is sent; false sends
		// favorite.
		if (doesFavorateNow) {
			mod_act = new String[]{ServiceApi.MOD_EXT_NAME, ServiceApi.Collection.UNFAVORITE};
		} else {
			mod_act = new String[]{ServiceApi.MOD_NAME, ServiceApi.Collection.FAVORITE};
		}

		ApiHttpClient.get(mod_act, params,
				new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode,
								  Header[] headers,
								  Throwable throwable,
								  JSONObject errorResponse) {
				// String.valueOf turns a null errorResponse into the text "null" rather than
				// throwing.
				Logger.httpE(TAG, statusCode, headers, String.valueOf(errorResponse), throwable);

				if (callback != null) {
					// Only a connect timeout or an unknown host reaches failedCallBack; any other
					// failure is logged and the callback hears nothing.
					if (throwable instanceof ConnectTimeoutException) {
						callback.failedCallBack("网络连接超时...");
					} else if (throwable instanceof UnknownHostException) {
						callback.failedCallBack("服务器连接失败");
					}
				}

				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Logger.httpD(TAG, statusCode, headers, response.toString(), null);

				if (callback != null) {
					// Any JSON object reply counts as success; the body is handed over unchecked,
					// so the caller must read its own status fields.
					callback.successCallBack(response);
				}
			}

				});
	}
}
