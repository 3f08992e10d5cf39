/*
 * Robolectric tests that open the older order, service-management and publish-service screens
 * against the local test backend, signed in as buyer 1002. Orders come from placeOrder, which
 * calls the backend's OrderExt add endpoint over HTTP with the buyer's tokens. Publish screens are
 * opened in modify mode for service 101 through openToModify. The tests check that screens stay
 * open, survive recreation and leaving, keep prices in whole cents, keep images across return and
 * retry, report load failures and close their waiting dialogs. Bimp's static image lists are
 * cleared before every test because the publish screens fill them.
 */
package cn.ixsazo.zc.android.server.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import backend.ServiceTestAccess;
import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.maker.ActivityCreateService;
import cn.ixsazo.zc.android.maker.ActivityMakerPublishService;
import cn.ixsazo.zc.android.server.CreateServiceActivity;
import cn.ixsazo.zc.android.server.domain.PriceEntity;
import cn.ixsazo.zc.android.server.ui.ServiceTestSupport;
import cn.ixsazo.zc.t4.android.img.Bimp;
import cn.ixsazo.zc.t4.android.HomeTestSupport;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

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

import androidx.test.platform.app.InstrumentationRegistry;

import cn.ixsazo.zc.util.DateUtil;

/**
 * 旧版 server.manager 的四个页面与旧版发布服务页（无入口，仍在构建中）：各带上自己代码读取的 extra 打开，不崩溃
 */
@RunWith(RobolectricTestRunner.class)
public class OlderServerScreensTest {
	/**
	 * Signed in by setUp; placeOrder reads this user's oauth tokens from the backend.
	 */
	private static final int BUYER = 1002;

	private final HomeTestSupport support = new HomeTestSupport();

	@Before
	public void setUp() throws Exception {
		support.startServers(RuntimeEnvironment.getApplication());
		support.signIn(BUYER);
		// 已选图片是静态的共享状态：像上一个发布页关掉时那样清空
		Bimp.address.clear();
		Bimp.bmp.clear();
	}

	@After
	public void tearDown() {
		support.stopServers();
	}

