package cn.ixsazo.zc.api;

import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.exception.ApiException;
import cn.ixsazo.zc.t4.exception.DataInvalidException;
import cn.ixsazo.zc.t4.exception.VerifyErrorException;
import cn.ixsazo.zc.t4.model.ListData;
import cn.ixsazo.zc.t4.model.ModelUser;
import cn.ixsazo.zc.t4.model.SociaxItem;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 服务器接口：每个内部类是一组接口，{mod, act} 写在各自的常量里
 */
public class Api {

	/**
	 * 用户
	 */
	public static class Users {
		/** 用户资料 */
		public static final String[] SHOW = { "User", "show" };

		/**
		 * 取 user 的资料（参数 uid）。成功时 listener.onSuccess 收到只含一个 ModelUser 的
		 * ListData，失败时 listener.onError 收到提示文字
		 *
		 * @throws VerifyErrorException 没有登录用户，请求带不上 oauth_token
		 * @throws DataInvalidException user 为空
		 * @throws ApiException 请求无法发出
		 */
		public void show(ModelUser user, final ApiHttpClient.HttpResponseListener listener)
				throws ApiException, DataInvalidException, VerifyErrorException {
			if (Quareto.getMy() == null) {
				throw new VerifyErrorException("未登录");
			}
			if (user == null) {
				throw new DataInvalidException("用户为空");
			}
			RequestParams params = new RequestParams();
			params.put("uid", user.getUid());
			ApiHttpClient.get(SHOW, params, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					try {
						// 成功时是用户对象，失败时是 {status:0, msg}
						JSONObject json = new JSONObject(responseString);
						if (!json.has("uid")) {
							listener.onError(json.optString("msg"));
							return;
						}
						ListData<SociaxItem> list = new ListData<SociaxItem>();
						list.add(new Gson().fromJson(responseString, ModelUser.class));
						listener.onSuccess(list);
					} catch (Exception e) {
						listener.onError("用户数据解析失败");
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					listener.onError(responseString);
				}
			});
		}
	}

	/**
	 * 钱包
	 */
	public static class MyMoney {
		/** 钱包余额 */
		public static final String[] GET_MONEY = { "WithdrawExt", "get_money" };

		/**
		 * 取登录用户的余额，回复 {status, money（分）}
		 */
		public void getMoney(AsyncHttpResponseHandler handler) {
			ApiHttpClient.get(GET_MONEY, handler);
		}
	}

	/**
	 * 创客认证
	 */
	public static class Info {
		/** 认证信息 */
		public static final String[] GET_VERIFY_INFO = { "UserExt", "get_verify_info" };

		/**
		 * 取登录用户的认证信息：VerifyInfoEntity 的 JSON，没有认证记录时为 "null"
		 */
		public void getVerifyInfo(AsyncHttpResponseHandler handler) {
			ApiHttpClient.get(GET_VERIFY_INFO, handler);
		}
	}
}
