/*
 * Server calls grouped into nested classes, each holding its {mod, act} pairs and the methods that
 * use them. Two transports are mixed. Synchronous OkHttp calls, made through OkHttpHelper or a
 * fresh OkHttpClient, block the caller and turn failures into ApiException. Asynchronous
 * ApiHttpClient calls hand the reply to a handler or listener that the caller supplies. The
 * synchronous methods return raw text, a parsed status or parsed models, while most asynchronous
 * ones pass the handler straight through.
 */
package cn.ixsazo.zc.api;

import android.graphics.Bitmap;

import cn.ixsazo.zc.android.server.api.ServiceApi;
import cn.ixsazo.zc.android.util.OkHttpHelper;
import cn.ixsazo.zc.android.util.UriHelper;
import cn.ixsazo.zc.commonutils.ImageUtils;
import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.exception.ApiException;
import cn.ixsazo.zc.t4.exception.DataInvalidException;
import cn.ixsazo.zc.t4.exception.VerifyErrorException;
import cn.ixsazo.zc.t4.model.ListData;
import cn.ixsazo.zc.t4.model.ModelUser;
import cn.ixsazo.zc.t4.model.ModelUserTagandVerify;
import cn.ixsazo.zc.t4.model.ModelWeibo;
import cn.ixsazo.zc.t4.model.SociaxItem;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 服务器接口：每个内部类是一组接口，{mod, act} 写在各自的常量里
 */
public class Api {
	/** 上传创客认证的资料图片 */
	public static final String[] UPLOAD_VERIFY_PHOTO = { "UserExt", "upload_verify_photo" };

