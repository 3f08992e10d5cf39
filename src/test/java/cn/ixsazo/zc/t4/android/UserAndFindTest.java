/*
 * Drives ActivityHome as user 1002 against the backend stubs that HomeTestSupport starts, covering
 * other users' pages, certificate dialogs and the nearby-people list on the Find tab with its
 * filters. The helpers reach into nested fragments, read adapter items instead of rendered rows,
 * and poll with HomeTestSupport.waitFor until the asynchronously loaded UI matches. setUp must run
 * first: it starts the servers, signs in, and builds home. A test that stops or replaces
 * support.backend does so inside its own body.
 */
package cn.ixsazo.zc.t4.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.homepage.Service.ServiceListFragment;
import cn.ixsazo.zc.android.personal.homepage.FragmentPersonHomPageServce;
import cn.ixsazo.zc.android.personal.homepage.FragmentPersonHomePage;
import cn.ixsazo.zc.android.personal.homepage.FragmentPersonHomePageDemand;
import cn.ixsazo.zc.android.personal.homepage.FragmentPersonHomePageShare;
import cn.ixsazo.zc.android.server.ui.ActivityServiceDetail;
import cn.ixsazo.zc.android.server.ui.ServiceTestSupport;
import cn.ixsazo.zc.entity.TouristDemandEntity;
import cn.ixsazo.zc.t4.android.fragment.FragmentFind;
import cn.ixsazo.zc.t4.android.fragment.FragmentFindPeopleNearBy;
import cn.ixsazo.zc.t4.android.user.ActivityUserInfo_2;
import cn.ixsazo.zc.t4.model.ModelUser;
import cn.ixsazo.zc.t4.model.ModelWeibo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * 别的用户的主页与发现页附近的人及其筛选，从 ActivityHome 起，经后端替身。
 * 以 1002（普通用户）登录：附近的人按最近登录是 赵同学（20 分钟前）、张师傅（50 分钟前，创客）、
 * 王老师（2 天前，创客，女）、陈女士（5 天前，女）；没有登录记录的种子用户不在其中
 */
