/*
 * Requests one page of evaluations for a feed with a GET carrying feed_id, count and page, and
 * passes the raw status, headers and body text to OnEvluationDataCallback; parsing is left to the
 * caller.
 */
package cn.ixsazo.zc.android.server.biz;

import cn.ixsazo.zc.android.server.api.ServiceApi;
import cn.ixsazo.zc.commonutils.Logger;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 获取评价列表
 */
public class ServiceEvluationBusiness {


	private static final String TAG = ServiceEvluationBusiness.class.getSimpleName();

	public interface OnEvluationDataCallback {
		void successCallBack(int i, Header[] headers, String s);

		void failedCallBack(int i, Header[] headers, String s,
							Throwable throwable);
	}

	/**
	 *
	 *
	 * @param feed_id   获取数据根据的ID
	 * @param num  页面大小
	 * @param page      页数
	 * @param callback  回调
	 */
	public void getEvluationData(int feed_id, int num, int page, final OnEvluationDataCallback callback) {
		RequestParams params = new RequestParams();
		params.put("feed_id", feed_id);
		// num goes out as "count"; for example, num 10 and page 2 send count=10 and page=2, with
		// no range check on either.
		params.put("count", num);
		params.put("page", page);

		ApiHttpClient.get(
				new String[]{ServiceApi.MOD_EXT_NAME, ServiceApi.Evaluate.SERVICE_COMMENT_LIST}
				, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int i, Header[] headers, String s,
								  Throwable throwable) {
				Logger.httpE(TAG, i, headers, s, throwable);

				// callback is used without a null check, so it must not be null.
				callback.failedCallBack(i, headers, s, throwable);
			}

			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				// The body is logged first and then forwarded unchanged.
				Logger.httpD(TAG, i, headers, s, null);

				callback.successCallBack(i, headers, s);
			}
		});
	}
}