	/**
	 * With a null key the intent carries no extra. After 1000 ms of settling, a screen that has
	 * called finish fails the test, with its class name as the message.
	 */
	private static <T extends Activity> T open(Class<T> type, String key, String value) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		if (key != null) {
			intent.putExtra(key, value);
		}
		T a = Robolectric.buildActivity(type, intent).setup().get();
		HomeTestSupport.settle(1000);
		assertFalse(type.getName(), a.isFinishing());
		return a;
	}

	/** 买家经后端下一单（服务 101），返回 order_id */
	private String placeOrder() throws Exception {
		JsonObject u = support.backend.getUser(BUYER);
		// Today's date in 年月日 form goes through DateUtil.getTime and is sent as start_time, so the
		// order starts on the day the test runs.
		String today = DateUtil.getTime(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()));
		// Each value is URL-encoded, since the tokens and the Chinese unit and contact name would
		// otherwise break the query string.
		URL url = new URL("http://" + support.backend.getHost() + "/api.php?mod=OrderExt&act=add&oauth_token="
				+ URLEncoder.encode(u.get("oauth_token").getAsString(), "UTF-8") + "&oauth_token_secret="
				+ URLEncoder.encode(u.get("oauth_token_secret").getAsString(), "UTF-8")
				+ "&order_type=0&feed_id=101&price_id=301&count=1&content=&unit=" + URLEncoder.encode("次", "UTF-8")
				+ "&link_man=" + URLEncoder.encode("李小姐", "UTF-8") + "&phone=13800001002&start_time=" + today);
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
			// The \A delimiter makes next() return the whole body as one token; order_id is read
			// from that JSON object as a string.
			return JsonParser.parseString(s.useDelimiter("\\A").next()).getAsJsonObject().get("order_id").getAsString();
		}
	}

	@Test
	public void eachOlderScreenOpens() throws Exception {
		open(ActivityMyServer.class, null, null);
		// Each screen gets the one extra its code reads: type for the order list, and order_id for
		// the detail and remark screens.
		open(ActivityServerOrder.class, "type", "buyer");
		String orderId = placeOrder();
		final ActivityOrderDetail detail = open(ActivityOrderDetail.class, "order_id", orderId);
		// Detail loads asynchronously; a non-empty status text shows that the order came back from
		// the backend.
		HomeTestSupport.waitFor("订单详情", () -> ((TextView) detail.findViewById(R.id.order_detail_status)).getText().length() > 0);
		open(ActivitySellerRemark.class, "order_id", orderId);
		assertEquals(orderId, detail.getIntent().getStringExtra("order_id"));
	}

	/** 旧版订单列表重建后照样载入，下拉刷新后就离开时丢下回复；旧版详情带 RESULT_OK 回来再 onResume，不留等待框 */
	@Test
	public void olderOrderScreensSurviveRecreationLeavingAndReturning() throws Exception {
		ActivityController<ActivityServerOrder> c = Robolectric.buildActivity(ActivityServerOrder.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityServerOrder.class).putExtra("type", "buyer")).setup();
		// recreate destroys and rebuilds the activity, as a rotation would; the list must still
		// load afterwards.
		c.recreate();
		HomeTestSupport.settle(1000);
		// Page 0's fragment is found by FragmentPagerAdapter's tag form, android:switcher:<pager
		// id>:<position>.
		View all = c.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_server + ":0").getView();
		// The backend's monitor is held across both the pull-down and the teardown, so the refresh
		// reply cannot be handled before destroy; the screen then has to drop that reply.
		synchronized (support.backend) {
			HomeTestSupport.pullDown(all.findViewById(R.id.pull_refresh_list));
			c.pause().stop().destroy();
		}
		HomeTestSupport.settle(1000);

		ActivityOrderDetail detail = open(ActivityOrderDetail.class, "order_id", placeOrder());
		// Calling onActivityResult with ADD_REMARK and RESULT_OK, then onResume by hand, replays a
		// return from the remark screen; afterwards no dialog may still be attached to a window.
		detail.onActivityResult(ActivityOrderDetail.ADD_REMARK, Activity.RESULT_OK, null);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(detail);
		HomeTestSupport.waitFor("等待框收起", () -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.getWindow().getDecorView().isAttachedToWindow()));
	}

	/** 旧版发布服务页带 feed_id 打开修改：分页式的两页载入服务后，价格分页列出它的两个价格；单页式填好标题 */
	@Test
	public void eachOlderPublishScreenOpens() throws Exception {
		// Both paged publish screens use the ids checked below, so one loop covers them.
		for (Class<? extends FragmentActivity> type : Arrays.asList(CreateServiceActivity.class, ActivityCreateService.class)) {
			final FragmentActivity a = openToModify(type);
			// A visible iv_price marks that the service being modified has loaded.
			HomeTestSupport.waitFor("载入服务", () -> a.findViewById(R.id.iv_price).getVisibility() == View.VISIBLE);
			a.findViewById(R.id.rl_price).performClick();
			// The price tab fills fragment_container, and its ll_slider gets one row per price;
			// service 101 has two.
			HomeTestSupport.waitFor("价格分页", () -> ((ViewGroup) a.getSupportFragmentManager()
					.findFragmentById(R.id.fragment_container).getView().findViewById(R.id.ll_slider)).getChildCount() == 2);
		}
		final ActivityMakerPublishService single = openToModify(ActivityMakerPublishService.class);
		HomeTestSupport.waitFor("服务标题",
				() -> "家庭日常保洁".equals(((EditText) single.findViewById(R.id.et_serve_title)).getText().toString()));
	}

	/** 分页式旧版发布页的价格分页：新填的与改成的两位小数价格都存为整数分 */
	@Test
	public void olderPriceTabKeepsWholeCents() throws Exception {
		// Opened without extras, so this is a new service rather than a modification.
		ActivityCreateService a = Robolectric.buildActivity(ActivityCreateService.class).setup().get();
		a.findViewById(R.id.rl_price).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout rows = (LinearLayout) a.findViewById(R.id.ll_slider);
		// tv_add_price opens the price popup that savePrice fills in.
		a.findViewById(R.id.tv_add_price).performClick();
		savePrice("0.29");
		// Prices are kept in fen, so 0.29 yuan must become "29". In double arithmetic 0.29 * 100
		// is 28.999999999999996, so plain truncation would give 28.
		assertEquals("29", ((PriceEntity) rows.getChildAt(0).getTag()).getPrice());
		// update edits the existing row, so row 0's tag must now hold 1999 for 19.99.
		rows.getChildAt(0).findViewById(R.id.update).performClick();
		savePrice("19.99");
		assertEquals("1999", ((PriceEntity) rows.getChildAt(0).getTag()).getPrice());
	}

	private static void savePrice(String yuan) {
		// The price editor is a PopupWindow; the application's shadow returns the most recently
		// shown one.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) pop.findViewById(R.id.et_serve_type)).setText("两小时");
		((EditText) pop.findViewById(R.id.et_serve_price)).setText(yuan);
		((EditText) pop.findViewById(R.id.et_serve_unit)).setText("次");
		pop.findViewById(R.id.tv_save_price).performClick();
	}

	/** 单页式修改服务：去取位置再回来，三张服务图片还在；保存失败后再保存，发出的图片与第一次一样 */
	@Test
	public void singlePageEditKeepsImagesAcrossReturnAndRetry() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMakerPublishService.class)
				.putExtra("is_modify", true).putExtra("feed_id", 101);
		ActivityController<ActivityMakerPublishService> c = Robolectric.buildActivity(ActivityMakerPublishService.class, intent).setup();
		try {
			// Editing loads three images into the static Bimp.address; waiting for the loading
			// dialog to close as well means the load has ended.
			HomeTestSupport.waitFor("服务图片", () -> Bimp.address.size() == 3 && !ShadowDialog.getLatestDialog().isShowing());
			// pause, stop, restart and resume replay leaving for the location picker and coming
			// back; the images must survive onRestart and onResume.
			c.pause().stop().restart().resume();
			HomeTestSupport.settle(500);
			assertEquals(3, Bimp.address.size());
			List<Integer> first = saveOnce(c.get());
			assertEquals(3, first.size());
			// A second save after the failure must send the same byte sizes in the same order, so
			// no image was dropped or added.
			assertEquals(first, saveOnce(c.get()));
		} finally {
			// The screen is destroyed even when an assertion fails, so it does not stay alive into
			// the next test.
			c.pause().stop().destroy();
		}
	}

	/** 点保存，等失败的提示（后端替身没有旧的修改接口），返回发出的各图片字节数 */
	private List<Integer> saveOnce(Activity a) throws Exception {
		// Reset first so the wait below sees the toast from this save, not an earlier one.
		ShadowToast.reset();
		a.findViewById(R.id.tv_title_right).performClick();
		HomeTestSupport.waitFor("保存", () -> "发布失败，请重新发送".equals(ShadowToast.getTextOfLatestToast()));
		return ServiceTestAccess.lastUploadSizes(support.backend);
	}

	/** 载入修改的服务出错时：一张图下载不到、坐标为空、连不上后端，提示网络失败，等待框关掉 */
	@Test
	public void olderPublishScreensReportLoadFailures() throws Exception {
		// Each failure is set up before the screen that should hit it: attachment 203 goes
		// missing, then service 101's latitude is emptied, then the backend is stopped.
		ServiceTestAccess.loseAttachment(support.backend, 203);
		ShadowToast.reset();
		openToModify(ActivityMakerPublishService.class);
		HomeTestSupport.waitFor("图片下载失败", OlderServerScreensTest::netFail);
		ServiceTestAccess.setServiceField(support.backend, 101, "latitude", "");
		openToModify(ActivityCreateService.class);
		// For the paged screen, only the closing of the waiting dialog is checked.
		HomeTestSupport.waitFor("坐标为空", () -> !ShadowDialog.getLatestDialog().isShowing());
		ShadowToast.reset();
		openToModify(ActivityMakerPublishService.class);
		HomeTestSupport.waitFor("单页式坐标为空", OlderServerScreensTest::netFail);
		support.backend.stop();
		ShadowToast.reset();
		openToModify(ActivityMakerPublishService.class);
		HomeTestSupport.waitFor("连不上", OlderServerScreensTest::netFail);
	}

	/**
	 * False until a toast with the net_fail text has appeared; a null latest toast simply compares
	 * unequal.
	 */
	private static boolean netFail() {
		return RuntimeEnvironment.getApplication().getString(R.string.net_fail).equals(ShadowToast.getTextOfLatestToast());
	}

	private static <T extends Activity> T openToModify(Class<T> type) throws Exception {
		// feed_id is put as an int, 101, the service titled 家庭日常保洁 with two prices.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("is_modify", true).putExtra("feed_id", 101);
		T a = Robolectric.buildActivity(type, intent).setup().get();
		// This settle is shorter than open's 1000 ms; callers still poll for the loaded state.
		HomeTestSupport.settle(500);
		assertFalse(type.getName(), a.isFinishing());
		return a;
	}

	/** 旧版发布服务页要修改的服务已不存在：提示载入失败，等待框关掉 */
	@Test
	public void olderPublishScreenLetsGoWhenTheServiceIsGone() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateServiceActivity.class)
				.putExtra("is_modify", true).putExtra("feed_id", 999);
		Robolectric.buildActivity(CreateServiceActivity.class, intent).setup();
		HomeTestSupport.waitFor("提示", () -> "获取服务失败..".equals(ShadowToast.getTextOfLatestToast()));
		// Checked right after the toast: by then the waiting dialog must already be closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** 旧版“我的服务”重建（如旋转）后，两页仍各列各的状态，原来的页面不再收事件 */
	@Test
	public void olderMyServicesKeepsItsPagesWhenRecreated() throws Exception {
		// Switches to user 1001, whose services the backend lists as two online and none offline.
		support.signIn(1001);
		ActivityController<ActivityMyServer> c = Robolectric.buildActivity(ActivityMyServer.class).setup();
		// Fragments of the first instance, kept so the test can check after recreate that none is
		// still registered on the default EventBus.
		List<Fragment> before = c.get().getSupportFragmentManager().getFragments();
		c.recreate();
		for (Fragment f : before) {
			assertFalse(EventBus.getDefault().isRegistered(f));
		}
		// Page 0 lists online services and page 1 offline ones, each found by pager tag in the new
		// instance.
		final ListAdapter online = rows(c.get(), 0), offline = rows(c.get(), 1);
		HomeTestSupport.waitFor("已上线", () -> online.getCount() == 2);
		// Offline is checked only after extra settling, so a late load that filled it would be
		// caught.
		HomeTestSupport.settle(500);
		assertEquals(0, offline.getCount());
	}

	private static ListAdapter rows(FragmentActivity a, int page) {
		// Same switcher tag form as above; adapterOf takes the adapter from the pull-to-refresh
		// list's inner ListView.
		Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_server + ":" + page);
		return ServiceTestSupport.adapterOf(((PullToRefreshListView) f.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView());
	}
}
