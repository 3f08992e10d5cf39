/*
 * Exercises the service detail screen, the likers list and the per-level evaluation pages under
 * Robolectric, each test against a fresh BackendServer. A test signs a seeded user in, builds an
 * activity from an Intent, then polls with waitUntil until adapter counts or rendered texts show
 * the server's replies, because those replies arrive asynchronously. Rows are checked by asking
 * the list's adapter to render a fresh view rather than reading laid-out children. Server-side
 * effects such as favourites and like counts are confirmed by a direct call made as the signed-in
 * user.
 */
package cn.ixsazo.zc.android.server.ui;

import static cn.ixsazo.zc.android.server.ui.ServiceTestSupport.adapterOf;
import static cn.ixsazo.zc.android.server.ui.ServiceTestSupport.call;
import static cn.ixsazo.zc.android.server.ui.ServiceTestSupport.signIn;
import static cn.ixsazo.zc.android.server.ui.ServiceTestSupport.startServer;
import static cn.ixsazo.zc.android.server.ui.ServiceTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import cn.ixsazo.zc.R;
import cn.ixsazo.zc.entity.BrowerEntity;
import cn.ixsazo.zc.android.server.domain.UserInfoBean;
import cn.ixsazo.zc.order.OrderCreateActivity;
import cn.ixsazo.zc.t4.adapter.AdapterViewPager;
import cn.ixsazo.zc.t4.android.EvaluateActivity;
import cn.ixsazo.zc.t4.model.ModelEvaluateEntity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * 服务详情、赞过的人、按等级的评价，经真实界面与后端替身
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceDetailTest {
	/**
	 * One server per test: setUp replaces it and tearDown stops it, so seeded data changed by one
	 * test never leaks into the next.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** 打开种子服务 101（张师傅 1001 的“家庭日常保洁”），等详情、发布者与评价都到 */
	private ActivityServiceDetail openDetail() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityServiceDetail.class);
		// 101 selects the seeded service; every detail-based test in this class reads that same
		// record.
		intent.putExtra("weibo_id", 101);
		intent.putExtra("is_del", false);
		// setup() drives create, start and resume, which is what makes the activity issue its
		// requests.
		final ActivityServiceDetail a = Robolectric.buildActivity(ActivityServiceDetail.class, intent).setup().get();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The wait ends only at six rows; callers index rows 0 to 5 directly, so returning
				// at a smaller count would make those lookups fail.
				return detailAdapter(a).getCount() == 6;
			}
		});
		return a;
	}

	private static ListView detailList(ActivityServiceDetail a) {
		// The adapter sits on the inner ListView, not on the pull-to-refresh wrapper, so the
		// wrapper is unwrapped first.
		return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	private static BaseAdapter detailAdapter(ActivityServiceDetail a) {
		return adapterOf(detailList(a));
	}

	/** 详情第 row 行按当前数据画出来的样子 */
	private static View row(ActivityServiceDetail a, int row) {
		// Passing a null convertView forces a fresh inflation, so the returned row reflects the
		// adapter's current data even if the list was never laid out.
		return detailAdapter(a).getView(row, null, detailList(a));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsTheServiceFavouriteFlipsAndBuyOpensTheOrderForm() throws Exception {
		// 1002 is not the publisher (1001), so the buy button later opens the order form instead
		// of being refused.
		signIn(server, 1002);
		final ActivityServiceDetail a = openDetail();
		View head = row(a, 0);
		assertEquals("家庭日常保洁", text(head, R.id.tv_detail_title));
		assertEquals("￥120/次", text(head, R.id.tv_detail_price));
		assertEquals("张师傅", text(row(a, 1), R.id.tv_detail_uname));
		assertEquals(3, ((LinearLayout) row(a, 3).findViewById(R.id.ll_detail_images)).getChildCount());
		View evaluate = row(a, 5);
		assertEquals("评价(4)", text(evaluate, R.id.tv_detail_evaluate_count));
		// 最新的三条评价
		assertEquals(3, ((LinearLayout) evaluate.findViewById(R.id.ll_detail_evaluates)).getChildCount());

		// The wait polls the activity's weibo model rather than the button text, so it passes only
		// once the reply has been applied.
		a.tv_collect.performClick();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.weibo.isFavorited();
			}
		});
		// Confirms the favourite on the server side; the second click then restores "0", leaving
		// the state as the test found it.
		assertEquals("1", call(server, 1002, "WeiboExt", "weibo_detail", "feed_id=101").get("is_favorite").getAsString());
		a.tv_collect.performClick();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !a.weibo.isFavorited();
			}
		});
		assertEquals("0", call(server, 1002, "WeiboExt", "weibo_detail", "feed_id=101").get("is_favorite").getAsString());

		a.findViewById(R.id.tv_pay_service).performClick();
		// getNextStartedActivity pops the intent the click queued; only the target class and the
		// presence of the weibo extra are checked.
		Intent order = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderCreateActivity.class.getName(), order.getComponent().getClassName());
		assertNotNull(order.getSerializableExtra("weibo"));
	}

	@Test
	public void likeShowsTheUserAmongTheLikersAndUnlikeRemovesThem() throws Exception {
		signIn(server, 1002);
		final ActivityServiceDetail a = openDetail();
		a.findViewById(R.id.tv_like).performClick();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// 李小姐 is the name of the signed-in user 1002, so this text means the like reached
				// the server and the header was redrawn.
				return text(row(a, 0), R.id.tv_detail_digg).equals("李小姐 等1人赞过");
			}
		});

		row(a, 0).findViewById(R.id.tv_detail_digg).performClick();
		Intent likers = shadowOf(a).getNextStartedActivity();
		assertEquals(DiggDetailListActivity.class.getName(), likers.getComponent().getClassName());
		// Building from the captured intent gives the likers screen exactly the extras the detail
		// screen put in.
		final DiggDetailListActivity list = Robolectric.buildActivity(DiggDetailListActivity.class, likers).setup().get();
		final ListView lv = ((PullToRefreshListView) list.findViewById(R.id.digg_detail_list_pulltorefresh)).getRefreshableView();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return adapterOf(lv).getCount() == 1;
			}
		});
		assertEquals("李小姐", text(adapterOf(lv).getView(0, null, lv), R.id.unnames));
		// 上拉接着最后一条往后取：没有更多时列表不变（不会把第一页再接一遍）
		list.onPullUpToRefresh(null);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The load-more request has finished once the latest dialog has closed; the count
				// is only checked after that.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertEquals(1, adapterOf(lv).getCount());

		// A second tap on the same button unlikes, and the header falls back to the no-likes text.
		a.findViewById(R.id.tv_like).performClick();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(row(a, 0), R.id.tv_detail_digg).equals("还没有人赞过");
			}
		});
		assertEquals("0", call(server, 1002, "WeiboExt", "weibo_detail", "feed_id=101").get("digg_count").getAsString());
	}

	/** 在两位赞过的人上先后点关注，回复都还没到：各行按自己被点时的状态翻转（1002 关注着张师傅，没关注王老师） */
	@Test
	public void followTappedOnTwoLikersFlipsEachByItsOwnState() throws Exception {
		// 1001 and 1003 like the service through the API before 1002 signs in, so the list holds
		// exactly those two likers and not the viewer.
		call(server, 1001, "Weibo", "digg_weibo", "feed_id=101");
		call(server, 1003, "Weibo", "digg_weibo", "feed_id=101");
		signIn(server, 1002);
		DiggDetailListActivity list = Robolectric.buildActivity(DiggDetailListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				DiggDetailListActivity.class).putExtra(DiggDetailListActivity.FEED_ID, 101)).setup().get();
		final ListView lv = ((PullToRefreshListView) list.findViewById(R.id.digg_detail_list_pulltorefresh)).getRefreshableView();
		waitUntil(() -> adapterOf(lv).getCount() == 2);
		final UserInfoBean wang = (UserInfoBean) adapterOf(lv).getItem(0), zhang = (UserInfoBean) adapterOf(lv).getItem(1);
		// Both taps fire back to back with no wait between them, so neither follow reply has
		// arrived when the second row is tapped.
		adapterOf(lv).getView(0, null, lv).findViewById(R.id.image_add).performClick();
		adapterOf(lv).getView(1, null, lv).findViewById(R.id.image_add).performClick();
		// Expected end state: 王老师, unfollowed before, becomes followed; 张师傅, followed before,
		// becomes unfollowed.
		waitUntil(() -> wang.getFollow_status().getFollowing() == 1 && zhang.getFollow_status().getFollowing() == 0);
	}

	@Test
	public void evaluationTabsListEachLevelSeparately() throws Exception {
		signIn(server, 1002);
		ActivityServiceDetail a = openDetail();
		row(a, 5).findViewById(R.id.tv_detail_evaluate_all).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(EvaluateActivity.class.getName(), intent.getComponent().getClassName());
		EvaluateActivity e = Robolectric.buildActivity(EvaluateActivity.class, intent).setup().get();
		final AdapterViewPager pages = (AdapterViewPager) ((ViewPager) e.findViewById(R.id.vp_evaluate)).getAdapter();
		// The first tab holds every evaluation: 4 = 2 + 1 + 1.
		final int[] expected = {4, 2, 1, 1}; // 全部、好评、中评、差评
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (int i = 0; i < expected.length; i++) {
					// A page's view exists only after the ViewPager has created its fragment, so a
					// null view means not ready yet rather than empty.
					View v = pages.getItem(i).getView();
					if (v == null || adapterOf(((PullToRefreshListView) v.findViewById(R.id.pull_refresh_list))
							.getRefreshableView()).getCount() != expected[i])
						return false;
				}
				return true;
			}
		});
		// Page 3 is the bad-review tab, holding its single entry.
		ListView bad = ((PullToRefreshListView) pages.getItem(3).getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
		View row = adapterOf(bad).getView(0, null, bad);
		assertEquals("差评", text(row, R.id.tv_evaluate_level));
		assertEquals("迟到一个小时，也没提前说", text(row, R.id.tv_evaluate_content));
	}

	@Test
	public void buyingOnesOwnServiceIsRefused() throws Exception {
		// 1001 is the publisher of service 101, so buying is refused with a toast and no activity
		// is started.
		signIn(server, 1001);
		ActivityServiceDetail a = openDetail();
		a.findViewById(R.id.tv_pay_service).performClick();
		assertEquals("该服务是您自己发布的，您不能购买自己的服务", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** 差评页：下拉刷新未回复时点旧的一行仍打开它的详情；离开评价页后迟到的回复不再碰已离开的页 */
	@Test
	public void evaluationRowTapWhileRefreshingAndReplyAfterLeaving() throws Exception {
		signIn(server, 1002);
		// Opens the evaluation screen directly with FEED_ID rather than through the detail screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvaluateActivity.class).putExtra(EvaluateActivity.FEED_ID, 101);
		ActivityController<EvaluateActivity> c = Robolectric.buildActivity(EvaluateActivity.class, intent).setup();
		final AdapterViewPager pages = (AdapterViewPager) ((ViewPager) c.get().findViewById(R.id.vp_evaluate)).getAdapter();
		waitUntil(() -> pages.getItem(3).getView() != null && adapterOf(((PullToRefreshListView) pages.getItem(3).getView()
				.findViewById(R.id.pull_refresh_list)).getRefreshableView()).getCount() == 1);
		PullToRefreshListView ptr = (PullToRefreshListView) pages.getItem(3).getView().findViewById(R.id.pull_refresh_list);
		ListView bad = ptr.getRefreshableView();
		// The id is captured before the refresh so the opened URL can be matched against the row
		// as it was when tapped.
		String commentId = ((ModelEvaluateEntity) adapterOf(bad).getItem(0)).getComment_id();
		// The listener field is private; reading it by reflection lets the test trigger pull-down
		// and pull-up without simulating drags.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> pull = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr);
		// The main looper is not run after this, so the refresh reply is still pending when the
		// row is tapped.
		pull.onPullDownToRefresh(ptr);
		// Header views count as positions, so offsetting by them makes position, id and view all
		// refer to the first data row.
		int row = bad.getHeaderViewsCount();
		// bad.getAdapter() may wrap the inner adapter with headers, which is why it is used here
		// instead of adapterOf.
		bad.performItemClick(bad.getAdapter().getView(row, null, bad), row, row);
		BrowerEntity opened = (BrowerEntity) shadowOf(c.get()).getNextStartedActivity().getSerializableExtra("data");
		assertTrue(opened.getUrl().endsWith("comment_id=" + commentId));

		runMainLooper(10); // 刷新的回复
		pull.onPullUpToRefresh(ptr); // 只有一条差评：后端答 status 0
		// The activity is torn down while the load-more reply is still outstanding.
		c.pause().stop().destroy();
		// Running the looper now delivers that late reply after destruction; the test has no
		// assertion afterwards, so any exception raised while handling it is what would fail it.
		runMainLooper(20);
	}

	/**
	 * Each round advances the main looper's clock by 100 ms, running due tasks, then sleeps 50 ms
	 * of real time so background threads can post their replies; 10 rounds give 1 s of looper time
	 * and at least 0.5 s of real time.
	 */
	private static void runMainLooper(int rounds) throws Exception {
		for (int i = 0; i < rounds; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}
}
