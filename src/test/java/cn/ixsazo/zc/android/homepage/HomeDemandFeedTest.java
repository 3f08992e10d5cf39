/*
 * Drives the demand tab of the real home activity under Robolectric against the test servers. Each
 * test stores demands through the backend as user 1001, signs in as another user, launches
 * ActivityHome through HomeFeedTest.launch and clicks the demand tab. The helpers reach
 * HomeDemandFragment through HomeFeedTest.child and read every row's detail text through the
 * unwrapped adapter. waitForDetails then waits until that list equals an expected order. city()
 * walks the area panel from a province row to a city cell. Servers are started in setUp and
 * stopped in tearDown, around every test.
 */
package cn.ixsazo.zc.android.homepage;

import static cn.ixsazo.zc.android.homepage.HomeFeedTest.adapterOf;
import static cn.ixsazo.zc.android.homepage.HomeFeedTest.call;
import static cn.ixsazo.zc.android.homepage.HomeFeedTest.child;
import static cn.ixsazo.zc.android.homepage.HomeFeedTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.demand.manager.DemandListActivity;
import cn.ixsazo.zc.android.demand.manager.DemandReceiveOrderActivity;
import cn.ixsazo.zc.t4.android.ActivityHome;
import cn.ixsazo.zc.t4.android.HomeTestSupport;
import cn.ixsazo.zc.t4.android.fragment.HomeDemandFragment;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 首页需求列表经真实的 ActivityHome → 首页标签 → “需求”页签与后端替身
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDemandFeedTest {
	/**
	 * support owns the servers and the signed-in user; home is assigned by each test after launch,
	 * and every helper below reads it, so no helper may run before that.
	 */
	private final HomeTestSupport support = new HomeTestSupport();
	private ActivityHome home;

	@Before
	public void setUp() throws Exception {
		// Uses HomeFeedTest's loop, which retries the start on BindException instead of failing at
		// once.
		HomeFeedTest.startServers(support, RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		support.stopServers();
	}

	/** 以 1001 的身份存一条需求：服务分类 category，城市 cityId */
	private void postDemand(String category, String cityId, String detail) throws Exception {
		// Unix seconds; the window runs from now to now + 864000 (10 × 86400), so the demand is
		// live for ten days. The detail is URL-encoded because it holds Chinese text, and status 1
		// is what the backend returns on success.
		long now = System.currentTimeMillis() / 1000;
		assertEquals(1, call(support, 1001, "DemandExt", "postDemand", "service_category=" + category + "&city_id=" + cityId
				+ "&effective_begin=" + now + "&effective_end=" + (now + 10 * 86400) + "&budget=50000&detail="
				+ URLEncoder.encode(detail, "UTF-8")).getAsJsonObject().get("status").getAsInt());
	}

	private HomeDemandFragment demands() {
		// Returns null until a HomeDemandFragment with a built view exists, which is why the wait
		// below tests for null before reading rows.
		return child(home, HomeDemandFragment.class);
	}

	private View find(int id) {
		return demands().getView().findViewById(id);
	}

	private List<String> details() {
		// The refreshable ListView may carry pull-to-refresh header and footer rows, so counts and
		// rows come from adapterOf, not from the ListView itself.
		ListView lv = ((PullToRefreshListView) find(R.id.home_nearpeople_PullToRefreshListView)).getRefreshableView();
		List<String> r = new ArrayList<String>();
		// Passing a null convertView makes every row a fresh view, so the text read never depends
		// on a recycled row.
		for (int i = 0; i < adapterOf(lv).getCount(); i++)
			r.add(text(adapterOf(lv).getView(i, null, lv), R.id.tv_demand_item_detail));
		return r;
	}

	private void waitForDetails(final String... expected) throws Exception {
		HomeTestSupport.waitFor("需求列表 " + Arrays.asList(expected), new Callable<Boolean>() {
			public Boolean call() {
				// The whole ordered list must match. The tests expect the newest demand first, the
				// reverse of the order they were posted.
				return demands() != null && details().equals(Arrays.asList(expected));
			}
		});
	}

	/** 地区面板里第 group 个省下名为 title 的市 */
	private View city(final int group, final String title) throws Exception {
		// Waits until the adapter has more than group rows, so that getView(group) is a valid
		// position.
		final ListView areas = (ListView) find(R.id.service_filter_list);
		HomeTestSupport.waitFor("地区", new Callable<Boolean>() {
			public Boolean call() {
				return areas.getAdapter() != null && areas.getAdapter().getCount() > group;
			}
		});
		// Each province row holds its own GridView of cities; a city is matched on the text of
		// tv_filter_address, and the first match wins.
		GridView cities = (GridView) areas.getAdapter().getView(group, null, areas).findViewById(R.id.gv_filter_address_group);
		for (int i = 0; i < cities.getAdapter().getCount(); i++) {
			View v = cities.getAdapter().getView(i, null, cities).findViewById(R.id.tv_filter_address);
			if (title.equals(text(v, R.id.tv_filter_address)))
				return v;
		}
		// Fails the test with the missing city's name when no cell in that province matches.
		throw new AssertionError("没有 " + title);
	}

	/**
	 * “需求”页签列出存着的需求；选服务类型、再选城市并确定后只剩相符的需求
	 */
	@Test
	public void demandFeedNarrowsByTagAndArea() throws Exception {
		// Three demands over categories 1, 2, 1 and two city ids; only the third has both category
		// 1 and city 110100, so it is the one left after both filters.
		postDemand("1", "440100", "广州两日游导游");
		postDemand("2", "110100", "北京包车一天");
		postDemand("1", "110100", "故宫讲解导游");
		// Signed in as 1002, so the feed shows demands that another user posted.
		support.signIn(1002);
		home = HomeFeedTest.launch();
		home.findViewById(R.id.tv_home_demand).performClick();
		// All three are listed, in the reverse of posting order.
		waitForDetails("故宫讲解导游", "北京包车一天", "广州两日游导游");

		find(R.id.home_demand_fragment_tv_filtrate).performClick();
		assertEquals(View.VISIBLE, find(R.id.home_demand_fragment_filterte_view).getVisibility());
		final GridView tags = (GridView) find(R.id.home_demand_filterte_pregridView);
		HomeTestSupport.waitFor("服务类型", new Callable<Boolean>() {
			public Boolean call() {
				// Waits for all six service-type tags. Index 0 must be the "导游" tag, which matches
				// category 1 in this data.
				return tags.getAdapter().getCount() == 6;
			}
		});
		CheckBox guide = (CheckBox) tags.getAdapter().getView(0, null, tags);
		assertEquals("导游", guide.getText().toString());
		guide.performClick();
		// Confirming the tag filter drops the category-2 demand and leaves the two category-1
		// ones.
		find(R.id.home_demand_tv_filter_sure).performClick();
		waitForDetails("故宫讲解导游", "广州两日游导游");

		find(R.id.home_demand_fragment_tv_all).performClick();
		assertEquals(View.VISIBLE, find(R.id.home_demand_fragment_filterte_address).getVisibility());
		// Province row 1 holds "北京市". Together with the tag that is still selected, only the
		// category-1 demand in city 110100 remains.
		city(1, "北京市").performClick();
		find(R.id.home_demand_tv_filter_sure).performClick();
		waitForDetails("故宫讲解导游");
	}

	/**
	 * 筛选无结果时列表清空并通知到 ListView；清除服务类型后确定回到全部；地区重新载入后再点原先选的城市是选上它
	 */
	@Test
	public void emptyResultClearedTagsAndReloadedAreas() throws Exception {
		postDemand("1", "440100", "广州两日游导游");
		postDemand("2", "110100", "北京包车一天");
		support.signIn(1002);
		home = HomeFeedTest.launch();
		home.findViewById(R.id.tv_home_demand).performClick();
		waitForDetails("北京包车一天", "广州两日游导游");

		find(R.id.home_demand_fragment_tv_filtrate).performClick();
		final GridView tags = (GridView) find(R.id.home_demand_filterte_pregridView);
		HomeTestSupport.waitFor("服务类型", () -> tags.getAdapter().getCount() == 6);
		// Service-type tags load here the same way as in the first test.
		tags.getAdapter().getView(5, null, tags).performClick(); // 门票：没有这类需求
		find(R.id.home_demand_tv_filter_sure).performClick();
		// With no arguments this waits for an empty list.
		waitForDetails();
		ListView lv = ((PullToRefreshListView) find(R.id.home_nearpeople_PullToRefreshListView)).getRefreshableView();
		// The ListView's own count must equal the adapter's count; a ListView that was not
		// notified would still report the old rows.
		assertEquals(lv.getAdapter().getCount(), lv.getCount());

		find(R.id.home_demand_fragment_tv_filtrate).performClick();
		// Clearing the tags and then confirming must bring back the full, unfiltered list.
		find(R.id.home_demand_tv_filter_clear).performClick();
		find(R.id.home_demand_tv_filter_sure).performClick();
		waitForDetails("北京包车一天", "广州两日游导游");

		find(R.id.home_demand_fragment_tv_all).performClick();
		// Gives the area panel time to load before city() looks up the row.
		HomeTestSupport.settle(500);
		city(1, "北京市").performClick();
		// resetData reloads the area panel. The wait holds until the city shows as unselected
		// again, and the next click must select it rather than toggle it off.
		demands().addressView.resetData();
		HomeTestSupport.waitFor("地区重新载入", () -> !city(1, "北京市").isSelected());
		city(1, "北京市").performClick();
		find(R.id.home_demand_tv_filter_sure).performClick();
		// Only the demand in city 110100 passes, since the tags were cleared above.
		waitForDetails("北京包车一天");
	}

	/** 后端关了需求开关、用户未认证：首页已显示后 init_launcher 的回答才到，需求页签也随即隐去，不必切换标签 */
	@Test
	public void demandTabHidesWhenLauncherSaysSo() throws Exception {
		support.signIn(1002);
		home = HomeFeedTest.launch();
		// The tab must be visible before the switch is turned off, so the later GONE comes from
		// the new reply.
		HomeTestSupport.settle(300);
		final View tab = home.findViewById(R.id.tv_home_demand);
		assertEquals(View.VISIBLE, tab.getVisibility());
		// The backend's demand-tab flag is turned off only after the home screen is already shown.
		support.backend.setShowDemandTab(false);
		// Calling Version() makes the reply with the flag off arrive while the home screen is
		// already up, without switching tabs.
		home.Version();
		try {
			HomeTestSupport.waitFor("需求页签隐去", new Callable<Boolean>() {
				public Boolean call() {
					return tab.getVisibility() == View.GONE;
				}
			});
		} finally {
			// isShowDemandTab is static, so it is put back in finally. That way later tests in the
			// same JVM start with the tab shown even when the wait fails.
			ActivityHome.isShowDemandTab = true;
		}
	}

	/** 需求页签下头部右边的“我的”打开我的需求与接单列表 */
	@Test
	public void demandTabOpensMyDemandsAndQuotes() throws Exception {
		// Signed in as 1001, who owns demands; once the demand tab is shown, the right-hand header
		// reads "我的".
		support.signIn(1001);
		home = HomeFeedTest.launch();
		TextView right = (TextView) home.findViewById(R.id.tv_home_right);
		home.findViewById(R.id.tv_home_demand).performClick();
		assertEquals("我的", right.getText().toString());
		String[] opened = new String[2];
		// Each pass clicks the header, picks item i of the newest dialog and records the class of
		// the activity it started: item 0 opens DemandListActivity, item 1 opens
		// DemandReceiveOrderActivity.
		for (int i = 0; i < 2; i++) {
			right.performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			opened[i] = shadowOf(home).getNextStartedActivity().getComponent().getClassName();
		}
		assertEquals(DemandListActivity.class.getName(), opened[0]);
		assertEquals(DemandReceiveOrderActivity.class.getName(), opened[1]);
	}
}
