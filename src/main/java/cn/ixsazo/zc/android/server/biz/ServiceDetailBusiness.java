/*
 * Loads one service's detail page data. getServicerData sends a GET for weibo_detail with feed_id,
 * builds a ModelWeibo from the JSON reply, and fans it out to OnServiceDataCallback as content,
 * then comments, then digg users; a network or parse failure gives one error message instead.
 */
package cn.ixsazo.zc.android.server.biz;

import cn.ixsazo.zc.android.server.api.ServiceApi;
import cn.ixsazo.zc.commonutils.Logger;
import cn.ixsazo.zc.modle.Comment;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.model.ListData;
import cn.ixsazo.zc.t4.model.ModelUser;
import cn.ixsazo.zc.t4.model.ModelWeibo;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 服务详情
 */
public class ServiceDetailBusiness {
	private static final String TAG = ServiceDetailBusiness.class.getSimpleName();

	public interface OnServiceDataCallback {
		void weiboContentCallBack(ModelWeibo weibo);
		void diggUsersCallBack(ListData<ModelUser> diggUsers);
		void weiboCommentsCallBack(ListData<Comment> weiboComments);
		void errorDataCallBack(String errorMessage);
	}

	/**
	 * 获取服务详情页面数据
	 *
	 * @param ServiceId
	 * @param callback
	 */
	public void getServicerData(int ServiceId, final boolean isShowDel,
								final OnServiceDataCallback callback) {
		RequestParams params = new RequestParams();
		params.put("feed_id", ServiceId);

		ApiHttpClient.get(
				new String[]{ServiceApi.MOD_EXT_NAME, ServiceApi.Detail.WEIBO_DETAIL},
				params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int i, Header[] headers, String s,
								  Throwable throwable) {
				Logger.httpE(TAG, i, headers, s, throwable);

				// Network failure and parse failure send the same message, so the callback cannot
				// tell them apart; callback must not be null.
				callback.errorDataCallBack("请求网络数据失败");
			}

			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				ModelWeibo weibo = null;
				try {
					// isShowDel true selects the two-argument constructor, false the one-argument
					// one.
					if (isShowDel) {
						weibo = new ModelWeibo(new JSONObject(s), isShowDel);
					} else {
						weibo = new ModelWeibo(new JSONObject(s));
					}
				} catch (Exception e) {
					Logger.e(TAG, "json解析失败", e);
				}

				if (weibo != null) {
					// All three calls come in this fixed order within one reply.
					callback.weiboContentCallBack(weibo);
					callback.weiboCommentsCallBack(weibo.getComments());
					callback.diggUsersCallBack(weibo.getDiggUsers());
				}else {
					callback.errorDataCallBack("请求网络数据失败");
				}
			}
				});
	}
}
