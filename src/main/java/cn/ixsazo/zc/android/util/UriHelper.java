/*
 * Builds server URLs from a scheme, host and path read from the site_url string-array resource,
 * plus query parameters for the token, its secret, the app version, mod and act. init fills the
 * static host array, token pair and version; the no-context builders call init themselves when the
 * host array is missing. appendParams adds arbitrary query parameters to an existing URL.
 */
package cn.ixsazo.zc.android.util;

import android.content.Context;
import android.net.Uri;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.commonutils.ApplicationUtils;
import cn.ixsazo.zc.commonutils.Logger;
import cn.ixsazo.zc.commonutils.StackTraceUtils;
import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.t4.model.ModelUser;
import cn.ixsazo.zc.util.StringUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UriHelper {
	private final static String TAG = UriHelper.class.getSimpleName();

	private static final String HTTP = "http";
	private static final String OAUTH_TOKEN = "oauth_token";
	private static final String OAUTH_TOKEN_SECRET = "oauth_token_secret";
	private static final String APP_VERSION = "app_version";
	private static final String MOD = "mod";
	private static final String ACT = "act";

	/**
	 * Filled by init; index 0 is the host authority, 1 the first path segment, 3 the scheme for
	 * https URLs.
	 */
	private static String[] configHost;

	private static String VERSION = "";

	/**
	 * Cached token and secret token pair, reused across calls until it is found null, not a pair,
	 * or, in the no-context builder, holding an empty element.
	 */
	public static String[] token;

	public static Uri.Builder createBaseUrl(Context ctx) throws Exception {
		StackTraceUtils.checkContext(ctx);
		// This local array shadows the static field, so this overload reads the resource on every
		// call and leaves the shared state untouched.
		final String[] configHost = ctx.getResources().getStringArray(
				R.array.site_url);
		Uri.Builder uri = new Uri.Builder();
		uri.scheme(HTTP);
		uri.authority(configHost[0]);
		uri.appendPath(configHost[1]);
		return uri;
	}

	public static Uri.Builder createBaseUrl() throws Exception {
		if (configHost == null || configHost.length < 2) {
			Logger.w(TAG, "url信息为空,可能未对urlhelper执行初始化或者初始化的上下文无效");
			UriHelper.init(Quareto.getContext(), Quareto.getMy());
		}
		Uri.Builder uri = new Uri.Builder();
		uri.scheme(HTTP);
		uri.authority(configHost[0]);
		uri.appendPath(configHost[1]);
		return uri;
	}

	public static Uri.Builder createHttpsBaseUrl() throws Exception {
		if (configHost == null || configHost.length < 2) {
			Logger.w(TAG, "url信息为空,可能未对urlhelper执行初始化或者初始化的上下文无效");
			UriHelper.init(Quareto.getContext(), Quareto.getMy());
		}
		Uri.Builder uri = new Uri.Builder();
		// The site_url array needs a fourth entry for this method.
		uri.scheme(configHost[3]);
		uri.authority(configHost[0]);
		uri.appendPath(configHost[1]);
		return uri;
	}

	public static Uri.Builder createUriBuilderByMod(Context ctx, String mod,
			String act) throws Exception {
		Uri.Builder builder = createBaseUrl(ctx);
		if (token == null || token.length != 2) {
			token = new String[] { Quareto.getMy().getToken(),
					Quareto.getMy().getSecretToken() };
		}

		builder.appendQueryParameter(OAUTH_TOKEN, token[0]);
		builder.appendQueryParameter(OAUTH_TOKEN_SECRET, token[1]);
		builder.appendQueryParameter(APP_VERSION, VERSION);
		builder.appendQueryParameter(MOD, mod);
		builder.appendQueryParameter(ACT, act);
		return builder;
	}

	public static Uri.Builder createUriBuilderByMod(String mod,
			String act, boolean isHttps) throws Exception {
		Uri.Builder builder;
		if (isHttps) {
			builder = createHttpsBaseUrl();
		}else {
			builder = createBaseUrl();
		}
		// Also refreshes when either element is empty. With no current user the pair becomes two
		// nulls, which count as empty, so the next call tries Quareto.getMy() again.
		if (token == null || token.length != 2 || StringUtil.isEmpty(token[0]) || StringUtil.isEmpty(token[1])) {
			if (Quareto.getMy() != null) {
				token = new String[] { Quareto.getMy().getToken(),
						Quareto.getMy().getSecretToken() };
			}else {
				token = new String[] { null, null };
			}
		}
		builder.appendQueryParameter(OAUTH_TOKEN, token[0]);
		builder.appendQueryParameter(OAUTH_TOKEN_SECRET, token[1]);
		builder.appendQueryParameter(APP_VERSION, VERSION);
		builder.appendQueryParameter(MOD, mod);
		builder.appendQueryParameter(ACT, act);
		return builder;
	}

	public static String appendParams(String url, Map<String, String> params) {
		String result = url;
		if (result != null && params != null && !params.isEmpty()) {
			Uri.Builder builder = Uri.parse(url).buildUpon();
			Set<String> keys = params.keySet();
			Iterator<String> iter = keys.iterator();
			String key;
			while (iter.hasNext()) {
				key = iter.next();
				builder.appendQueryParameter(key, params.get(key));
			}
			result = builder.build().toString();
		}
		return result;
	}

	public static void init(Quareto ctx, ModelUser user) throws Exception {
		StackTraceUtils.checkContext(ctx);
		configHost = ctx.getResources().getStringArray(R.array.site_url);
		if (user != null) {
			token = new String[] { user.getToken(), user.getSecretToken() };
		} else {
			// Clearing token makes the next URL build fetch it from Quareto.getMy().
			token = null;
		}
		VERSION = ApplicationUtils.getVersion(ctx);
	}

}
