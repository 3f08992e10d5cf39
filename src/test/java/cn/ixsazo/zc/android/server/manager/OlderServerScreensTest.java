package cn.ixsazo.zc.android.server.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.maker.ActivityCreateService;
import cn.ixsazo.zc.android.maker.ActivityMakerPublishService;
import cn.ixsazo.zc.android.server.CreateServiceActivity;
import cn.ixsazo.zc.t4.android.HomeTestSupport;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.ixsazo.zc.util.DateUtil;

/**
 * 旧版 server.manager 的四个页面与旧版发布服务页（无入口，仍在构建中）：各带上自己代码读取的 extra 打开，不崩溃
 */
@RunWith(RobolectricTestRunner.class)
public class OlderServerScreensTest {
	private static final int BUYER = 1002;

	private final HomeTestSupport support = new HomeTestSupport();

	@Before
	public void setUp() throws Exception {
		support.startServers(RuntimeEnvironment.getApplication());
		support.signIn(BUYER);
	}

	@After
	public void tearDown() {
		support.stopServers();
	}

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
		String today = DateUtil.getTime(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()));
		URL url = new URL("http://" + support.backend.getHost() + "/api.php?mod=OrderExt&act=add&oauth_token="
				+ URLEncoder.encode(u.get("oauth_token").getAsString(), "UTF-8") + "&oauth_token_secret="
				+ URLEncoder.encode(u.get("oauth_token_secret").getAsString(), "UTF-8")
				+ "&order_type=0&feed_id=101&price_id=301&count=1&content=&unit=" + URLEncoder.encode("次", "UTF-8")
				+ "&link_man=" + URLEncoder.encode("李小姐", "UTF-8") + "&phone=13800001002&start_time=" + today);
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
			return JsonParser.parseString(s.useDelimiter("\\A").next()).getAsJsonObject().get("order_id").getAsString();
		}
	}

	@Test
	public void eachOlderScreenOpens() throws Exception {
		open(ActivityMyServer.class, null, null);
		open(ActivityServerOrder.class, "type", "buyer");
		String orderId = placeOrder();
		final ActivityOrderDetail detail = open(ActivityOrderDetail.class, "order_id", orderId);
		HomeTestSupport.waitFor("订单详情", () -> ((TextView) detail.findViewById(R.id.order_detail_status)).getText().length() > 0);
		open(ActivitySellerRemark.class, "order_id", orderId);
		assertEquals(orderId, detail.getIntent().getStringExtra("order_id"));
	}

	/** 旧版订单列表重建后照样载入，下拉刷新后就离开时丢下回复；旧版详情带 RESULT_OK 回来再 onResume，不留等待框 */
	@Test
	public void olderOrderScreensSurviveRecreationLeavingAndReturning() throws Exception {
		ActivityController<ActivityServerOrder> c = Robolectric.buildActivity(ActivityServerOrder.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityServerOrder.class).putExtra("type", "buyer")).setup();
		c.recreate();
		HomeTestSupport.settle(1000);
		View all = c.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_server + ":0").getView();
		synchronized (support.backend) {
			HomeTestSupport.pullDown(all.findViewById(R.id.pull_refresh_list));
			c.pause().stop().destroy();
		}
		HomeTestSupport.settle(1000);

		ActivityOrderDetail detail = open(ActivityOrderDetail.class, "order_id", placeOrder());
		detail.onActivityResult(ActivityOrderDetail.ADD_REMARK, Activity.RESULT_OK, null);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(detail);
		HomeTestSupport.waitFor("等待框收起", () -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.getWindow().getDecorView().isAttachedToWindow()));
	}

	/** 旧版发布服务页带 feed_id 打开修改：分页式的两页载入服务后，价格分页列出它的两个价格；单页式填好标题 */
	@Test
	public void eachOlderPublishScreenOpens() throws Exception {
		for (Class<? extends FragmentActivity> type : Arrays.asList(CreateServiceActivity.class, ActivityCreateService.class)) {
			final FragmentActivity a = openToModify(type);
			HomeTestSupport.waitFor("载入服务", () -> a.findViewById(R.id.iv_price).getVisibility() == View.VISIBLE);
			a.findViewById(R.id.rl_price).performClick();
			HomeTestSupport.waitFor("价格分页", () -> ((ViewGroup) a.getSupportFragmentManager()
					.findFragmentById(R.id.fragment_container).getView().findViewById(R.id.ll_slider)).getChildCount() == 2);
		}
		final ActivityMakerPublishService single = openToModify(ActivityMakerPublishService.class);
		HomeTestSupport.waitFor("服务标题",
				() -> "家庭日常保洁".equals(((EditText) single.findViewById(R.id.et_serve_title)).getText().toString()));
	}

	private static <T extends Activity> T openToModify(Class<T> type) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("is_modify", true).putExtra("feed_id", 101);
		T a = Robolectric.buildActivity(type, intent).setup().get();
		HomeTestSupport.settle(500);
		assertFalse(type.getName(), a.isFinishing());
		return a;
	}
}
