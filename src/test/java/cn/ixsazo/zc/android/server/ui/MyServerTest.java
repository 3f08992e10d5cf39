/*
 * Exercises the My Services screen through its status pages, with the test backend started before
 * each test and stopped after it. Helpers reach a page's list through the pager adapter's fragment
 * and poll until the row count matches. Single rows are built with getView so their text can be
 * read and their buttons clicked. changeStatus checks the confirmation wording before accepting
 * it.
 */
package cn.ixsazo.zc.android.server.ui;

import static cn.ixsazo.zc.android.server.ui.ServiceTestSupport.adapterOf;
import static cn.ixsazo.zc.android.server.ui.ServiceTestSupport.signIn;
import static cn.ixsazo.zc.android.server.ui.ServiceTestSupport.startServer;
import static cn.ixsazo.zc.android.server.ui.ServiceTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import backend.BackendServer;
import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.adapter.AdapterViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.greenrobot.eventbus.EventBus;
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

import java.util.concurrent.Callable;

/**
 * 我的服务：按状态分页、下架、上架、修改、预览，经真实界面与后端替身
 */
@RunWith(RobolectricTestRunner.class)
public class MyServerTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Opens on page index 0, the online page, and runs the lifecycle through resume.
	 */
	private static ActivityMyServer open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMyServer.class);
		intent.putExtra(ActivityMyServer.INDEX_FRAGMENT, 0);
		return Robolectric.buildActivity(ActivityMyServer.class, intent).setup().get();
	}

	/** 第 tab 页（0 已上架，1 已下架，2 审核中，3 未通过）的列表 */
	private static ListView list(ActivityMyServer a, int tab) {
		// getItem returns the page fragment; its view must already exist, because findViewById is
		// called on it directly.
		View page = ((AdapterViewPager) ((ViewPager) a.findViewById(R.id.vp_server)).getAdapter()).getItem(tab).getView();
		return ((PullToRefreshListView) page.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	private static void waitForRows(final ActivityMyServer a, final int tab, final int rows) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Matches an exact count, so a poll for 1 row does not pass while 2 rows remain.
				return adapterOf(list(a, tab)).getCount() == rows;
			}
		});
	}

	private static View row(ActivityMyServer a, int tab, int position) {
		ListView lv = list(a, tab);
		// A null convertView builds a new row view for the item, separate from what is on screen;
		// the tests read and click on that view.
		return adapterOf(lv).getView(position, null, lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** 点行上的状态按钮，确认框应问 question，点“确定” */
	private static void changeStatus(View row, String question) {
		// The prompt text is asserted before the positive button is clicked, so a wrong prompt
		// fails the test before any change is sent.
		row.findViewById(R.id.server_change_status).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(question, ((TextView) dialog.findViewById(R.id.tv_alert_message)).getText().toString());
		dialog.findViewById(R.id.tv_alert_positive).performClick();
	}

	@Test
	public void takeDownPutUpModifyAndPreview() throws Exception {
		signIn(server, 1001);
		ActivityMyServer a = open();
		waitForRows(a, 0, 2);
		// 新的在前：102 空调清洗维修，101 家庭日常保洁
		View cleaning = row(a, 0, 1);
		assertEquals("家庭日常保洁", text(cleaning, R.id.tv_server_title));
		// The row shows yuan per unit: 120 yuan for each unit.
		assertEquals("120元/次", text(cleaning, R.id.server_price));

		cleaning.findViewById(R.id.server_modify).performClick();
		Intent modify = shadowOf(a).getNextStartedActivity();
		assertEquals(CreateServiceActivity.class.getName(), modify.getComponent().getClassName());
		// Modify hands the publish screen is_modify and feed_id 101.
		assertTrue(modify.getBooleanExtra("is_modify", false));
		assertEquals(101, modify.getIntExtra("feed_id", 0));

		changeStatus(cleaning, "确定下架该服务吗？");
		waitForRows(a, 0, 1);
		assertEquals("下架成功", ShadowToast.getTextOfLatestToast());
		((RadioGroup) a.findViewById(R.id.rg_server_title)).getChildAt(1).performClick();
		// Clicking the second radio child switches to the offline page, which then loads its
		// single row.
		waitForRows(a, 1, 1);
		View offline = row(a, 1, 0);
		assertEquals("家庭日常保洁", text(offline, R.id.tv_server_title));
		assertEquals("上架", text(offline, R.id.server_change_status));

		// 重新上架先进审核中；进入“审核中”页时刷新
		changeStatus(offline, "确定上架该服务吗？");
		// The service leaves the offline page; it does not go straight back online.
		waitForRows(a, 1, 0);
		((RadioGroup) a.findViewById(R.id.rg_server_title)).getChildAt(2).performClick();
		// The third radio child opens the under-review page, which reloads when shown.
		waitForRows(a, 2, 1);
		View review = row(a, 2, 0);
		// On the under-review page the status button reads as preview and starts the preview
		// screen instead of changing status.
		assertEquals("预览", text(review, R.id.server_change_status));
		review.findViewById(R.id.server_change_status).performClick();
		assertEquals(ServicePreviewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anotherUsersServicesNeverShowInMyServices() throws Exception {
		// 1001 有两个上架的服务；1002 一个也没有
		signIn(server, 1002);
		final ActivityMyServer a = open();
		final View page = ((AdapterViewPager) ((ViewPager) a.findViewById(R.id.vp_server)).getAdapter()).getItem(0).getView();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for loading to end, since an empty list alone cannot tell loading apart
				// from having no data.
				return page.findViewById(R.id.loading_view).getVisibility() == View.GONE;
			}
		});
		assertEquals(0, adapterOf(list(a, 0)).getCount());
		assertEquals(View.VISIBLE, page.findViewById(R.id.default_share_bg).getVisibility());
	}

	/** 关掉“我的服务”后，它的页面不再收事件 */
	@Test
	public void closedMyServicesTakesNoMoreEvents() throws Exception {
		signIn(server, 1001);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMyServer.class);
		ActivityController<ActivityMyServer> c = Robolectric.buildActivity(ActivityMyServer.class, intent).setup();
		Fragment page = ((AdapterViewPager) ((ViewPager) c.get().findViewById(R.id.vp_server)).getAdapter()).getItem(0);
		// The page fragment registers with the default EventBus while the screen is alive and must
		// be unregistered once the screen is destroyed.
		assertTrue(EventBus.getDefault().isRegistered(page));
		c.pause().stop().destroy();
		assertFalse(EventBus.getDefault().isRegistered(page));
	}
}
