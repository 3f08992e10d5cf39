/*
 * Shared helpers for the service-screen tests, built around a local BackendServer. startServer
 * binds the server. signIn saves one of its seeded users through Quareto.setMy. waitUntil pumps
 * the Robolectric main looper until a condition holds. call and request query the server over HTTP
 * as a given user. signIn and request both read the user record from server.getUser, so the server
 * must be running and must know the uid.
 */
package cn.ixsazo.zc.android.server.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import backend.BackendServer;
import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.t4.model.ModelUser;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * 服务详情与我的服务测试共用：启动后端替身、以种子用户登录、等回复、查后端替身的记录
 */
public final class ServiceTestSupport {
	private ServiceTestSupport() {
	}

	/** 在 80 端口启动后端替身；端口被别的测试占着时等一会再试 */
	public static BackendServer startServer() throws Exception {
		// Up to 151 bind attempts are made, with 150 two-second pauses, so a busy port 80 is
		// waited on for about five minutes before the last BindException is rethrown. Other
		// exceptions propagate at once.
		for (int i = 0;; i++) {
			try {
				BackendServer server = new BackendServer(80);
				server.start();
				return server;
			} catch (java.net.BindException e) {
				if (i >= 150)
					throw e;
				Thread.sleep(2000);
			}
		}
	}

	/** 像缺失的登录界面那样存下种子用户 */
	static void signIn(BackendServer server, int uid) {
		JsonObject u = server.getUser(uid);
		Quareto.setMy(new ModelUser(u.get("uid").getAsInt(), u.get("uname").getAsString(),
				u.get("oauth_token").getAsString(), u.get("oauth_token_secret").getAsString(),
				u.get("phone").getAsString()));
	}

	/** 让主线程跑着（含延时的任务），直到条件成立 */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			// idleFor advances the looper clock by 100 ms per round so delayed posts come due,
			// giving 20 s of looper time over 200 rounds. The real 20 ms sleep lets replies
			// produced on other threads arrive.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		fail("等待超时");
	}

	/** 列表（PullToRefresh 会加头尾）里真正的适配器 */
	public static BaseAdapter adapterOf(ListView list) {
		ListAdapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter)
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		return (BaseAdapter) a;
	}

	/** 以 uid 的身份直接问后端替身（查它存下的状态） */
	public static JsonObject call(BackendServer server, int uid, String mod, String act, String params) throws Exception {
		return request(server, uid, mod, act, params).getAsJsonObject();
	}

	/** 同 call，回复可以是数组 */
	static JsonElement request(BackendServer server, int uid, String mod, String act, String params) throws Exception {
		JsonObject u = server.getUser(uid);
		// Only the token pair is URL-encoded here. params is appended as given, so callers encode
		// their own values with URLEncoder.
		URL url = new URL("http://" + server.getHost() + "/api.php?mod=" + mod + "&act=" + act + "&oauth_token="
				+ URLEncoder.encode(u.get("oauth_token").getAsString(), "UTF-8") + "&oauth_token_secret="
				+ URLEncoder.encode(u.get("oauth_token_secret").getAsString(), "UTF-8") + "&" + params);
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		// With the \A delimiter, next() returns the whole body as one token. An empty body makes
		// next() throw NoSuchElementException.
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
			return JsonParser.parseString(s.useDelimiter("\\A").next());
		}
	}
}
