/*
 * Exercises the message tab of the real ActivityHome and the screens it opens, using the backend
 * and chat servers from HomeTestSupport. Backend state is prepared by calling the API as a seeded
 * user through ServiceTestSupport.call. The other side of a chat is played over a raw socket kept
 * in peer. Each opened screen is built by hand from the Intent its opener queued. waitFor and
 * settle pump the main looper between steps, so server replies reach the UI before assertions run.
 */
package cn.ixsazo.zc.t4.android;

import static cn.ixsazo.zc.android.server.ui.ServiceTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.demand.manager.DemandOrderTakerDetailActivity;
import cn.ixsazo.zc.android.server.ui.ActivityMyServer;
import cn.ixsazo.zc.android.server.ui.ActivityServiceDetail;
import cn.ixsazo.zc.t4.adapter.AdapterChatList;
import cn.ixsazo.zc.t4.android.chat.ActivityChat;
import cn.ixsazo.zc.t4.android.fragment.FragmentMessage;
import cn.ixsazo.zc.t4.component.ListChat;
import cn.ixsazo.zc.t4.model.ModelWeibo;
import cn.ixsazo.zc.t4.service.ServiceUnReadMessage;
import cn.ixsazo.zc.util.DateUtil;
import cn.ixsazo.zc.util.DESUtil;
import cn.ixsazo.zc_message.SystemMessageActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quareto.tschat.chat.TSChatManager;
import com.quareto.tschat.ui.ActivityChatDetail;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * 消息标签页（订单 / 财富 / 系统消息，聊天房间列表）经真实的 ActivityHome 与后端、聊天服务器替身
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {
	private final HomeTestSupport support = new HomeTestSupport();
	private Application app;
	private ActivityHome home;
	/**
	 * Chat connection logged in as 1002. peerSends opens it, and tearDown closes it before the
	 * servers stop.
	 */
	private Socket peer;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		support.startServers(app);
	}

	@After
	public void tearDown() throws Exception {
		if (peer != null) {
			peer.close();
		}
		support.stopServers();
	}

	/** 以 uid 登录，启动主界面并打开消息标签页 */
	private FragmentMessage openMessageTab(int uid) throws Exception {
		support.signIn(uid);
		home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		// The click starts the fragment switch. The wait confirms the message fragment is in
		// ll_content with its view created.
		home.findViewById(R.id.fl_bottom_message).performClick();
		HomeTestSupport.waitFor("消息标签页", new Callable<Boolean>() {
			public Boolean call() {
				Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.ll_content);
				return f instanceof FragmentMessage && f.getView() != null;
			}
		});
		return (FragmentMessage) home.getSupportFragmentManager().findFragmentById(R.id.ll_content);
	}

	/** 点入口，打开它启动的 SystemMessageActivity，等第一页回来 */
	private SystemMessageActivity openMessages(FragmentMessage tab, int entry) throws Exception {
		tab.getView().findViewById(entry).performClick();
		// The tab starts the screen through home, so the Intent is taken from home's queue.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(SystemMessageActivity.class.getName(), intent.getComponent().getClassName());
		final SystemMessageActivity messages = Robolectric.buildActivity(SystemMessageActivity.class, intent).setup().get();
		HomeTestSupport.waitFor("消息列表", new Callable<Boolean>() {
			public Boolean call() {
				// The loading view going GONE marks the first answer, whether it held rows or was
				// empty.
				return messages.findViewById(R.id.tv_loadingview).getVisibility() == View.GONE;
			}
		});
		return messages;
	}

	private static ListView list(Activity messages) {
		return ((PullToRefreshListView) messages.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/**
	 * 消息 → 系统消息，新的在前；点“服务审核通过”打开我的服务的已上线页
	 */
	@Test
	public void systemMessageOpensItsSubject() throws Exception {
		SystemMessageActivity messages = openMessages(openMessageTab(1001), R.id.ll_message_system);
		assertEquals("系统消息", ((TextView) messages.findViewById(R.id.tv_title_center)).getText().toString());
		ListView list = list(messages);
		// 第 0 行是下拉刷新的头
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("您发布的服务「空调清洗维修」已通过审核",
				((TextView) first.findViewById(R.id.tv_system_message_content)).getText().toString());
		// performItemClick takes the adapter position, so it is 1 here to match getView(1).
		list.performItemClick(first, 1, 0);
		Intent open = shadowOf(messages).getNextStartedActivity();
		assertEquals(ActivityMyServer.class.getName(), open.getComponent().getClassName());
		assertEquals(0, open.getIntExtra("indexFragment", -1));
	}

	/**
	 * 1001 对 1002 的需求报价后，1002 的订单消息里有这条报价，点开进报价详情，可以下单
	 */
	@Test
	public void quoteMessageOpensTheQuote() throws Exception {
		// Start of the next day in epoch seconds. For example, a now of 1000000 s gives 1000000 /
		// 86400 = 11, then 11 * 86400 + 86400 = 1036800. The demand runs from that value to one
		// day later.
		long day = System.currentTimeMillis() / 1000 / 86400 * 86400 + 86400;
		String demandId = call(support.backend, 1002, "DemandExt", "postDemand", "city_id=440100&service_category=1,2&budget=125000"
				+ "&effective_begin=" + day + "&effective_end=" + (day + 86400) + "&detail=" + URLEncoder.encode("广州两日游", "UTF-8"))
				.get("demand_id").getAsString();
		// 1001 quotes on the returned demand_id. The offer 8880 is expected to read 88.8元 on the
		// detail screen, so amounts travel in hundredths.
		String quoteId = call(support.backend, 1001, "DemandExt", "demandReceiving", "demand_id=" + demandId + "&offer=8880&details="
				+ URLEncoder.encode("全程导游", "UTF-8")).get("demand_receiving_id").getAsString();

		SystemMessageActivity messages = openMessages(openMessageTab(1002), R.id.ll_message_order);
		ListView list = list(messages);
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("收到新报价", ((TextView) first.findViewById(R.id.tv_system_message_title)).getText().toString());
		assertEquals("张师傅对您的需求「导游、包车」报了价",
				((TextView) first.findViewById(R.id.tv_system_message_content)).getText().toString());
		list.performItemClick(first, 1, 0);
		Intent open = shadowOf(messages).getNextStartedActivity();
		assertEquals(DemandOrderTakerDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(quoteId, open.getStringExtra("demand_receiving_id"));
		// The detail loads from the server, and the buy button turning visible marks the load
		// finished.
		final Activity quote = Robolectric.buildActivity(DemandOrderTakerDetailActivity.class, open).setup().get();
		HomeTestSupport.waitFor("报价详情", new Callable<Boolean>() {
			public Boolean call() {
				return quote.findViewById(R.id.tv_demand_receiving_buy).getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(((TextView) quote.findViewById(R.id.tv_demand_receiving_detail)).getText().toString().contains("88.8元"));
	}

	/**
	 * 提现申请是财富消息；审核员驳回重新上架的服务是系统消息，点开进我的服务的“未通过”页
	 */
	@Test
	public void withdrawalAndReviewResultAreMessages() throws Exception {
		// The pay code and a withdrawal account are set up for 1001 first. The withdrawal then
		// sends the code DES-encrypted and URL-encoded. Its money 10050 is expected to read ￥100.5
		// in the message.
		support.backend.setPayCode(1001, "13800001001", "123456");
		int account = support.backend.addAlipayAccount(1001, "张建国", "zjg@example.com");
		assertEquals(1, call(support.backend, 1001, "WithdrawExt", "withdraw_request_new", "account_id=" + account + "&money=10050"
				+ "&pay_code=" + URLEncoder.encode(DESUtil.encrypt("123456"), "UTF-8")).get("status").getAsInt());
		// Unpublishing and republishing feed 102 puts it back under review, so reviewService can
		// reject it. Its true result is asserted.
		call(support.backend, 1001, "WeiboExt", "service_unpublish", "feed_id=102");
		call(support.backend, 1001, "WeiboExt", "service_republish", "feed_id=102");
		assertTrue(support.backend.reviewService(102, false));

		FragmentMessage tab = openMessageTab(1001);
		// Both screens open from the same tab, and each openMessages call takes the next Intent
		// from home.
		SystemMessageActivity wealth = openMessages(tab, R.id.ll_message_wealth);
		View row = list(wealth).getAdapter().getView(1, null, list(wealth));
		assertEquals("您申请提现￥100.5，正在处理", ((TextView) row.findViewById(R.id.tv_system_message_content)).getText().toString());

		SystemMessageActivity system = openMessages(tab, R.id.ll_message_system);
		ListView list = list(system);
		row = list.getAdapter().getView(1, null, list);
		assertEquals("服务审核未通过", ((TextView) row.findViewById(R.id.tv_system_message_title)).getText().toString());
		assertEquals("您发布的服务「空调清洗维修」未通过审核",
				((TextView) row.findViewById(R.id.tv_system_message_content)).getText().toString());
		list.performItemClick(row, 1, 0);
		Intent open = shadowOf(system).getNextStartedActivity();
		assertEquals(ActivityMyServer.class.getName(), open.getComponent().getClassName());
		assertEquals(3, open.getIntExtra("indexFragment", -1));
	}

	/**
	 * 没有消息的类与翻到底：服务器答 status 0，界面显示空白背景或提示，不重复、不崩溃
	 */
	@Test
	public void emptyTypeAndLastPageAnswerStatusZero() throws Exception {
		FragmentMessage tab = openMessageTab(1001);
		SystemMessageActivity orders = openMessages(tab, R.id.ll_message_order);
		// 1001 has no order messages, so the screen shows its empty background and status image
		// and toasts.
		assertEquals(View.VISIBLE, orders.findViewById(R.id.iv_order_status).getVisibility());
		assertEquals(View.VISIBLE, orders.findViewById(R.id.rl_default_bg).getVisibility());
		assertEquals("暂无消息", ShadowToast.getTextOfLatestToast());

		SystemMessageActivity system = openMessages(tab, R.id.ll_message_system);
		PullToRefreshListView ptr = (PullToRefreshListView) system.findViewById(R.id.pull_refresh_list);
		// 上拉加载下一页（从 max_id 之后取）
		long t = SystemClock.uptimeMillis();
		// This is the mirror of pullDown: it starts 10 px above the bottom edge and moves up 60 px
		// ten times to y - 600, which should request the page after max_id.
		float x = ptr.getWidth() / 2f;
		float y = ptr.getHeight() - 10f;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 600, 0));
		// The last page is detected through the toast. The row count afterwards must still be 2,
		// so the empty answer adds and repeats nothing.
		HomeTestSupport.waitFor("下一页", new Callable<Boolean>() {
			public Boolean call() {
				return "没有更多消息了".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		ListView list = ptr.getRefreshableView();
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals(View.GONE, system.findViewById(R.id.rl_default_bg).getVisibility());
	}

	/** 对方 1002 用一条裸连接登录聊天服务器，与 1001 建会话并发来 text，返回房间号 */
	private int peerSends(String text) throws Exception {
		// The chat protocol used here is one JSON object per line. Each request gets one reply
		// line, and the replies are read in order.
		peer = new Socket("127.0.0.1", support.chat.getPort());
		BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));
		Writer out = new OutputStreamWriter(peer.getOutputStream(), StandardCharsets.UTF_8);
		out.write("{\"type\":\"login\",\"packid\":1,\"uid\":1002,\"oauth_token\":\"tk1002buyer\",\"oauth_token_secret\":\"sk1002buyer\"}\n");
		out.write("{\"type\":\"create_single_room\",\"packid\":2,\"to_uid\":1001}\n");
		out.flush();
		// The first reply answers the login and is dropped. The second carries the new room.
		in.readLine();
		JsonObject room = JsonParser.parseString(in.readLine()).getAsJsonObject().getAsJsonObject("room");
		int roomId = room.get("room_id").getAsInt();
		out.write("{\"type\":\"send\",\"packid\":3,\"room_id\":" + roomId + ",\"msg_type\":\"text\",\"content\":\"" + text + "\"}\n");
		out.flush();
		// Reading the send's reply means the message is on the server before the room id is
		// returned.
		in.readLine();
		return roomId;
	}

	private void waitChatLogin() throws Exception {
		HomeTestSupport.waitFor("聊天登录", new Callable<Boolean>() {
			public Boolean call() {
				return TSChatManager.isLogin();
			}
		});
	}

	private static AdapterChatList rooms(ListChat list) {
		// ListChat wraps its adapter in a HeaderViewListAdapter. The rooms sit in the wrapped
		// AdapterChatList, so position 0 is the first room.
		return (AdapterChatList) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * 别人发来的消息在消息标签页的聊天列表里（最后一条、未读数，标签角标同数）；点开房间读到它，角标消失
	 */
	@Test
	public void chatRoomListShowsUnreadAndOpensRoom() throws Exception {
		final FragmentMessage tab = openMessageTab(1001);
		waitChatLogin();
		final int roomId = peerSends("你好，想预约保洁");
		final ListChat list = (ListChat) tab.getView().findViewById(R.id.lv_chat_list);
		HomeTestSupport.waitFor("房间列出", new Callable<Boolean>() {
			public Boolean call() {
				return rooms(list).getCount() == 1;
			}
		});
		View row = rooms(list).getView(0, null, list);
		assertEquals("李小姐", ((TextView) row.findViewById(R.id.tv_chat_room_name)).getText().toString());
		assertEquals("你好，想预约保洁", ((TextView) row.findViewById(R.id.tv_chat_room_last)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_chat_room_unread)).getText().toString());
		TextView badge = (TextView) home.findViewById(R.id.tv_remind_message);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());

		// The item id passed is roomId. The click is expected to clear the tab badge and start the
		// room screen.
		list.performItemClick(row, 0, roomId);
		HomeTestSupport.settle(100);
		assertEquals(View.GONE, badge.getVisibility());
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityChatDetail.class.getName(), open.getComponent().getClassName());
		Activity room = Robolectric.buildActivity(ActivityChatDetail.class, open).setup().get();
		assertEquals("李小姐", ((TextView) room.findViewById(R.id.tv_chat_title)).getText().toString());
		final ListView messages = (ListView) room.findViewById(R.id.lv_chat);
		HomeTestSupport.waitFor("房间消息", new Callable<Boolean>() {
			public Boolean call() {
				return messages.getAdapter().getCount() == 1;
			}
		});
		// Once the room's message has loaded, the chat server must count nothing unread for 1001.
		assertEquals(0, support.chat.getUnread(1001));
		assertEquals(View.GONE, badge.getVisibility());
	}

	/**
	 * 长按删去房间：从列表消失、未读清零，再取列表也不回来；对方再发消息时房间又列出
	 */
	@Test
	public void deletedRoomStaysGoneUntilANewMessage() throws Exception {
		final FragmentMessage tab = openMessageTab(1001);
		waitChatLogin();
		final int roomId = peerSends("在吗");
		final ListChat list = (ListChat) tab.getView().findViewById(R.id.lv_chat_list);
		HomeTestSupport.waitFor("房间列出", new Callable<Boolean>() {
			public Boolean call() {
				return rooms(list).getCount() == 1;
			}
		});
		View row = rooms(list).getView(0, null, list);
		// The long-click listener is called directly with the room id. Then the delete entry of
		// the dialog it opened is clicked.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, roomId);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_del_room_of_chat).performClick();
		// Removal from the list is checked at once without pumping. Server and client unread
		// counts are then waited for.
		assertEquals(0, rooms(list).getCount());
		HomeTestSupport.waitFor("未读清零", new Callable<Boolean>() {
			public Boolean call() {
				return support.chat.getUnread(1001) == 0 && TSChatManager.getUnreadMsg() == 0;
			}
		});
		assertEquals(View.GONE, home.findViewById(R.id.tv_remind_message).getVisibility());

		// A fresh fetch from the server must not bring the deleted room back.
		rooms(list).doRefreshHeader();
		HomeTestSupport.settle(300);
		assertEquals(0, rooms(list).getCount());

		// A new writer on the same socket sends packet 4 to the old room, and its reply is not
		// read.
		Writer out = new OutputStreamWriter(peer.getOutputStream(), StandardCharsets.UTF_8);
		out.write("{\"type\":\"send\",\"packid\":4,\"room_id\":" + roomId + ",\"msg_type\":\"text\",\"content\":\"还在吗\"}\n");
		out.flush();
		HomeTestSupport.waitFor("房间又列出", new Callable<Boolean>() {
			public Boolean call() {
				return rooms(list).getCount() == 1;
			}
		});
		// The revived room counts only the new message.
		assertTrue(TSChatManager.getUnreadMsg() == 1);
	}

	/**
	 * 服务详情的“私信”：与服务的发布者建会话并打开房间，服务卡片与发出的文字存在聊天服务器上，对方未读 2；
	 * 种子里的其他用户（1004）也能登录聊天
	 */
	@Test
	public void serviceDetailChatOpensRoomWithProvider() throws Exception {
		support.signIn(1004);
		home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		waitChatLogin();
		// A minimal record for feed 101 owned by 1001, enough for the detail screen and its chat
		// button.
		ModelWeibo service = new ModelWeibo(new JSONObject(
				"{\"feed_id\":101,\"uid\":1001,\"content\":\"家庭日常保洁\",\"user_info\":{\"uname\":\"张师傅\"}}"), true);
		ActivityServiceDetail.callActivity(home, 101, false, service, 0);
		ActivityServiceDetail detail = Robolectric.buildActivity(ActivityServiceDetail.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		// This lets the detail screen's loading finish before the chat button is used.
		HomeTestSupport.settle(500);
		detail.tv_chat.performClick();
		final Intent[] started = new Intent[1];
		HomeTestSupport.waitFor("打开房间", new Callable<Boolean>() {
			public Boolean call() {
				// The Intent is polled on the application's shadow. The one-element array carries
				// it out of the anonymous class.
				started[0] = shadowOf(app).getNextStartedActivity();
				return started[0] != null;
			}
		});
		assertEquals(ActivityChat.class.getName(), started[0].getComponent().getClassName());
		Activity room = Robolectric.buildActivity(ActivityChat.class, started[0]).setup().get();
		assertEquals("张师傅", ((TextView) room.findViewById(R.id.tv_chat_title)).getText().toString());
		((EditText) room.findViewById(R.id.et_chat_content)).setText("明天上午可以吗");
		room.findViewById(R.id.btn_chat_send).performClick();
		HomeTestSupport.waitFor("对方未读", new Callable<Boolean>() {
			public Boolean call() {
				// Two unread are expected for 1001: the service card and the typed text.
				return support.chat.getUnread(1001) == 2;
			}
		});
		final ListView messages = (ListView) room.findViewById(R.id.lv_chat);
		HomeTestSupport.waitFor("房间消息", new Callable<Boolean>() {
			public Boolean call() {
				return messages.getAdapter().getCount() == 2;
			}
		});
	}

	/**
	 * 未读数服务（主界面回到前台时启动）：1002 下单后 1001 的消息标签角标 1、订单消息 1，看过订单消息后的下一次广播隐去；
	 * 1003 关注 1001 后“我的”标签红点与新粉丝 1，再看过“我的”后隐去
	 */
	@Test
	public void unreadServiceShowsCountsUntilSeen() throws Exception {
		// Today's date in yyyy年MM月dd日 form is converted by DateUtil.getTime for start_time. 1002
		// then orders feed 102, which 1001 owns, at price 311.
		String today = DateUtil.getTime(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()));
		call(support.backend, 1002, "OrderExt", "add", "order_type=0&feed_id=102&price_id=311&count=1&content=&link_man="
				+ URLEncoder.encode("李小姐", "UTF-8") + "&phone=13800001002&start_time=" + today);
		final FragmentMessage tab = openMessageTab(1001);
		// ActivityHome queued the unread service when it resumed, and the test builds it from that
		// Intent. Each startCommand here uses the next start id, 1 to 4, and is followed by a wait
		// for the badges it should produce.
		final ServiceController<ServiceUnReadMessage> unread = Robolectric.buildService(ServiceUnReadMessage.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		HomeTestSupport.waitFor("订单消息 1", new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(text(home.findViewById(R.id.tv_remind_message))) && "1".equals(text(tab.getView().findViewById(R.id.tv_message_order_count)))
						&& tab.getView().findViewById(R.id.tv_message_order_count).getVisibility() == View.VISIBLE;
			}
		});
		// Viewing the order messages should mark them seen, so the next start is expected to hide
		// both order badges.
		openMessages(tab, R.id.ll_message_order);
		unread.startCommand(0, 2);
		HomeTestSupport.waitFor("订单消息已读", new Callable<Boolean>() {
			public Boolean call() {
				return home.findViewById(R.id.tv_remind_message).getVisibility() == View.GONE
						&& tab.getView().findViewById(R.id.tv_message_order_count).getVisibility() == View.GONE;
			}
		});

		home.findViewById(R.id.fl_bottom_my).performClick();
		HomeTestSupport.settle(500);
		call(support.backend, 1003, "User", "follow", "uid=1001");
		unread.startCommand(0, 3);
		HomeTestSupport.waitFor("新粉丝 1", new Callable<Boolean>() {
			public Boolean call() {
				return home.findViewById(R.id.tv_remind_my).getVisibility() == View.VISIBLE
						&& "1".equals(text(home.findViewById(R.id.my_fragment_remind_follower)));
			}
		});
		// Leaving My and returning counts as having seen the new follower, so the next start
		// should hide the dot.
		home.findViewById(R.id.fl_bottom_message).performClick();
		HomeTestSupport.settle(300);
		home.findViewById(R.id.fl_bottom_my).performClick();
		HomeTestSupport.settle(500);
		unread.startCommand(0, 4);
		HomeTestSupport.waitFor("新粉丝已看过", new Callable<Boolean>() {
			public Boolean call() {
				return home.findViewById(R.id.tv_remind_my).getVisibility() == View.GONE;
			}
		});
		// Destroying the service ends its work before tearDown stops the servers.
		unread.destroy();
	}

	/**
	 * Casts to TextView, so the ids passed must name text views.
	 */
	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