	/**
	 * 上传一张认证资料图片（同步，不能在主线程调用）：图片压缩后以 file 的文件名作为表单字段 file 上传
	 *
	 * @return 服务器的回复 {status, list:[附件 id]}
	 * @throws ApiException 请求失败
	 */
	public Object uploadVerifyPhoto(Bitmap bitmap, File file) throws ApiException {
		try {
			String url = UriHelper.createUriBuilderByMod(UPLOAD_VERIFY_PHOTO[0], UPLOAD_VERIFY_PHOTO[1], false)
					.build().toString();
			// The bitmap is recompressed to JPEG at no more than DEFAULT_MAX_SIZE_KB and read
			// fully into memory, because the multipart part is built from a byte array. The file
			// argument supplies only the upload's file name.
			byte[] jpeg = readAll(ImageUtils.compressImageToInputStream(bitmap, ImageUtils.DEFAULT_MAX_SIZE_KB));
			RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
					.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), jpeg))
					.build();
			Response response = new OkHttpClient().newCall(new Request.Builder().url(url).post(body).build()).execute();
			// The body is read as a string before closing, and the finally releases the connection
			// even if reading throws.
			try {
				return response.body().string();
			} finally {
				response.close();
			}
		} catch (Exception e) {
			// Compression, I/O and reading errors are all wrapped in one ApiException that keeps
			// the cause. An HTTP error status does not throw here; its body is returned like any
			// other reply.
			throw new ApiException("上传认证图片失败", e);
		}
	}

	/**
	 * Copies the stream into memory in 8 KB chunks until read returns -1, then closes it. For
	 * example, a 20,000-byte stream takes reads of 8192, 8192 and 3616 bytes.
	 */
	private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/**
	 * 用户
	 */
	public static class Users {
		/** 用户资料 */
		public static final String[] SHOW = { "User", "show" };
		/** 认证可选的服务类型（分组的标签） */
		public static final String[] GET_SERVICE_TAG_LIST = { "UserExt", "get_verify_category" };

		/**
		 * 取认证可选的服务类型（同步，不能在主线程调用）：每组一个 ModelUserTagandVerify
		 *
		 * @throws ApiException 请求失败或回复不是分组数组
		 */
		public ListData<SociaxItem> getServiceTagList() throws ApiException {
			try {
				Response response = OkHttpHelper.getInstance().get(GET_SERVICE_TAG_LIST[0], GET_SERVICE_TAG_LIST[1],
						this, new HashMap<String, String>());
				if (response == null) {
					throw new ApiException("无法取得服务类型");
				}
				// The reply must be a top-level JSON array, and Gson turns each element into one
				// ModelUserTagandVerify, kept in array order. An empty array gives an empty list,
				// while a reply that is an object makes this constructor throw, which becomes
				// ApiException.
				JSONArray groups = new JSONArray(response.body().string());
				ListData<SociaxItem> list = new ListData<SociaxItem>();
				Gson gson = new Gson();
				for (int i = 0; i < groups.length(); i++) {
					list.add(gson.fromJson(groups.getJSONObject(i).toString(), ModelUserTagandVerify.class));
				}
				return list;
			} catch (ApiException e) {
				throw e;
			} catch (Exception e) {
				throw new ApiException("无法取得服务类型", e);
			}
		}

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
			// Both checks run before any request is sent, so a missing login or user fails at once
			// by exception rather than through the listener.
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
						// A reply counts as a user only when it has uid. Any other object, such as
						// {status:0, msg}, goes to onError with its msg, or with an empty string
						// when msg is absent.
						if (!json.has("uid")) {
							listener.onError(json.optString("msg"));
							return;
						}
						ListData<SociaxItem> list = new ListData<SociaxItem>();
						list.add(new Gson().fromJson(responseString, ModelUser.class));
						listener.onSuccess(list);
					} catch (Exception e) {
						// Malformed JSON, a Gson mapping error, or an exception thrown by
						// listener.onSuccess itself all arrive here and are reported with one
						// fixed message.
						listener.onError("用户数据解析失败");
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					// Transport and HTTP failures pass the raw reply text through unchanged.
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

		/** 提交认证 */
		public static final String[] COMMIT_AUTH = { "UserExt", "commit_verify" };
		/** 注销认证 */
		public static final String[] DEL_AUTH = { "UserExt", "del_verify" };

		/**
		 * 提交登录用户的认证资料（params 见 ActivityCreateMarker），回复 {status, msg}
		 */
		public void commitAuth(RequestParams params, AsyncHttpResponseHandler handler) {
			ApiHttpClient.post(COMMIT_AUTH, params, handler);
		}

		/**
		 * 注销登录用户的认证，回复 {status, msg}
		 */
		public void delAuth(AsyncHttpResponseHandler handler) {
			ApiHttpClient.post(DEL_AUTH, handler);
		}
	}

	/**
	 * 服务（微博）的赞
	 */
	public static class Statuses {
		/**
		 * 赞 feed_id 这个服务（同步，不能在主线程调用）
		 *
		 * @return 服务器回复的 status：1 成功，其余为失败
		 * @throws ApiException 请求没有回复或回复读不出
		 */
		public int addDig(int feed_id) throws ApiException {
			return digg(ServiceApi.approve.ADD_DIGG, feed_id);
		}

		/**
		 * 取消对 feed_id 的赞（同步，不能在主线程调用）
		 *
		 * @return 服务器回复的 status：1 成功，其余为失败
		 * @throws ApiException 请求没有回复或回复读不出
		 */
		public int delDigg(int feed_id) throws ApiException {
			return digg(ServiceApi.approve.DEL_DIG, feed_id);
		}

		/**
		 * Shared by addDig and delDigg: sends feed_id as a GET parameter under ServiceApi.MOD_NAME
		 * with the given act, then reads the int status from the JSON reply. A reply that is not
		 * JSON, or has no int status, throws inside the try and becomes ApiException. Once a
		 * response exists, it is closed on every path.
		 */
		private int digg(String act, int feed_id) throws ApiException {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("feed_id", String.valueOf(feed_id));
			Response response = OkHttpHelper.getInstance().get(ServiceApi.MOD_NAME, act, this, params);
			if (response == null) {
				throw new ApiException("操作失败");
			}
			try {
				return new JSONObject(response.body().string()).getInt("status");
			} catch (Exception e) {
				throw new ApiException("操作失败", e);
			} finally {
				response.close();
			}
		}
	}

	/**
	 * 旧版发布服务界面用的服务接口
	 */
	public static class StatusesApi {
		/** 旧版发布（WeiboExt/service_publish）：图片以 file[i] 随表单上传 */
		public static final String[] SERVICE_PUBLISH = { ServiceApi.MOD_EXT_NAME, "service_publish" };

		/**
		 * 取服务详情（WeiboExt/weibo_detail，同步，不能在主线程调用）；已不在架上的服务取不到
		 */
		public ModelWeibo getWeiboById(int feed_id) throws ApiException {
			return getWeiboById(feed_id, false);
		}

		/**
		 * 取服务详情；isShowDel 为 true 时已不在架上的服务也取
		 */
		public ModelWeibo getWeiboById(int feed_id, boolean isShowDel) throws ApiException {
			// Posts to MOD_EXT_NAME with only feed_id. isShowDel is not sent to the server; it
			// goes to the ModelWeibo constructor together with the parsed reply.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("feed_id", String.valueOf(feed_id));
			Response response = OkHttpHelper.getInstance().post(ServiceApi.MOD_EXT_NAME, ServiceApi.Detail.WEIBO_DETAIL, this, params);
			if (response == null) {
				throw new ApiException("获取服务失败");
			}
			try {
				return new ModelWeibo(new JSONObject(response.body().string()), isShowDel);
			} catch (Exception e) {
				throw new ApiException("获取服务失败", e);
			} finally {
				response.close();
			}
		}

		/**
		 * 发布服务（旧版）
		 */
		public void uploadService(RequestParams params, AsyncHttpResponseHandler handler) {
			ApiHttpClient.post(SERVICE_PUBLISH, params, handler);
		}
	}
}
