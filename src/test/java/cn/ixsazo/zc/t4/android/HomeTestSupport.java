/*
 * Shared setup for the home-screen tests. startServers brings up the backend through
 * ServiceTestSupport.startServer and the chat server on a port read from resources. The signIn
 * overloads map a seeded user record with Gson and save it through Quareto.setMy. waitFor and
 * settle pump the main looper between short real sleeps, so replies from server threads get
 * handled.
 */
package cn.ixsazo.zc.t4.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import backend.BackendServer;
import cn.ixsazo.zc.android.server.ui.ServiceTestSupport;
import chat.ChatServer;
import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.model.ModelUser;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quareto.tschat.chat.TSChatManager;

import java.util.concurrent.Callable;

/**
 * 主界面测试与启动共用：在本机起后端与聊天服务器替身，以种子用户登录（如缺少的登录界面那样保存账号），
 * 等待主线程上的回复
 */
public class HomeTestSupport {
	public BackendServer backend;
	public ChatServer chat;

	/**
	 * 起两个替身服务器；后端在 80 端口（site_url[0] 为 127.0.0.1），聊天服务器在 res 的 tschat_server 端口
	 */
	public void startServers(Application app) throws Exception {
		backend = ServiceTestSupport.startServer();
		// Entry 1 of tschat_server is parsed as the port. A non-numeric entry throws
		// NumberFormatException.
		chat = new ChatServer(Integer.parseInt(app.getResources().getStringArray(R.array.tschat_server)[1]));
		chat.start();
		// jpushOk is static. Resetting it keeps a value left from the previous test from
		// satisfying a wait.
		ActivityHome.jpushOk = false;
	}

	/**
	 * 以后端替身的种子用户登录：保存服务器给出的这个用户（含 token）
	 */
	public ModelUser signIn(int uid) {
		JsonObject u = backend.getUser(uid);
		ModelUser user = new Gson().fromJson(u, ModelUser.class);
		Quareto.setMy(user);
		return user;
	}

	/**
	 * 以指定的认证状态登录种子用户 uid
	 */
	public ModelUser signIn(int uid, int verifiedStatus) {
		JsonObject u = backend.getUser(uid);
		// Only the verification status is overridden before mapping, and every other field stays
		// as the server gave it.
		u.addProperty("user_verified_status", verifiedStatus);
		ModelUser user = new Gson().fromJson(u, ModelUser.class);
		Quareto.setMy(user);
		return user;
	}

	public void stopServers() {
		// The chat client is closed before its server stops. The null checks cover a startServers
		// that failed before assigning both fields.
		TSChatManager.close();
		if (chat != null) {
			chat.stop();
		}
		if (backend != null) {
			backend.stop();
		}
	}

	/**
	 * 一边跑主线程的消息一边等 condition 成立，最多 10 秒
	 */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			// idle() runs only messages already due, without advancing the looper clock.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("等待超时：" + what);
	}

	/**
	 * 跑一会儿主线程的消息（等可能到来的回复）
	 */
	public static void settle(long millis) throws Exception {
		// Time is counted in 50 ms steps: settle(100) idles and sleeps twice. The final idle then
		// runs work that arrived during the last sleep.
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * 在下拉刷新的列表上从顶部往下拖 600 像素再松手
	 */
	public static void pullDown(View ptr) {
		long t = SystemClock.uptimeMillis();
		float x = ptr.getWidth() / 2f;
		// The drag starts 10 px below the top at mid-width. Ten moves of 60 px reach y = 610,
		// where it is released at t+200.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10f, 0));
		for (int i = 1; i <= 10; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10f + i * 60, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 610f, 0));
	}
}
