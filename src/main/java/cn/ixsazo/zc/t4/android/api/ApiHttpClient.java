/*
 * Static wrapper over one shared AsyncHttpClient. Callers pass a {mod, act} pair, which getUrl
 * turns into a URL through UriHelper, plus optional params and a response handler. Each overload
 * ends in a single client.get or client.post. If building the URL throws, the error is only logged
 * and the handler is never called. A post can carry a tag so that cancelRequest can abort it.
 */
package cn.ixsazo.zc.t4.android.api;

import android.content.Context;

import cn.ixsazo.zc.android.util.UriHelper;
import cn.ixsazo.zc.commonutils.Logger;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 访问服务器的异步请求：地址由 UriHelper 按 {mod, act} 生成
 */
public class ApiHttpClient {
	private static final String TAG = ApiHttpClient.class.getSimpleName();

	private static AsyncHttpClient client = new AsyncHttpClient() {
		/** 每个请求一个自己的 HttpContext（连接记在其中），共用的（cookie）从 httpContext 读 */
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};

	/**
	 * 结果回调
	 */
	public interface HttpResponseListener {
		/**
		 * Results are typed Object; each caller decides what it passes.
		 */
		void onSuccess(Object result);

		void onError(Object result);
	}

	public static AsyncHttpClient getHttpClient() {
		return client;
	}

	private static String getUrl(String[] modAct) throws Exception {
		// modAct needs at least two entries: index 0 is the mod and index 1 is the act.
		return UriHelper.createUriBuilderByMod(modAct[0], modAct[1], false).build().toString();
	}

	public static void get(String url, AsyncHttpResponseHandler handler) {
		client.get(url, handler);
	}

	public static void get(String[] modAct, AsyncHttpResponseHandler handler) {
		get(modAct, null, handler);
	}

	public static void get(String[] modAct, RequestParams params, AsyncHttpResponseHandler handler) {
		try {
			client.get(getUrl(modAct), params, handler);
		} catch (Exception e) {
			Logger.e(TAG, "请求失败", e);
		}
	}

	public static void get(Context context, String[] modAct, AsyncHttpResponseHandler handler) {
		get(context, modAct, null, handler);
	}

	public static void get(Context context, String[] modAct, RequestParams params, AsyncHttpResponseHandler handler) {
		try {
			client.get(context, getUrl(modAct), params, handler);
		} catch (Exception e) {
			Logger.e(TAG, "请求失败", e);
		}
	}

	public static void post(String[] modAct, AsyncHttpResponseHandler handler) {
		post(modAct, null, handler);
	}

	public static void post(String[] modAct, RequestParams params, AsyncHttpResponseHandler handler) {
		// Posts with no context and no tag.
		post(null, modAct, params, handler, null);
	}

	public static void post(String[] modAct, RequestParams params, AsyncHttpResponseHandler handler, Object tag) {
		post(null, modAct, params, handler, tag);
	}

	public static void post(Context context, String[] modAct, RequestParams params, AsyncHttpResponseHandler handler, Object tag) {
		try {
			// The tag goes on the handler before posting so that cancelRequestsByTAG can find it.
			// A null handler throws here, and the exception is caught and logged.
			handler.setTag(tag);
			client.post(context, getUrl(modAct), params, handler);
		} catch (Exception e) {
			Logger.e(TAG, "请求失败", e);
		}
	}

	/**
	 * 取消以 tag 发出的请求
	 */
	public static void cancelRequest(Object tag) {
		// true lets requests that are already running be interrupted.
		client.cancelRequestsByTAG(tag, true);
	}
}
