/*
 * Drives the real ActivityHome under Robolectric against the backend and chat servers that
 * HomeTestSupport starts before each test and stops after it. Each test saves a seeded user and
 * launches the activity. It then pumps the main looper through HomeTestSupport.waitFor or settle
 * until the expected tab, dialog, badge or started Intent appears. Dialogs are found in
 * ShadowDialog's shown list. Started screens come from a shadow's next-started-activity queue, and
 * each read removes the Intent from that queue.
 */
package cn.ixsazo.zc.t4.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.config.Config;
import cn.ixsazo.zc.android.demand.manager.ActivityCreateDemand;
import cn.ixsazo.zc.android.homepage.HomeFragment;
import cn.ixsazo.zc.android.maker.create.ui.ActivitySelectedMarkerType;
import cn.ixsazo.zc.android.manager.DirManager;
import cn.ixsazo.zc.android.myfragment.MyFragment;
import cn.ixsazo.zc.android.server.ui.CreateServiceActivity;
import cn.ixsazo.zc.commonutils.PreferencesUtils;
import cn.ixsazo.zc.dialog.PromotionDialog;
import cn.ixsazo.zc.dialog.VersionCheckDialog;
import cn.ixsazo.zc.entity.BrowerEntity;
import cn.ixsazo.zc.t4.android.checkin.ActivityCheckIn;
import cn.ixsazo.zc.t4.android.fragment.FragmentFind;
import cn.ixsazo.zc.t4.android.fragment.FragmentMessage;
import cn.ixsazo.zc.t4.android.weibo.ActivityCreateWeibo;
import cn.ixsazo.zc.t4.component.MoreWindow;
import cn.ixsazo.zc.t4.model.ModelNotification;

