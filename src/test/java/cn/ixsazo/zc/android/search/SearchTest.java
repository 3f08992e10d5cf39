/*
 * Robolectric tests that drive the real search, search-history and recommended-topic screens
 * against the local test servers started by HomeTestSupport. setUp resets the search-history
 * singleton, starts the servers and signs in user 1001. Each test builds activities from the
 * intents that earlier screens emit. It then polls with waitFor until the asynchronous loads land
 * before asserting on list contents, stored history and dialogs. tearDown stops the servers again.
 */
package cn.ixsazo.zc.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.homepage.AggregateActivity;
import cn.ixsazo.zc.android.homepage.Bean.HomeFragmentServiceBean;
import cn.ixsazo.zc.android.homepage.HomeFeedTest;
import cn.ixsazo.zc.android.recommend.activity.RecommendNavigatorActivity;
import cn.ixsazo.zc.android.search.domain.SearchRecordBean;
import cn.ixsazo.zc.android.search.ui.SearchActivity;
import cn.ixsazo.zc.android.search.ui.SearchResultActivity;
import cn.ixsazo.zc.db.SearchRecordSqlHelper;
import cn.ixsazo.zc.t4.android.ActivityHome;
import cn.ixsazo.zc.t4.android.HomeTestSupport;

import com.viewpagerindicator.MenuViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 搜索与推荐专题经真实的界面与后端替身
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * The signed-in user; records inserted by hand and the history query both use this uid, so
	 * history() sees them.
	 */
	private static final int UID = 1001;
	private final HomeTestSupport support = new HomeTestSupport();
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// 搜索历史库是进程内的单例：每个测试的应用是新的，换掉上一个测试留下的
		Field f = SearchRecordSqlHelper.class.getDeclaredField("instance");
		// Reflection is needed because the field is private; a null target works because the field
		// is static.
		f.setAccessible(true);
		f.set(null, null);
		support.startServers(app);
		support.signIn(UID);
	}

	@After
	public void tearDown() {
		support.stopServers();
	}

	private List<SearchRecordBean> history() {
		// Reads at most 9 records for UID, newest use time first, as
		// historyKeepsTheLatestNinePerUser checks.
		return SearchRecordSqlHelper.getInstance(app).getSearchRecordByCountSortByTime(UID, 9);
	}

	private SearchActivity openSearch() throws Exception {
		return openSearch(new Intent(app, SearchActivity.class));
	}

	private SearchActivity openSearch(Intent i) throws Exception {
		final SearchActivity a = Robolectric.buildActivity(SearchActivity.class, i).setup().get();
		// The hot-tag grid fills from an asynchronous load, so waiting for it means the screen has
		// finished loading before a test types or clicks.
		HomeTestSupport.waitFor("热门分类", () -> ((GridView) a.findViewById(R.id.gv_hot_tags)).getCount() > 0);
		return a;
	}

	private void search(SearchActivity a, String key) {
		EditText et = (EditText) a.findViewById(R.id.et_search);
		et.setText(key);
		// Firing IME_ACTION_SEARCH on the field acts like pressing the keyboard's search key,
		// which is what starts the search.
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private ListView showList(Intent i, Class<? extends android.app.Activity> c) throws Exception {
		// Serves both SearchResultActivity and AggregateActivity, which share the
		// lv_service_result id; it returns once at least one row is shown.
		final ListView lv = (ListView) Robolectric.buildActivity(c, i).setup().get().findViewById(R.id.lv_service_result);
		HomeTestSupport.waitFor("服务列表", () -> lv.getCount() > 0);
		return lv;
	}

	@Test
	public void searchByKeyListsMatchesStoresHistoryAndHotTagListsItsServices() throws Exception {
		// 从首页头部的“搜索”进入
		ActivityHome home = HomeFeedTest.launch();
		home.findViewById(R.id.tv_home_search).performClick();
		// Under Robolectric the click only records the next intent, so the test builds
		// SearchActivity from that intent itself.
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());
		SearchActivity a = openSearch(open);
		search(a, "辅导");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), i.getComponent().getClassName());
		ListView lv = showList(i, SearchResultActivity.class);
		// The key 辅导 matches two services, listed with feed 142 before 141.
		assertEquals(2, lv.getCount());
		assertEquals("142", ((HomeFragmentServiceBean) lv.getItemAtPosition(0)).getFeed_id());
		assertEquals("141", ((HomeFragmentServiceBean) lv.getItemAtPosition(1)).getFeed_id());
		// History is polled rather than read once, because the write may finish after the result
		// screen opens.
		HomeTestSupport.waitFor("历史", () -> history().size() == 1);
		assertEquals("辅导", history().get(0).getSearchKey());

		// 热门分类“家电维修”（第 5 个：维修服务组之后）列出它的服务
		GridView tags = (GridView) a.findViewById(R.id.gv_hot_tags);
		assertEquals("家电维修", tags.getItemAtPosition(5));
		// A null view with position 5 and id 5 runs the grid's item-click listener, as a tap on
		// that tag would.
		tags.performItemClick(null, 5, 5);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(AggregateActivity.class.getName(), i.getComponent().getClassName());
		lv = showList(i, AggregateActivity.class);
		assertEquals(1, lv.getCount());
		assertEquals("102", ((HomeFragmentServiceBean) lv.getItemAtPosition(0)).getFeed_id());
	}

	@Test
	public void blankKeyIsNotSearchedNorStored() throws Exception {
		SearchActivity a = openSearch();
		search(a, "   ");
		// A blank key opens nothing, so the test can only let 300 ms pass and then check that no
		// intent and no history appeared.
		HomeTestSupport.settle(300);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(history().isEmpty());
	}

	@Test
	public void historyKeepsTheLatestNinePerUser() throws Exception {
		SearchRecordSqlHelper db = SearchRecordSqlHelper.getInstance(app);
		// Ten records with use times 1001 to 1010 are stored. The query keeps nine, so 词10 (1010)
		// comes first, 词2 (1002) comes last and the oldest, 词1, is left out.
		for (int k = 1; k <= 10; k++) {
			SearchRecordBean b = new SearchRecordBean();
			b.setSearchKey("词" + k);
			b.setCount(1);
			b.setUid(UID);
			b.setUseTime(1000 + k);
			db.setSearchRecord(b);
		}
		List<SearchRecordBean> h = history();
		assertEquals(9, h.size());
		assertEquals("词10", h.get(0).getSearchKey());
		assertEquals("词2", h.get(8).getSearchKey());
	}

	@Test
	public void clearHistoryAsksThenEmptiesIt() throws Exception {
		SearchRecordBean b = new SearchRecordBean();
		b.setSearchKey("保洁");
		b.setCount(1);
		b.setUid(UID);
		b.setUseTime(1000);
		SearchRecordSqlHelper.getInstance(app).setSearchRecord(b);
		SearchActivity a = openSearch();
		final RecyclerView rv = (RecyclerView) a.findViewById(R.id.rv_search_record);
		// One stored record yields two adapter items: the record itself and the row holding the
		// clear action.
		HomeTestSupport.waitFor("历史与清空", () -> rv.getAdapter().getItemCount() == 2);
		// RecyclerView creates child views only during layout, so an explicit measure and layout
		// at 720x1000 is needed before getChildAt(1) can return the clear row.
		rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 720, 1000);
		rv.getChildAt(1).findViewById(R.id.tv_right).performClick();
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("是否要清空历史记录？", ((TextView) d.findViewById(R.id.tv_alert_message)).getText().toString());
		// Both the database and the on-screen list are checked right after confirming, without any
		// wait.
		d.findViewById(R.id.tv_alert_positive).performClick();
		assertTrue(history().isEmpty());
		assertEquals(0, rv.getAdapter().getItemCount());
	}

	@Test
	public void recommendTopicShowsDefaultTitleBannerAndCategoryServices() throws Exception {
		// 首页头部的“推荐”列出推荐的服务分类，选“家电维修”打开它所在的专题
		ActivityHome home = HomeFeedTest.launch();
		home.findViewById(R.id.tv_home_right).performClick();
		// The recommended categories come from the backend, so the choice dialog appears only
		// after a load.
		HomeTestSupport.waitFor("推荐", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog choose = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("家电维修", choose.getItems()[1].toString());
		// Item 1, 家电维修, yields RECOMMEND_ID "1", the topic whose tabs are 保洁 and 家电维修.
		choose.clickOnItem(1);
		Intent i = shadowOf(home).getNextStartedActivity();
		assertEquals("1", i.getStringExtra(RecommendNavigatorActivity.RECOMMEND_ID));
		final RecommendNavigatorActivity a = Robolectric.buildActivity(RecommendNavigatorActivity.class, i).setup().get();
		final MenuViewPager tabs = (MenuViewPager) a.findViewById(R.id.todayconetnt_mvp_fragment);
		HomeTestSupport.waitFor("专题", () -> tabs.getChildCount() == 2
				&& "推荐".equals(((TextView) a.findViewById(R.id.tv_title_center)).getText().toString()));
		assertEquals("居家生活好帮手", ((TextView) a.findViewById(R.id.tv_description)).getText().toString());
		assertEquals("保洁", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("家电维修", ((TextView) tabs.getChildAt(1)).getText().toString());
		ViewPager pager = (ViewPager) a.findViewById(R.id.todaycontent_vp_fragment);
		// The pager opens on the chosen category's tab, index 1, not on the first tab.
		assertEquals(1, pager.getCurrentItem());
		HomeTestSupport.settle(200);
		// instantiateItem at position 1 returns that page's fragment; its root view is the service
		// list, holding only feed 102.
		android.support.v4.app.Fragment page = (android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, 1);
		ListView lv = (ListView) page.getView();
		assertEquals(1, lv.getCount());
		assertEquals("102", ((HomeFragmentServiceBean) lv.getItemAtPosition(0)).getFeed_id());
		// With the banner loaded, the default share background is hidden and the cycle pager
		// content has children.
		assertEquals(View.GONE, a.findViewById(R.id.default_share_bg).getVisibility());
		assertTrue(((android.widget.LinearLayout) a.findViewById(R.id.recommend_fragment_cycle_viewpager_content)).getChildCount() > 0);
	}

	/** 专题头图取不到（后端不通）时也把列表移到头部下面 */
	@Test
	public void recommendTopicShowsHeaderWhenBannerFails() throws Exception {
		// With the backend stopped, the banner and list requests cannot reach it.
		support.backend.stop();
		support.backend = null;
		final RecommendNavigatorActivity a = Robolectric.buildActivity(RecommendNavigatorActivity.class,
				new Intent(app, RecommendNavigatorActivity.class).putExtra(RecommendNavigatorActivity.RECOMMEND_ID, "1")).setup().get();
		// Six seconds of settling gives the failing requests time to end before the header is
		// polled.
		HomeTestSupport.settle(6000);
		HomeTestSupport.waitFor("列表移到头部下面", () -> {
			// Each poll advances the main looper by 100 ms so that delayed posts get to run.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			return a.isShowHeader();
		});
	}
}
