/*
 * Drives the service list of the real home activity under Robolectric against the test servers. It
 * also holds the static helpers that HomeDemandFeedTest reuses. startServers retries binding.
 * launch waits for HomeFragment. child finds a list fragment inside it. adapterOf unwraps
 * pull-to-refresh adapters. call sends one signed API request as a given user and parses the JSON
 * reply. Some tests go through the UI: they wait for row titles, tap rows and pickers, and check
 * the intents that were started. Others call the backend directly to check filter rules, likes and
 * follows.
 */
package cn.ixsazo.zc.android.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.FeedTestData;
import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.homepage.Bean.EventBusInsDelList;
import cn.ixsazo.zc.android.homepage.Bean.HomeFragmentServiceBean;
import cn.ixsazo.zc.android.homepage.Service.Adapter.ServiceListFragmentAdapter;
import cn.ixsazo.zc.android.homepage.Service.ServiceListFragment;
import cn.ixsazo.zc.android.server.ui.ActivityServiceDetail;
import cn.ixsazo.zc.t4.android.ActivityHome;
import cn.ixsazo.zc.t4.android.HomeTestSupport;
import cn.ixsazo.zc.t4.android.map.MapActivity;
import cn.ixsazo.zc.t4.android.user.ActivityUserInfo_2;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.greenrobot.eventbus.EventBus;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * 首页服务列表经真实的 ActivityHome → 首页标签与后端替身
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {
	/**
	 * Package-private so that the static helpers and the other test in this package can share the
	 * same setup pattern.
	 */
	final HomeTestSupport support = new HomeTestSupport();
	Application app;
	ActivityHome home;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		startServers(support, app);
	}

	@After
	public void tearDown() {
		support.stopServers();
	}

	/** 起替身服务器；80 端口被别的测试占着时等一会再试 */
	static void startServers(HomeTestSupport support, Application app) throws Exception {
		// Up to 16 attempts, i = 0 to 15, with a 20-second sleep after each of the first 15
		// failures, so at most 300 seconds of waiting. After every failure the servers are stopped
		// and backend and chat are set to null, so the next attempt starts from nothing. The 16th
		// BindException is rethrown.
		for (int i = 0;; i++) {
			try {
				support.startServers(app);
				return;
			} catch (BindException e) {
				support.stopServers();
				support.backend = null;
				support.chat = null;
				if (i >= 15)
					throw e;
				Thread.sleep(20000);
			}
		}
	}

	/** 打开启动界面，等首页标签放进来 */
	public static ActivityHome launch() throws Exception {
		// setup() takes the activity through create, start and resume. The wait then holds until
		// ll_content holds a HomeFragment whose view is built.
		final ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		HomeTestSupport.waitFor("首页标签", new Callable<Boolean>() {
			public Boolean call() {
				Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.ll_content);
				return f instanceof HomeFragment && f.getView() != null;
			}
		});
		return home;
	}

	/** 首页里 type 类的列表页 */
	static <T extends Fragment> T child(ActivityHome home, Class<T> type) {
		// Casts the fragment in ll_content to HomeFragment without a check. It returns the first
		// child of the requested type whose view exists, or null when there is none yet.
		HomeFragment h = (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.ll_content);
		for (Fragment f : h.getChildFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.getView() != null)
				return type.cast(f);
		}
		return null;
	}

	/** 列表（PullToRefresh 加了头尾）里真正的适配器 */
	static BaseAdapter adapterOf(ListView list) {
		// A list with headers or footers wraps its adapter in HeaderViewListAdapter; unwrapping it
		// gives positions without the header rows. The final cast expects a BaseAdapter.
		ListAdapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter)
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		return (BaseAdapter) a;
	}

	private ServiceListFragment services() {
		return child(home, ServiceListFragment.class);
	}

	private ListView serviceList() {
		return ((PullToRefreshListView) services().getView().findViewById(R.id.fragment_service_PullToRefreshListView))
				.getRefreshableView();
	}

	/** 列表头（轮播图、选地区、选标签） */
	private View head() {
		// Searches only the header rows, and picks the one that contains the city selector;
		// returns null if none has it.
		HeaderViewListAdapter a = (HeaderViewListAdapter) serviceList().getAdapter();
		for (int i = 0; i < a.getHeadersCount(); i++) {
			View v = a.getView(i, null, serviceList());
			if (v.findViewById(R.id.fragment_service_city) != null)
				return v;
		}
		return null;
	}

	/**
	 * Row titles in adapter order, read from freshly built rows.
	 */
	private List<String> titles() {
		BaseAdapter a = adapterOf(serviceList());
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++)
			r.add(text(row(i), R.id.fragment_service_item_tv_title));
		return r;
	}

	private View row(int i) {
		return adapterOf(serviceList()).getView(i, null, serviceList());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private void waitForTitles(final String... expected) throws Exception {
		// The expected titles must match in both content and order.
		final List<String> want = java.util.Arrays.asList(expected);
		HomeTestSupport.waitFor("服务列表 " + want, new Callable<Boolean>() {
			public Boolean call() {
				return services() != null && titles().equals(want);
			}
		});
	}

	/** 在选地区 / 标签界面里点名为 title 的一行 */
	private void pick(final String title) throws Exception {
		// Takes the intent the home activity last started and checks that it targets
		// FragmentHomeAddressActivity. It then builds that picker with the same intent, so the
		// picker gets the extras the home screen set.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(FragmentHomeAddressActivity.class.getName(), intent.getComponent().getClassName());
		final FragmentHomeAddressActivity picker = Robolectric.buildActivity(FragmentHomeAddressActivity.class, intent)
				.setup().get();
		final ListView lv = (ListView) picker.findViewById(R.id.lv_home_address);
		HomeTestSupport.waitFor("可选的 " + title, new Callable<Boolean>() {
			public Boolean call() {
				return indexOf(lv, title) >= 0;
			}
		});
		int i = indexOf(lv, title);
		// Clicks with position and id both set to the matched index; the picker must be finishing
		// right after the click.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		assertTrue(picker.isFinishing());
	}

	/**
	 * Every row must itself be a TextView; the result is -1 when no row carries the title.
	 */
	private static int indexOf(ListView lv, String title) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (title.equals(((TextView) lv.getAdapter().getView(i, null, lv)).getText().toString()))
				return i;
		}
		return -1;
	}

	/** 以 uid 的身份直接问后端替身 */
	static JsonElement call(HomeTestSupport support, int uid, String mod, String act, String params) throws Exception {
		// Signs the request with the user's oauth_token and oauth_token_secret, both URL-encoded.
		// params is appended as given, so callers must encode their own values.
		JsonObject u = support.backend.getUser(uid);
		URL url = new URL("http://" + support.backend.getHost() + "/api.php?mod=" + mod + "&act=" + act
				+ "&oauth_token=" + URLEncoder.encode(u.get("oauth_token").getAsString(), "UTF-8")
				+ "&oauth_token_secret=" + URLEncoder.encode(u.get("oauth_token_secret").getAsString(), "UTF-8")
				+ "&" + params);
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
			// The "\\A" delimiter makes next() return the whole response body as one token, which
			// is then parsed as a single JSON value.
			return JsonParser.parseString(s.useDelimiter("\\A").next());
		}
	}

	/**
	 * The reply must be a JSON array of objects that each carry feed_id; the order is kept.
	 */
	private List<Integer> feedIds(JsonElement reply) {
		List<Integer> r = new ArrayList<Integer>();
		for (JsonElement e : reply.getAsJsonArray())
			r.add(e.getAsJsonObject().get("feed_id").getAsInt());
		return r;
	}

	/**
	 * 首页列出后端存着的上架服务（两位发布者）与轮播图；选地区、再选标签后只剩相符的服务
	 */
	@Test
	public void serviceFeedNarrowsByAreaAndTag() throws Exception {
		support.signIn(1002);
		home = launch();
		// Four services from two publishers, in the order the backend returns them.
		waitForTitles("钢琴陪练", "小学数学家教", "空调清洗维修", "家庭日常保洁");
		View first = row(0);
		// The first row shows its price, its publisher's name and its first tag label, "乐器"; row 3
		// shows the other publisher and a comment count of 4.
		assertEquals("￥200", text(first, R.id.fragment_service_price));
		assertEquals("赵老师", text(first, R.id.fragment_service_item_tv_username));
		assertEquals("乐器", text(((ViewGroup) first.findViewById(R.id.fragment_service_item_ll_tags)).getChildAt(0),
				R.id.weiba_service_tv_label));
		assertEquals("张师傅", text(row(3), R.id.fragment_service_item_tv_username));
		assertEquals("4", text(row(3), R.id.fragment_service_item_tv_comment_number));
		// 轮播图：不限地区的一张
		HomeTestSupport.waitFor("轮播图", new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewGroup) head().findViewById(R.id.fragment_service_ll_ads)).getChildCount() == 1;
			}
		});

		// Each header tap starts the picker activity that pick() then drives.
		head().findViewById(R.id.fragment_service_city).performClick();
		pick("广州市");
		// Choosing "广州市" leaves two of the four services, and the header shows the chosen city.
		waitForTitles("小学数学家教", "家庭日常保洁");
		assertEquals("广州市", text(head(), R.id.fragment_service_city));

		head().findViewById(R.id.fragment_service_label).performClick();
		// Choosing the tag on top of the city filter leaves one service.
		pick("家教");
		waitForTitles("小学数学家教");
	}

	/**
	 * 上拉接着 max_id 取下一页；后端不通时提示网络失败
	 */
	@Test
	public void pullUpLoadsNextPageAndFailureToasts() throws Exception {
		// After the call, the first page holds 20 rows, from "服务 220" down to "服务 201", so the
		// added services come first and fill the page exactly.
		FeedTestData.addServices(support.backend, 101, 1001, 201, 20);
		support.signIn(1002);
		home = launch();
		HomeTestSupport.waitFor("第一页", new Callable<Boolean>() {
			public Boolean call() {
				return services() != null && adapterOf(serviceList()).getCount() == 20;
			}
		});
		assertEquals("服务 220", titles().get(0));
		// Asks for the next page as a pull-up would. The rows grow from 20 to 24, with the four
		// original services after the added ones.
		services().onPullUpToRefresh(null);
		HomeTestSupport.waitFor("第二页", new Callable<Boolean>() {
			public Boolean call() {
				return adapterOf(serviceList()).getCount() == 24;
			}
		});
		List<String> all = titles();
		assertEquals("服务 201", all.get(19));
		assertEquals(java.util.Arrays.asList("钢琴陪练", "小学数学家教", "空调清洗维修", "家庭日常保洁"), all.subList(20, 24));

		// With the backend stopped and the field set to null, the refresh below can only fail, and
		// the app must toast R.string.net_fail.
		support.backend.stop();
		support.backend = null;
		services().onRefresh();
		HomeTestSupport.waitFor("失败提示", new Callable<Boolean>() {
			public Boolean call() {
				return app.getString(R.string.net_fail).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * 服务列表的筛选规则：只有上架的；标签含下级标签；地区含下级地区；距离按经纬度；max_id 之后
	 */
	@Test
	public void serviceFilterRules() throws Exception {
		// tag_id=3 gives 142 and 141, because the tag filter also covers child tags.
		// area_id=440000 gives 141, 102 and 101, because the area filter covers child areas.
		assertEquals(java.util.Arrays.asList(142, 141), feedIds(call(support, 1002, "WeiboExt", "service_timeline_filter", "tag_id=3")));
		assertEquals(java.util.Arrays.asList(141, 102, 101), feedIds(call(support, 1002, "WeiboExt", "service_timeline_filter", "area_id=440000")));
		// 天河区 (23.13, 113.32)：5 公里内只有 101，越秀区的 141 约 5.2 公里
		assertEquals(java.util.Arrays.asList(101), feedIds(call(support, 1002, "WeiboExt", "service_timeline_filter",
				"distance=5000&latitude=23.13&longitude=113.32")));
		assertEquals(java.util.Arrays.asList(101, 141), sorted(feedIds(call(support, 1002, "WeiboExt", "service_timeline_filter",
				"distance=6000&latitude=23.13&longitude=113.32"))));
		// max_id=141 returns only ids below 141, newest first, which is how the next page is
		// chained.
		assertEquals(java.util.Arrays.asList(102, 101), feedIds(call(support, 1002, "WeiboExt", "service_timeline_filter", "max_id=141&count=20")));
		// Once 1001 unpublishes 102, the same area query returns only 141 and 101, because only
		// listed services are returned.
		assertEquals(1, call(support, 1001, "WeiboExt", "service_unpublish", "feed_id=102").getAsJsonObject().get("status").getAsInt());
		assertEquals(java.util.Arrays.asList(141, 101), feedIds(call(support, 1002, "WeiboExt", "service_timeline_filter", "area_id=440000")));
	}

	/**
	 * Sorts the given list in place and returns that same list.
	 */
	private static List<Integer> sorted(List<Integer> l) {
		java.util.Collections.sort(l);
		return l;
	}

	/**
	 * 赞与取消赞改本行与后端的赞数；关注发布者；行、头像、地址分别打开服务详情、用户主页、地图
	 */
	@Test
	public void cardActions() throws Exception {
		support.signIn(1002);
		home = launch();
		waitForTitles("钢琴陪练", "小学数学家教", "空调清洗维修", "家庭日常保洁");
		// Row 1 is service 141 and starts with zero likes.
		assertEquals("0", text(row(1), R.id.fragment_service_item_tv_love_number));

		// The first tap likes the service: the row count becomes 1, the toast reads "操作成功", and
		// the backend's digg_count for 141 becomes 1. The second tap undoes both.
		row(1).findViewById(R.id.fragment_service_item_ll_love).performClick();
		HomeTestSupport.waitFor("赞", new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(text(row(1), R.id.fragment_service_item_tv_love_number))
						&& "操作成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(1, diggCount(141));
		row(1).findViewById(R.id.fragment_service_item_ll_love).performClick();
		HomeTestSupport.waitFor("取消赞", new Callable<Boolean>() {
			public Boolean call() {
				return "0".equals(text(row(1), R.id.fragment_service_item_tv_love_number));
			}
		});
		assertEquals(0, diggCount(141));

		// 1002 已关注 1001，还没关注 1010
		assertEquals(View.GONE, row(3).findViewById(R.id.fragment_service_btn_atten).getVisibility());
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.fragment_service_btn_atten).getVisibility());
		row(1).findViewById(R.id.fragment_service_btn_atten).performClick();
		HomeTestSupport.waitFor("关注", new Callable<Boolean>() {
			public Boolean call() {
				return row(1).findViewById(R.id.fragment_service_btn_atten).getVisibility() == View.GONE;
			}
		});
		// Following 1010 again returns the "already followed" message, which proves the tap above
		// reached the backend.
		assertEquals("已经关注了", call(support, 1002, "User", "follow", "uid=1010").getAsJsonObject().get("msg").getAsString());

		// The row, the avatar and the address each start a different activity. Each
		// getNextStartedActivity call takes the latest started intent in turn, and the extras
		// carry the feed id, the publisher uid and the latitude as a string.
		row(1).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityServiceDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(141, detail.getIntExtra("weibo_id", 0));
		row(1).findViewById(R.id.fragment_service_item_img_user).performClick();
		Intent user = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityUserInfo_2.class.getName(), user.getComponent().getClassName());
		assertEquals(1010, user.getIntExtra("uid", 0));
		row(1).findViewById(R.id.fragment_service_item_stub_address).performClick();
		Intent map = shadowOf(home).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("23.12", map.getStringExtra("latitude"));
	}

	/** 后端存着的服务 feedId 的赞数（服务详情所答） */
	private int diggCount(int feedId) throws Exception {
		// Reads digg_count from the weibo_detail reply, seen as user 1002.
		return call(support, 1002, "WeiboExt", "weibo_detail", "feed_id=" + feedId).getAsJsonObject().get("digg_count").getAsInt();
	}

	/**
	 * 服务列表的视图重建后仍收事件；上拉过后收到服务增删的事件从第一页重新取
	 */
	@Test
	public void listEventsAfterViewRebuildAndPullUpReloadFromTheTop() throws Exception {
		support.signIn(1002);
		home = launch();
		waitForTitles("钢琴陪练", "小学数学家教", "空调清洗维修", "家庭日常保洁");
		// Detaching and attaching rebuilds the fragment's view. The fragment must still be
		// registered on the default EventBus afterwards.
		ServiceListFragment f = services();
		f.getFragmentManager().beginTransaction().detach(f).commitNow();
		f.getFragmentManager().beginTransaction().attach(f).commitNow();
		assertTrue(EventBus.getDefault().isRegistered(f));
		HomeTestSupport.settle(300);
		// Moves to a second page first, so the event below has to reset paging rather than add to
		// the current page.
		services().onPullUpToRefresh(null);
		HomeTestSupport.settle(300);
		FeedTestData.addServices(support.backend, 101, 1001, 301, 1);
		EventBus.getDefault().post(new EventBusInsDelList());
		// After the insert/delete event the list is fetched from the first page again. The new
		// service "服务 301" is at the top and the four originals follow once each.
		waitForTitles("服务 301", "钢琴陪练", "小学数学家教", "空调清洗维修", "家庭日常保洁");
	}

	/**
	 * 复用的行换成没有图片、坐标为 0、用户组为空的服务：不留上一项的封面高度与地图点击，不因空的用户组出错
	 */
	@Test
	public void recycledRowDropsThePreviousCoverAndMapTap() throws Exception {
		support.signIn(1002);
		home = launch();
		// The first real row is fetched from the backend; bare is a deep copy of it, so editing
		// bare leaves the original item unchanged.
		JsonArray feed = call(support, 1002, "WeiboExt", "service_timeline_filter", "count=20").getAsJsonArray();
		JsonObject bare = feed.get(1).getAsJsonObject().deepCopy();
		// The copy loses its attachments, gets 0.0 coordinates and gets an empty user_group, which
		// are the three cases the recycled row has to handle.
		bare.remove("attach_info");
		bare.addProperty("latitude", "0.0");
		bare.addProperty("longitude", "0.0");
		bare.getAsJsonObject("user_info").add("user_group", new JsonArray());
		// Both items are parsed into HomeFragmentServiceBean through one JSON array text.
		ArrayList<HomeFragmentServiceBean> items = new Gson().fromJson("[" + feed.get(1) + "," + bare + "]",
				new TypeToken<ArrayList<HomeFragmentServiceBean>>() {}.getType());
		ServiceListFragmentAdapter a = new ServiceListFragmentAdapter(home);
		a.setListData(items);
		// The first view, built fresh, has a click listener on the address stub.
		View v = a.getView(0, null, serviceList());
		assertTrue(v.findViewById(R.id.fragment_service_item_stub_address).hasOnClickListeners());
		// Reusing that view for the bare item must reset the cover height to WRAP_CONTENT and drop
		// the map click listener.
		v = a.getView(1, v, serviceList());
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, v.findViewById(R.id.fragment_service_item_img_main).getLayoutParams().height);
		assertFalse(v.findViewById(R.id.fragment_service_item_stub_address).hasOnClickListeners());
	}
}