@RunWith(RobolectricTestRunner.class)
public class UserAndFindTest {
	/**
	 * Owns the stub servers and exposes backend, which some tests stop or replace mid-test.
	 */
	private final HomeTestSupport support = new HomeTestSupport();
	private Application app;
	private ActivityHome home;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		support.startServers(app);
		support.signIn(1002);
		// setup() takes the activity through create, start and resume, so its bottom bar can be
		// clicked at once.
		home = Robolectric.buildActivity(ActivityHome.class).setup().get();
	}

	@After
	public void tearDown() {
		support.stopServers();
	}

	// ---- 发现页 ----

	private View openFind() throws Exception {
		home.findViewById(R.id.fl_bottom_find).performClick();
		HomeTestSupport.waitFor("附近的人", new Callable<Boolean>() {
			public Boolean call() {
				// nearBy() is called twice because it returns null until both the Find fragment
				// and its nearby child exist with views.
				return nearBy() != null && nearBy().getView() != null;
			}
		});
		return nearBy().getView();
	}

	private Fragment nearBy() {
		// Returns null whenever ll_content does not hold a FragmentFind with a view, or when its
		// fl_find_content child is some other page. Only the polls tolerate null, and the other
		// helpers assume openFind has already succeeded.
		Fragment find = home.getSupportFragmentManager().findFragmentById(R.id.ll_content);
		if (!(find instanceof FragmentFind) || find.getView() == null) {
			return null;
		}
		Fragment f = find.getChildFragmentManager().findFragmentById(R.id.fl_find_content);
		return f instanceof FragmentFindPeopleNearBy ? f : null;
	}

	private ListView peopleList() {
		// The pull-to-refresh widget wraps the ListView; getRefreshableView gives the inner list
		// whose adapter holds the data.
		return ((PullToRefreshListView) nearBy().getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	private List<String> people() {
		List<String> names = new ArrayList<String>();
		Adapter adapter = peopleList().getAdapter();
		// A null adapter before the first load yields an empty list, and any item that is not a
		// ModelUser is left out.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof ModelUser) {
				names.add(((ModelUser) adapter.getItem(i)).getUserName());
			}
		}
		return names;
	}

	private void waitPeople(final String... names) throws Exception {
		HomeTestSupport.waitFor("附近的人是 " + Arrays.toString(names), new Callable<Boolean>() {
			public Boolean call() {
				// List equality is order-sensitive, so this waits for exactly these names in this
				// order; with no names it waits for an empty list.
				return people().equals(Arrays.asList(names));
			}
		});
	}

	private void tap(int id) {
		nearBy().getView().findViewById(id).performClick();
	}

	/** 兴趣标签面板里点一个标签（组 group 的第 index 个） */
	private void tapTag(int group, int index) {
		ListView groups = (ListView) nearBy().getView().findViewById(R.id.near_filter_interest_pulltorefer_tag);
		// Rows are inflated afresh through getView with no convertView, so the click reaches
		// whatever listener getView attaches, not a row on screen.
		View row = groups.getAdapter().getView(group, null, groups);
		GridView grid = (GridView) row.findViewById(R.id.gv_marker_tag_group);
		grid.getAdapter().getView(index, null, grid).findViewById(R.id.tv_marker_tag).performClick();
	}

	private void waitTags() throws Exception {
		HomeTestSupport.waitFor("兴趣标签", new Callable<Boolean>() {
			public Boolean call() {
				ListView groups = (ListView) nearBy().getView().findViewById(R.id.near_filter_interest_pulltorefer_tag);
				// Ready once two tag groups are loaded; tapTag only ever uses group 0.
				return groups.getAdapter().getCount() == 2;
			}
		});
	}

	/**
	 * 从发现页点一个人，打开他的主页
	 */
	private ActivityUserInfo_2 openPerson(String name) throws Exception {
		int index = people().indexOf(name);
		assertTrue(name, index >= 0);
		ListView list = peopleList();
		// people() drops the header items, so a header count is added back to get the list
		// position; with one header, the name at index 1 becomes position 2.
		int position = index + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Pops the intent that the item click recorded on home, which must target
		// ActivityUserInfo_2.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityUserInfo_2.class.getName(), intent.getComponent().getClassName());
		return open(intent);
	}

	private ActivityUserInfo_2 open(Intent intent) throws Exception {
		final ActivityUserInfo_2 page = Robolectric.buildActivity(ActivityUserInfo_2.class, intent).setup().get();
		HomeTestSupport.waitFor("主页标签", new Callable<Boolean>() {
			public Boolean call() {
				// Returns only after the tab strip has children, so callers can read tabs(page)
				// right away.
				return ((LinearLayout) page.findViewById(R.id.ll_user_tabs)).getChildCount() > 0;
			}
		});
		return page;
	}

	private static List<String> tabs(ActivityUserInfo_2 page) {
		List<String> titles = new ArrayList<String>();
		LinearLayout tabs = (LinearLayout) page.findViewById(R.id.ll_user_tabs);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			// Every child of ll_user_tabs is assumed to be a TextView; any other child would throw
			// ClassCastException.
			titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
		}
		return titles;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T page(final FragmentActivity activity, final Class<T> type) throws Exception {
		HomeTestSupport.waitFor(type.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				// Polls until a fragment of the requested type, with a view, is among the
				// activity's direct fragments; child fragments are not searched.
				return find(activity, type) != null;
			}
		});
		// The unchecked cast holds because find matched with type.isInstance.
		return (T) find(activity, type);
	}

	private static Fragment find(FragmentActivity activity, Class<? extends Fragment> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.getView() != null) {
				return f;
			}
		}
		return null;
	}

	/** 列表中的 ModelWeibo 的内容 */
	private static List<String> weibos(Fragment f) {
		ListView list = ((PullToRefreshListView) f.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
		List<String> contents = new ArrayList<String>();
		// Collects the content of each ModelWeibo in list order and skips headers and other items.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof ModelWeibo) {
				contents.add(((ModelWeibo) list.getAdapter().getItem(i)).getContent());
			}
		}
		return contents;
	}

	private static void waitWeibos(final Fragment f, final String... contents) throws Exception {
		HomeTestSupport.waitFor(Arrays.toString(contents), new Callable<Boolean>() {
			public Boolean call() {
				// Order-sensitive, like waitPeople.
				return weibos(f).equals(Arrays.asList(contents));
			}
		});
	}

	private static List<String> texts(View view) {
		List<String> into = new ArrayList<String>();
		collect(view, into);
		return into;
	}

	private static void collect(View view, List<String> into) {
		// Hidden views stop the walk, so text under an INVISIBLE or GONE parent is never
		// collected.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews are skipped; the walk is depth-first, so texts come out in layout order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			into.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), into);
			}
		}
	}

	/** 首页服务列表里标题为 title 的服务卡片 */
	private View serviceCard(final String title) throws Exception {
		// The one-slot array lets the polling Callable hand out the list it found.
		final ListView[] list = new ListView[1];
		HomeTestSupport.waitFor("服务卡片 " + title, new Callable<Boolean>() {
			public Boolean call() {
				// Assumes ll_content still holds the home page, whose child fragments include the
				// service list.
				Fragment h = home.getSupportFragmentManager().findFragmentById(R.id.ll_content);
				for (Fragment f : h.getChildFragmentManager().getFragments()) {
					if (f instanceof ServiceListFragment && f.getView() != null) {
						list[0] = ((PullToRefreshListView) f.getView().findViewById(R.id.fragment_service_PullToRefreshListView))
								.getRefreshableView();
						return card(list[0], title) != null;
					}
				}
				return false;
			}
		});
		return card(list[0], title);
	}

	private static View card(ListView list, String title) {
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Null items, such as headers, are skipped; each candidate row is inflated afresh just
			// to read its title.
			if (adapter.getItem(i) != null) {
				View row = adapter.getView(i, null, list);
				TextView t = (TextView) row.findViewById(R.id.fragment_service_item_tv_title);
				if (t != null && title.equals(t.getText().toString())) {
					return row;
				}
			}
		}
		return null;
	}

	/**
	 * 首页服务卡片上点张师傅（创客）的头像打开他的主页：主页/服务/分享，主页有简介、晒图和需求页，
	 * 服务页是他在架的两个服务（点开服务详情），分享页是他的两条分享；“我的”页点自己的头像打开
	 * 自己（普通用户）的主页：主页/分享
	 */
	@Test
	public void userPagesFromAvatars() throws Exception {
		// The avatar on the card belonging to 家庭日常保洁 opens the page of the card's owner, uid 1001.
		serviceCard("家庭日常保洁").findViewById(R.id.fragment_service_item_img_user).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(1001, intent.getIntExtra("uid", 0));
		ActivityUserInfo_2 maker = open(intent);
		assertEquals(Arrays.asList("主页", "服务", "分享"), tabs(maker));
		assertEquals("张师傅", ((TextView) maker.findViewById(R.id.tv_user_name)).getText().toString());

		final FragmentPersonHomePage homeTab = page(maker, FragmentPersonHomePage.class);
		HomeTestSupport.waitFor("晒图", new Callable<Boolean>() {
			public Boolean call() {
				return texts(homeTab.getView()).containsAll(Arrays.asList("十年家政保洁经验", "保洁前后对比", "我的工具箱"));
			}
		});
		assertTrue(homeTab.getChildFragmentManager().findFragmentById(R.id.fl_person_demand) instanceof FragmentPersonHomePageDemand);

		ViewPager pager = (ViewPager) maker.findViewById(R.id.vp_user_info);
		((LinearLayout) maker.findViewById(R.id.ll_user_tabs)).getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		FragmentPersonHomPageServce services = page(maker, FragmentPersonHomPageServce.class);
		waitWeibos(services, "空调清洗维修", "家庭日常保洁");
		ListView serviceList = ((PullToRefreshListView) services.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The first data row sits just after any headers; the same position is used both to
		// inflate it and to click it.
		int first = serviceList.getHeaderViewsCount();
		View row = serviceList.getAdapter().getView(first, null, serviceList);
		assertTrue(texts(row).contains("¥80/台"));
		// Clicking a service row must start ActivityServiceDetail from this page.
		serviceList.performItemClick(row, first, first);
		Intent detail = shadowOf(maker).getNextStartedActivity();
		assertEquals(ActivityServiceDetail.class.getName(), detail.getComponent().getClassName());

		((LinearLayout) maker.findViewById(R.id.ll_user_tabs)).getChildAt(2).performClick();
		waitWeibos(page(maker, FragmentPersonHomePageShare.class), "分享几个厨房去油污的小窍门", "今天给客户做了全屋深度保洁，收工！");

		// “我的”页点头像：自己的主页，普通用户只有 主页/分享
		home.findViewById(R.id.fl_bottom_my).performClick();
		HomeTestSupport.waitFor("我的", new Callable<Boolean>() {
			public Boolean call() {
				// The head image appears inside home only once the My fragment is attached.
				return home.findViewById(R.id.my_fragment_img_head) != null;
			}
		});
		home.findViewById(R.id.my_fragment_img_head).performClick();
		Intent mine = shadowOf(home).getNextStartedActivity();
		// The own page is opened for the signed-in uid 1002; as a regular user it has no 服务 tab.
		assertEquals(1002, mine.getIntExtra("uid", 0));
		ActivityUserInfo_2 own = open(mine);
		assertEquals(Arrays.asList("主页", "分享"), tabs(own));
		((LinearLayout) own.findViewById(R.id.ll_user_tabs)).getChildAt(1).performClick();
		waitWeibos(page(own, FragmentPersonHomePageShare.class), "周末去了趟海边，天气真好");
	}

	/** 分享页的刷新失败（后端不通）时收起刷新 */
	@Test
	public void shareTabRefreshEndsOnFailure() throws Exception {
		// Opens the page straight from an intent with uid 1001, bypassing the Find list.
		ActivityUserInfo_2 maker = open(new Intent(app, ActivityUserInfo_2.class).putExtra("uid", 1001));
		((LinearLayout) maker.findViewById(R.id.ll_user_tabs)).getChildAt(2).performClick();
		FragmentPersonHomePageShare share = page(maker, FragmentPersonHomePageShare.class);
		waitWeibos(share, "分享几个厨房去油污的小窍门", "今天给客户做了全屋深度保洁，收工！");
		final PullToRefreshListView list = (PullToRefreshListView) share.getView().findViewById(R.id.pull_refresh_list);
		// Forces the list into the refreshing state, so the test can tell when the failed load
		// ends it.
		list.setRefreshing(false);
		// With the stub stopped, loadRemoteData cannot reach it; the field is cleared afterwards.
		support.backend.stop();
		support.backend = null;
		share.loadRemoteData();
		// Gives the failing request time to finish before the poll below.
		HomeTestSupport.settle(6000);
		HomeTestSupport.waitFor("收起刷新", () -> !list.isRefreshing());
	}

	/** 以 uid 的身份发布一条需求（直接问后端替身） */
	private void postDemand(int uid, String detail) throws Exception {
		JsonObject u = support.backend.getUser(uid);
		// Times are in seconds, so the validity window is now to now + 86400, one day.
		long now = System.currentTimeMillis() / 1000;
		URL url = new URL("http://" + support.backend.getHost() + "/api.php?mod=DemandExt&act=postDemand"
				+ "&oauth_token=" + u.get("oauth_token").getAsString()
				+ "&oauth_token_secret=" + u.get("oauth_token_secret").getAsString()
				+ "&service_category=1&city_id=440100&effective_begin=" + now + "&effective_end=" + (now + 86400)
				+ "&budget=50000&detail=" + URLEncoder.encode(detail, "UTF-8"));
		try (InputStream in = url.openStream(); Scanner sc = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes next() return the whole stream as one token; the stub must
			// answer with status 1.
			assertEquals(1, JsonParser.parseString(sc.useDelimiter("\\A").next()).getAsJsonObject().get("status").getAsInt());
		}
	}

	/**
	 * 主页页签里的需求只有这个用户发布的
	 */
	@Test
	public void userDemandsOnHomeTab() throws Exception {
		// Both users post, but 1001's page must list only 1001's two demands, the later one first.
		postDemand(1001, "找人帮忙搬家");
		postDemand(1002, "周末需要导游");
		postDemand(1001, "需要一位摄影师");
		openFind();
		waitPeople("赵同学", "张师傅", "王老师", "陈女士");
		final FragmentPersonHomePage homeTab = page(openPerson("张师傅"), FragmentPersonHomePage.class);
		HomeTestSupport.waitFor("他的需求", new Callable<Boolean>() {
			public Boolean call() {
				Fragment demands = homeTab.getChildFragmentManager().findFragmentById(R.id.fl_person_demand);
				if (!(demands instanceof FragmentPersonHomePageDemand) || demands.getView() == null) {
					return false;
				}
				ListView list = ((PullToRefreshListView) demands.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
				List<String> details = new ArrayList<String>();
				for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
					if (list.getAdapter().getItem(i) instanceof TouristDemandEntity.DataBean) {
						details.add(((TouristDemandEntity.DataBean) list.getAdapter().getItem(i)).getDetail());
					}
				}
				return details.equals(Arrays.asList("需要一位摄影师", "找人帮忙搬家"));
			}
		});
	}

	private Dialog certificate(ActivityUserInfo_2 page) throws Exception {
		page.findViewById(R.id.tv_user_auth).performClick();
		HomeTestSupport.waitFor("认证证书", new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the latest dialog to be showing; an earlier dialog that is still open
				// would also satisfy this, hence the dismiss below.
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * 机构认证的王老师的证书：机构名、打码的证件号与手机、认证时间
	 */
	@Test
	public void certificateOfOrganisation() throws Exception {
		openFind();
		waitPeople("赵同学", "张师傅", "王老师", "陈女士");
		Dialog dialog = certificate(openPerson("王老师"));
		assertEquals("机构认证", text(dialog, R.id.authentication_title));
		assertEquals("北京悦音艺术培训中心", text(dialog, R.id.authentication_dialog_company_name));
		assertEquals("已认证", text(dialog, R.id.authentication_dialog_usergroup_id));
		// The ID number and phone come back masked; only their first three digits, and the phone's
		// last four, are shown.
		assertEquals("110***************", text(dialog, R.id.authentication_dialog_verifi));
		assertEquals("138****1003", text(dialog, R.id.authentication_dialog_phone));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.authentication_dialog_time).getVisibility());
	}

	/**
	 * 实名认证只显示姓名、打码的身份证与手机；没有通过认证的人显示“未认证”
	 */
	@Test
	public void certificateOfPersonAndUnverified() throws Exception {
		Dialog dialog = certificate(open(new Intent(app, ActivityUserInfo_2.class).putExtra("uid", 1001)));
		assertEquals("实名认证", text(dialog, R.id.authentication_title));
		assertEquals("张建国", text(dialog, R.id.authentication_dialog_company_name));
		assertEquals("440***************", text(dialog, R.id.authentication_dialog_usergroup_id));
		assertEquals("138****1001", text(dialog, R.id.authentication_dialog_phone));
		// For a personal verification this row is GONE, whereas the organisation dialog shows its
		// time row.
		assertEquals(View.GONE, dialog.findViewById(R.id.authentication_lin).getVisibility());
		// Dismissing ensures the next wait cannot be satisfied by this dialog.
		dialog.dismiss();

		// uid 1004 has no verification, so the status reads 未认证 and the phone is left empty.
		dialog = certificate(open(new Intent(app, ActivityUserInfo_2.class).putExtra("uid", 1004)));
		assertEquals("未认证", text(dialog, R.id.authentication_dialog_usergroup_id));
		assertEquals("", text(dialog, R.id.authentication_dialog_phone));
	}

	/**
	 * 类型、性别、登录时间叠加收窄，没有人时显示空，重置后回到全部；标签有所选之一即可，再点取消
	 */
	@Test
	public void filtersNarrowTheList() throws Exception {
		View find = openFind();
		waitPeople("赵同学", "张师傅", "王老师", "陈女士");
		// Filters stack: maker leaves 张师傅 and 王老师, woman leaves 王老师, and one day leaves nobody
		// because 王老师 last logged in 2 days ago.
		tap(R.id.tv_near_filter_people);
		assertEquals(View.VISIBLE, find.findViewById(R.id.near_filter_people_type).getVisibility());
		tap(R.id.near_filter_people_type_tv_people_maker);
		waitPeople("张师傅", "王老师");
		tap(R.id.near_filter_people_type_ll_sex_woman);
		waitPeople("王老师");
		tap(R.id.near_filter_people_type_tv_time_one_day);
		waitPeople();
		// An empty result shows tv_near_empty, and clear restores all four people.
		assertEquals(View.VISIBLE, find.findViewById(R.id.tv_near_empty).getVisibility());
		tap(R.id.tv_near_filter_clear);
		waitPeople("赵同学", "张师傅", "王老师", "陈女士");

		tap(R.id.tv_near_filter_interest);
		waitTags();
		tapTag(0, 0); // 运动
		// Tags combine as "any of": adding 美食 brings 陈女士 in alongside the 运动 matches.
		waitPeople("赵同学", "张师傅");
		tapTag(0, 2); // 美食
		waitPeople("赵同学", "张师傅", "陈女士");
		tapTag(0, 0); // 取消运动
		waitPeople("陈女士");
	}

	/**
	 * 登录时间各档按小时算（半小时、1 小时、3 天），游客不含创客
	 */
	@Test
	public void loginTimeAndTouristRules() throws Exception {
		openFind();
		waitPeople("赵同学", "张师傅", "王老师", "陈女士");
		// The panel is never opened, because performClick fires whether or not the view is shown.
		// Brackets: 30 minutes keeps 赵同学 (20 min); 1 hour adds 张师傅 (50 min); 3 days adds 王老师 (2
		// days) but not 陈女士 (5 days).
		tap(R.id.near_filter_people_type_tv_time_thirty_minutes);
		waitPeople("赵同学");
		tap(R.id.near_filter_people_type_tv_time_one_hour);
		waitPeople("赵同学", "张师傅");
		tap(R.id.near_filter_people_type_tv_time_three_day);
		waitPeople("赵同学", "张师傅", "王老师");
		// Tourist on top of 3 days drops the makers 张师傅 and 王老师.
		tap(R.id.near_filter_people_type_tv_people_tourist);
		waitPeople("赵同学");
	}

	/**
	 * 标签加载失败时提示“标签加载失败”并显示重试行，服务器好了以后点重试载入标签
	 */
	@Test
	public void tagLoadFailureAndRetry() throws Exception {
		// Lets the home page finish its first loads before the backend is swapped out.
		HomeTestSupport.settle(500);
		// 换成一个收下连接就关掉、不回复的服务器（仍占着 80 端口）
		support.backend.stop();
		final ServerSocket broken = new ServerSocket();
		// Address reuse lets the bind succeed right after the stub has released port 80.
		broken.setReuseAddress(true);
		broken.bind(new InetSocketAddress("127.0.0.1", 80));
		Thread closer = new Thread() {
			public void run() {
				try {
					while (true) {
						// Each connection is closed without a reply; the loop ends when
						// broken.close() makes accept throw.
						broken.accept().close();
					}
				} catch (IOException e) {
					// 关闭了
				}
			}
		};
		// Daemon, so a closer thread that is still blocked cannot keep the JVM alive.
		closer.setDaemon(true);
		closer.start();
		View find;
		try {
			find = openFind();
			// 没有回复时请求先重试几次（约 7.5 秒）
			HomeTestSupport.settle(6000);
			HomeTestSupport.waitFor("标签加载失败", new Callable<Boolean>() {
				public Boolean call() {
					return ShadowToast.showedToast("标签加载失败");
				}
			});
		} finally {
			// Runs even when a wait fails, so the port is freed and a working stub is back on
			// support.backend before the retry.
			broken.close();
			support.backend = ServiceTestSupport.startServer();
		}
		// After the failure the retry row is visible; once the tags load after clicking it, the
		// row must be GONE.
		View retry = find.findViewById(R.id.ll_refresh);
		assertEquals(View.VISIBLE, retry.getVisibility());
		retry.performClick();
		waitTags();
		assertEquals(View.GONE, retry.getVisibility());
	}
}
