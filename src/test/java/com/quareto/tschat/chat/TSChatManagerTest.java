package com.quareto.tschat.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.t4.android.chat.ActivityChat;
import cn.ixsazo.zc.t4.model.ModelUser;

import chat.ChatServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quareto.tschat.bean.ExtTextEntity;
import com.quareto.tschat.listener.TSChatCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 聊天客户端经聊天服务器替身：登录、从“私信”建会话并打开房间、收发消息、未读数广播
 */
@RunWith(RobolectricTestRunner.class)
public class TSChatManagerTest {
	private ChatServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new ChatServer(Integer.parseInt(app.getResources().getStringArray(R.array.tschat_server)[1]));
		server.start();
		Quareto.setMy(new ModelUser(1002, "李小姐", "tk1002buyer", "sk1002buyer", "13800001002"));
	}

	@After
	public void tearDown() {
		TSChatManager.close();
		server.stop();
	}

	@Test
	public void loginRoomRoundTripAndUnread() throws Exception {
		final Object[] login = new Object[1];
		TSChatManager.login(Quareto.getMy(), new TSChatCallBack.SocketCallBack() {
			@Override
			public void onSuccess(Object object) {
				login[0] = object;
			}

			@Override
			public void onFailure(Object error) {
				login[0] = error;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login[0] != null;
			}
		});
		assertTrue(String.valueOf(login[0]), TSChatManager.isLogin());

		// 对方 1001 用一条裸连接登录
		Socket peer = new Socket("127.0.0.1", server.getPort());
		BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));
		Writer out = new OutputStreamWriter(peer.getOutputStream(), StandardCharsets.UTF_8);
		out.write("{\"type\":\"login\",\"packid\":1,\"uid\":1001,\"oauth_token\":\"tk1001maker\",\"oauth_token_secret\":\"sk1001maker\"}\n");
		out.flush();
		assertEquals(1, JsonParser.parseString(in.readLine()).getAsJsonObject().get("status").getAsInt());

		// 服务详情的“私信”：建会话、发出服务卡片、打开 ActivityChat
		ExtTextEntity ext = new ExtTextEntity();
		ext.setFunction_name("goods");
		ext.setFeed_id("7");
		ext.setTitle("日常保洁");
		ext.setContent("[服务]");
		ext.setPrice("￥50.00/次");
		TSChatManager.createSingleChat(1001, "张师傅", null, ext, ActivityChat.class);
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(app).getNextStartedActivity();
				return started[0] != null;
			}
		});
		JsonObject card = JsonParser.parseString(in.readLine()).getAsJsonObject();
		assertEquals("push", card.get("type").getAsString());
		assertEquals("日常保洁", card.getAsJsonObject("message").getAsJsonObject("ext").get("title").getAsString());
		int roomId = card.getAsJsonObject("room").get("room_id").getAsInt();

		ActivityController<ActivityChat> controller = Robolectric.buildActivity(ActivityChat.class, started[0]).setup();
		ActivityChat room = controller.get();
		assertEquals("张师傅", ((TextView) room.findViewById(R.id.tv_chat_title)).getText().toString());
		final ListView list = (ListView) room.findViewById(R.id.lv_chat);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});

		// 发一条文本，对方收到，未读 2（卡片与文本）
		((EditText) room.findViewById(R.id.et_chat_content)).setText("你好，明天有空吗");
		room.findViewById(R.id.btn_chat_send).performClick();
		JsonObject push = JsonParser.parseString(in.readLine()).getAsJsonObject();
		assertEquals("你好，明天有空吗", push.getAsJsonObject("message").get("content").getAsString());
		assertEquals(2, push.get("unread").getAsInt());

		// 对方回复：房间开着，消息直接显示，不计未读
		out.write("{\"type\":\"send\",\"packid\":2,\"room_id\":" + roomId + ",\"msg_type\":\"text\",\"content\":\"有空\"}\n");
		out.flush();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 3;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.getUnread(1002) == 0 && server.getUnread(1001) == 2;
			}
		});

		// 离开房间后对方再发：未读 1，经广播告知
		controller.pause();
		out.write("{\"type\":\"send\",\"packid\":3,\"room_id\":" + roomId + ",\"msg_type\":\"text\",\"content\":\"几点\"}\n");
		out.flush();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TSChatManager.getUnreadMsg() == 1;
			}
		});
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		Intent last = null;
		for (Intent i : broadcasts) {
			if ("com.quareto.tschat.receive_new_msg".equals(i.getAction())) {
				last = i;
			}
		}
		assertNotNull(last);
		assertEquals(1, last.getIntExtra("com.quareto.tschat.new_msg_count", -1));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("几点", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));

		// 再打开房间：读完清零
		controller.resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TSChatManager.getUnreadMsg() == 0 && list.getAdapter().getCount() == 4;
			}
		});
		peer.close();
	}

	/** 一边跑主线程消息一边等，最多 5 秒 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("超时");
	}
}