import com.google.gson.Gson;
import com.quareto.tschat.chat.TSChatManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * 主界面经真实的 ActivityHome 与后端、聊天服务器替身
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityHomeTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own helper and server
	 * fields.
	 */
	private final HomeTestSupport support = new HomeTestSupport();
	private Application app;
	private ActivityHome home;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		support.startServers(app);
	}

	@After
	public void tearDown() {
		support.stopServers();
	}

	private ActivityHome launch() throws Exception {
		// setup() takes the activity through create, start and resume to visible. The wait then
		// lets the first tab's fragment attach and show.
		home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		waitForTab(HomeFragment.class);
		return home;
	}

	private void waitForTab(final Class<? extends Fragment> tab) throws Exception {
		HomeTestSupport.waitFor("标签页 " + tab.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				// isShown also requires every ancestor to be visible, so a fragment that is
				// attached but hidden does not count.
				Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.ll_content);
				return tab.isInstance(f) && f.getView() != null && f.getView().isShown();
			}
		});
	}

	/** 等 type 的对话框弹出（首页服务列表加载时的等待框可能在它之后弹出） */
	private Dialog waitForDialog(final Class<? extends Dialog> type) throws Exception {
		HomeTestSupport.waitFor(type.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return shown(type) != null;
			}
		});
		return shown(type);
	}

	private static Dialog shown(Class<? extends Dialog> type) {
		// Returns the first match that is still showing, because the shadow list can also hold
		// dialogs that were shown earlier and later dismissed.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(d) && d.isShowing()) {
				return d;
			}
		}
		return null;
	}

	private TextView text(int id) {
		return (TextView) home.findViewById(id);
	}

	/**
	 * 五个标签与其页面、极光别名、聊天登录、未读角标、连按两次返回退出
	 */
	@Test
	public void shellTabsPushChatBadgesAndExit() throws Exception {
		support.signIn(1001);
		launch();
		assertEquals("首页", text(R.id.txt_home).getText().toString());
		assertEquals("发现", text(R.id.txt_find).getText().toString());
		assertEquals("发布", text(R.id.txt_new).getText().toString());
		assertEquals("消息", text(R.id.txt_message).getText().toString());
		assertEquals("我的", text(R.id.txt_my).getText().toString());

		// Each wait confirms one switch before the next click, so a tab that fails to appear is
		// named in the timeout message.
		home.findViewById(R.id.fl_bottom_find).performClick();
		waitForTab(FragmentFind.class);
		home.findViewById(R.id.fl_bottom_message).performClick();
		waitForTab(FragmentMessage.class);
		home.findViewById(R.id.fl_bottom_my).performClick();
		waitForTab(MyFragment.class);
		home.findViewById(R.id.fl_bottom_home).performClick();
		waitForTab(HomeFragment.class);

		// 极光别名为 uid，聊天服务器登录成功
		HomeTestSupport.waitFor("极光别名", new Callable<Boolean>() {
			public Boolean call() {
				return ActivityHome.jpushOk;
			}
		});
		// The alias is read back from the "jpush" preferences, where it is expected to equal the
		// signed-in uid.
		assertEquals("1001", app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null));
		HomeTestSupport.waitFor("聊天登录", new Callable<Boolean>() {
			public Boolean call() {
				return TSChatManager.isLogin();
			}
		});

		// 未读聊天消息数与新粉丝的广播
		app.sendBroadcast(new Intent("com.quareto.tschat.receive_new_msg")
				.putExtra("com.quareto.tschat.new_msg_count", 3));
		// Broadcasts are delivered through the main looper, so badges are checked only after
		// settle has run them.
		HomeTestSupport.settle(100);
		assertEquals(View.VISIBLE, text(R.id.tv_remind_message).getVisibility());
		assertEquals("3", text(R.id.tv_remind_message).getText().toString());
		// The badge already shows 3 unread chat messages. After a notification with comment 1 and
		// follower 2, the message badge is expected to read 4 and the My tab's dot to appear.
		ModelNotification notification = new Gson().fromJson("{\"comment\":1,\"follower\":2}", ModelNotification.class);
		app.sendBroadcast(new Intent("com.zhishisort.sociax.t4.service.ServiceUnReadMessage")
				.putExtra("content", notification));
		HomeTestSupport.settle(100);
		assertEquals("4", text(R.id.tv_remind_message).getText().toString());
		assertEquals(View.VISIBLE, text(R.id.tv_remind_my).getVisibility());

		// 第一次返回只提示，第二次退出
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press only shows the toast and keeps the activity. A second press
		// straight after finishes it.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}

	/** 从极光推送的通知打开（from=jpush）：停在消息页 */
	@Test
	public void pushOpensTheMessageTab() throws Exception {
		support.signIn(1001);
		// The activity is built here with the launch Intent instead of through launch(), which
		// would wait for the home tab this start skips.
		home = Robolectric.buildActivity(ActivityHome.class, new Intent(app, ActivityHome.class).putExtra("from", "jpush")).setup().get();
		waitForTab(FragmentMessage.class);
		// Once the message tab shows, settle leaves time for any later tab switch, so the asserts
		// prove the activity stays on it.
		HomeTestSupport.settle(300);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.ll_content) instanceof FragmentMessage);
		assertTrue(((android.widget.RadioButton) home.findViewById(R.id.tv_bottom_message)).isChecked());
	}

	/**
	 * 服务器有新版本时弹更新框（“立即下载”打开下载地址，“取消”关闭）；闪屏广告图存到广告目录
	 */
	@Test
	public void updateDialogAndSplashAd() throws Exception {
		support.backend.setLatestVersion("1.1", false);
		support.signIn(1001);
		launch();
		Dialog dialog = waitForDialog(VersionCheckDialog.class);
		assertEquals("修复已知问题，提升稳定性", ((TextView) dialog.findViewById(R.id.tv_version_message)).getText().toString());
		Button download = (Button) dialog.findViewById(R.id.btn_version_positive);
		assertEquals("立即下载", download.getText().toString());
		download.performClick();
		// The download button starts a VIEW Intent on the update_url the activity got from the
		// server, and the dialog is dismissed.
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(home.modelversion.getUpdate_url(), view.getDataString());
		assertFalse(dialog.isShowing());

		// 闪屏广告：图片名存进默认 SharedPreferences，图片保存在广告目录下
		final String adName = PreferencesUtils.getStringFromDefoultSP(app, Config.SpalshAdConfig.SP_KEY_SplashImgName);
		// The image is written asynchronously. File.length() is 0 for a missing file, so the wait
		// ends only once bytes are on disk.
		assertNotNull(adName);
		HomeTestSupport.waitFor("广告图保存", new Callable<Boolean>() {
			public Boolean call() {
				File ad = new File(DirManager.getInstance().getDirByTarget(DirManager.DirType.IMAGE_AD_DIR), adName);
				return ad.length() > 0;
			}
		});
	}

	/**
	 * 强制更新时“取消”与返回键都关不掉更新框
	 */
	@Test
	public void forcedUpdateKeepsDialog() throws Exception {
		support.backend.setLatestVersion("2.0", true);
		support.signIn(1002);
		launch();
		Dialog dialog = waitForDialog(VersionCheckDialog.class);
		Button cancel = (Button) dialog.findViewById(R.id.btn_version_negative);
		assertEquals("取消", cancel.getText().toString());
		// Cancel and back are both tried before a single settle, so the dialog must survive both.
		cancel.performClick();
		dialog.onBackPressed();
		HomeTestSupport.settle(100);
		assertTrue(dialog.isShowing());
	}

	/**
	 * 没有新版本而服务器有推广时弹推广框，点图片打开推广网页；没有推广则不弹
	 */
	@Test
	public void promotionDialog() throws Exception {
		// The arguments are a type, an image path and a relative page path. The started
		// BrowerActivity is expected to carry that same relative path in its BrowerEntity.
		support.backend.setPromotion("webview", "/static/promotion.png", "/index.php?app=msyuu&mod=Index&act=maker_game");
		support.signIn(1001);
		launch();
		Dialog dialog = waitForDialog(PromotionDialog.class);
		dialog.findViewById(R.id.iv_promotion).performClick();
		Intent brower = shadowOf(app).getNextStartedActivity();
		assertEquals(BrowerActivity.class.getName(), brower.getComponent().getClassName());
		assertEquals("/index.php?app=msyuu&mod=Index&act=maker_game",
				((BrowerEntity) brower.getSerializableExtra("data")).getUrl());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void noPromotionNoDialog() throws Exception {
		support.signIn(1001);
		launch();
		// Nothing is awaited here, so 1.5 s of pumping gives a promotion reply time to arrive
		// before the check that no promotion dialog appeared.
		HomeTestSupport.settle(1500);
		// 首页服务列表加载时的等待框不算
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof PromotionDialog);
		}
	}

	/**
	 * Opens the plus popup from the bottom bar, clicks one item and returns the Intent that click
	 * started from home. The popup must be a showing MoreWindow before the click and closed after
	 * it.
	 */
	private Intent pick(int item) throws Exception {
		home.findViewById(R.id.tv_bottom_new).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup instanceof MoreWindow);
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(item).performClick();
		assertFalse(popup.isShowing());
		// Reading the Intent removes it from the queue, so consecutive picks each see only their
		// own start.
		return shadowOf(home).getNextStartedActivity();
	}

	private static String target(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/**
	 * “+”菜单各项打开各自的界面；发服务按认证状态分三路
	 */
	@Test
	public void plusMenu() throws Exception {
		support.signIn(1001);
		launch();
		Intent i = pick(R.id.tv_create_weibo_txt);
		assertEquals(ActivityCreateWeibo.class.getName(), target(i));
		// The three post items open the same screen and differ only by the type extra: 23, 24 and
		// 25.
		assertEquals(23, i.getIntExtra("type", 0));
		assertEquals(24, pick(R.id.tv_create_weibo_pic).getIntExtra("type", 0));
		assertEquals(25, pick(R.id.tv_create_weibo_video).getIntExtra("type", 0));
		assertEquals(ActivityCreateDemand.class.getName(), target(pick(R.id.tv_create_demand)));
		assertEquals(ActivityCheckIn.class.getName(), target(pick(R.id.tv_create_weibo_sign)));
		// 1001 已认证：发服务
		assertEquals(CreateServiceActivity.class.getName(), target(pick(R.id.tv_create_server)));

		// 审核中：认证状态页
		support.signIn(1001, 0);
		// home is not relaunched after the new sign-in, so the differing results show the choice
		// is made from the user saved at click time.
		i = pick(R.id.tv_create_server);
		assertEquals(ActivitySelectedMarkerType.class.getName(), target(i));
		assertTrue(i.getBooleanExtra("isCurrentSlideStatus", false));

		// 未认证：成为掌柜的网页
		support.signIn(1002);
		i = pick(R.id.tv_create_server);
		assertEquals(BrowerActivity.class.getName(), target(i));
		assertTrue(((BrowerEntity) i.getSerializableExtra("data")).getUrl().endsWith("act=shopkeeper"));
	}
}
