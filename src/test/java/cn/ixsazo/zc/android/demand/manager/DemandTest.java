/*
 * Robolectric tests that drive the demand screens against a BackendServer started fresh for each
 * test: one user posts a demand and another quotes on it. Most tests set up state with direct API
 * calls (postDemandAs, quoteAs, call), then open each next screen from the Intent the previous
 * screen started. Replies come back on other threads, so every check goes through waitFor or
 * waitLaidOut, which idle the main looper and poll for about ten seconds. signIn swaps the global
 * current user, so every call after it runs as that user.
 */
package cn.ixsazo.zc.android.demand.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import backend.FeedTestData;
import cn.ixsazo.zc.android.server.ui.ActivityOrderDetail;
import cn.ixsazo.zc.android.server.ui.ServiceTestSupport;
import cn.ixsazo.zc.R;
import cn.ixsazo.zc.order.OrderCreateActivity;
import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.model.ModelUser;
import cn.ixsazo.zc.widget.CityPickerDialog;
import cn.ixsazo.zc.widget.CityWheelView.WheelView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * 需求：经真实界面与后端替身。1002（李小姐）发需求，1001（张师傅）报价
 */
@RunWith(RobolectricTestRunner.class)
public class DemandTest {
	/**
	 * Seed user who posts demands and later orders from a quote.
	 */
	private static final int OWNER = 1002;
	/**
	 * Seed user who quotes on demands.
	 */
	private static final int MAKER = 1001;
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		// A new server per test keeps demands and quotes from leaking into the next test.
		server = ServiceTestSupport.startServer();
	}

	@After
	public void tearDown() {
		// Null when startServer threw, so tearDown must not fail on top of that.
		if (server != null)
			server.stop();
	}

	/** 每个空项依次给出代码里的提示；两项服务、预算 1250 发布后存为 125000 分，预览显示所填内容 */
	@Test
	public void createDemandValidatesInOrderPreviewsAndPublishes() throws Exception {
		signIn(OWNER);
		final ActivityCreateDemand a = Robolectric.buildActivity(ActivityCreateDemand.class).setup().get();
		View publish = a.findViewById(R.id.tv_title_right);
		// The six service check boxes are filled in from the server, so publishing is tried only
		// once they exist.
		waitFor("服务分类", () -> serviceBoxes(a).length == 6);

		// Each publish with a field still empty must show that field's prompt, so the prompts
		// below pin the validation order: address, start, end, budget, services, description.
		publish.performClick();
		assertToast("请填写您的目的地");
		a.findViewById(R.id.tv_demand_address).performClick();
		waitFor("选城市", () -> ShadowDialog.getLatestDialog() instanceof CityPickerDialog);
		Dialog city = ShadowDialog.getLatestDialog();
		WheelView provinces = (WheelView) city.findViewById(R.id.wv_province);
		WheelView cities = (WheelView) city.findViewById(R.id.wv_city);
		// Dragging the province wheel up one row moves it to a later province and reloads the city
		// wheel.
		drag(provinces, -1);
		assertEquals("北京市", middleText(cities));
		// Pressing and releasing on the row above the middle, with no move, is a tap that selects
		// that row.
		touch(provinces, -1, -1);
		assertEquals("广州市", middleText(cities));
		touch(cities, 1, 1);
		city.findViewById(R.id.tv_city_confirm).performClick();
		assertEquals("广东省-深圳市", text(a, R.id.tv_demand_address));

		publish.performClick();
		assertToast("请选择生效日期");
		// Start tomorrow and end three days from today, which passes both date rules.
		pickDate(a, R.id.tv_demand_start_time, 1);
		publish.performClick();
		assertToast("请选择过期日期");
		pickDate(a, R.id.tv_demand_end_time, 3);
		publish.performClick();
		assertToast("请输入您的预算");
		((EditText) a.findViewById(R.id.et_demand_money)).setText("1250");
		publish.performClick();
		assertToast("请选择本次定制需要的服务");
		serviceBoxes(a)[0].performClick();
		serviceBoxes(a)[1].performClick();
		publish.performClick();
		assertToast("请填写需求描述");
		// Lets pending main-thread work finish before the description is typed.
		idle();
		((EditText) a.findViewById(R.id.et_demand_describe)).setText("广州三日游，要导游和包车");

		a.findViewById(R.id.tv_preview).performClick();
		// The preview is started for a result; the test builds the preview from that same Intent
		// to check what it shows.
		Intent preview = shadowOf(a).getNextStartedActivityForResult().intent;
		Activity p = Robolectric.buildActivity(DemandDetailsActivity.class, preview).setup().get();
		String shown = text(p, R.id.tv_demand_detail);
		for (String s : new String[] { "广东省-深圳市", "1250元", "导游、包车", "广州三日游，要导游和包车" })
			assertTrue(shown, shown.contains(s));

		publish.performClick();
		waitFor("发布成功", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.isFinishing());
		// type 2 lists the signed-in user's own demands, with the new one first.
		JSONObject mine = call("demandList", params("type", "2", "count", "20", "max_id", "0"), false);
		JSONObject d = mine.getJSONArray("data").getJSONObject(0);
		// The 1250 yuan budget is stored in fen: 1250 × 100 = 125000.
		assertEquals("125000", d.getString("budget"));
		assertEquals("导游、包车", d.getString("service_category"));
		// Filtering the public list (type 1) by service category 2 must find exactly this demand.
		assertEquals(1, call("demandList", params("type", "1", "count", "20", "max_id", "0", "service_category", "2"), false)
				.getJSONArray("data").length());
	}

	/** 地区里有一个与实体不符的地区时跳过它，选城市照常打开 */
	@Test
	public void malformedAreaIsSkipped() throws Exception {
		signIn(OWNER);
		JsonObject bad = new JsonObject();
		// A non-numeric id makes this area not fit the entity the app parses areas into.
		bad.addProperty("uu_service_area_id", "x");
		bad.addProperty("title", "坏地区");
		bad.addProperty("state", 1);
		FeedTestData.addArea(server, bad);
		Activity a = Robolectric.buildActivity(ActivityCreateDemand.class).setup().get();
		a.findViewById(R.id.tv_demand_address).performClick();
		// Passing needs only that the city dialog opens despite the bad area.
		waitFor("选城市", () -> ShadowDialog.getLatestDialog() instanceof CityPickerDialog);
	}

	/** 填了预算后界面重建（如旋转），只有一个需求设置页，填写仍报给界面 */
	@Test
	public void recreatedFormHasOneSettingsPage() throws Exception {
		signIn(OWNER);
		ActivityController<ActivityCreateDemand> c = Robolectric.buildActivity(ActivityCreateDemand.class).setup();
		waitFor("服务分类", () -> serviceBoxes(c.get()).length == 6);
		((EditText) c.get().findViewById(R.id.et_demand_money)).setText("1250");
		// Recreate as on rotation; the settings page must be restored, not added a second time.
		c.recreate();
		Activity a = c.get();
		waitFor("服务分类", () -> serviceBoxes(a).length == 6);
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.fragment_container)).getChildCount());
		((EditText) a.findViewById(R.id.et_demand_money)).setText("1300");
		a.findViewById(R.id.tv_title_right).performClick();
		// The address prompt shows the rebuilt page still reports its fields to the activity.
		assertToast("请填写您的目的地");
	}

	/** 日期规则：先选过期日期、生效日期早于今天、过期早于生效、生效晚于过期都被拒绝 */
	@Test
	public void datePickersKeepTheDateRules() throws Exception {
		signIn(OWNER);
		ActivityCreateDemand a = Robolectric.buildActivity(ActivityCreateDemand.class).setup().get();
		idle();
		// An end date before any start date is refused.
		a.findViewById(R.id.tv_demand_end_time).performClick();
		assertToast("请先填写生效日期");
		// Yesterday as start is refused and leaves the field empty.
		pickDate(a, R.id.tv_demand_start_time, -1);
		assertToast("生效日期需不能小于当前时间");
		assertEquals("", text(a, R.id.tv_demand_start_time));
		pickDate(a, R.id.tv_demand_start_time, 2);
		// Start in 2 days and end in 1 day: an end before the start is refused.
		pickDate(a, R.id.tv_demand_end_time, 1);
		assertToast("过期日期需不能小于生效日期");
		assertEquals("", text(a, R.id.tv_demand_end_time));
		// An end equal to the start is accepted, so both fields show the same date.
		pickDate(a, R.id.tv_demand_end_time, 2);
		assertEquals(text(a, R.id.tv_demand_start_time), text(a, R.id.tv_demand_end_time));
		String start = text(a, R.id.tv_demand_start_time);
		// Moving the start past the end keeps the previous start.
		pickDate(a, R.id.tv_demand_start_time, 3);
		assertToast("生效日期需不能大于过期时间");
		assertEquals(start, text(a, R.id.tv_demand_start_time));
	}

	/** 别人的需求详情里“我要报价”；空报价被拒，发出后看到报价详情 */
	@Test
	public void makerSendsQuoteFromDemandDetail() throws Exception {
		String demandId = postDemandAs(OWNER);
		signIn(MAKER);
		// type 4 is the same extra the my-demands list sends when a row is opened.
		Activity detail = Robolectric.buildActivity(DemandDetailsActivity.class,
				new Intent().putExtra("type", 4).putExtra("demand_id", demandId)).setup().get();
		waitFor("需求详情", () -> text(detail, R.id.tv_demand_detail).contains("李小姐"));
		assertEquals("我要报价", text(detail, R.id.tv_demand_action));
		detail.findViewById(R.id.tv_demand_action).performClick();
		Intent take = shadowOf(detail).getNextStartedActivity();
		assertEquals(demandId, take.getStringExtra("demand_id"));

		Activity t = Robolectric.buildActivity(ActivityTakeOrder.class, take).setup().get();
		((EditText) t.findViewById(R.id.et_business_detail)).setText("全程导游，含包车");
		t.findViewById(R.id.btn_business_confirm).performClick();
		// Price still empty, so the quote is refused.
		assertToast("请填写完整的信息");
		((EditText) t.findViewById(R.id.et_business_price)).setText("88.8");
		t.findViewById(R.id.btn_business_confirm).performClick();
		waitFor("报价发送成功", () -> "报价发送成功！".equals(ShadowToast.getTextOfLatestToast()));
		Intent quote = shadowOf(t).getNextStartedActivity();
		// type 0 opens the quote for the maker, where the buy button must stay hidden.
		assertEquals(0, quote.getIntExtra("type", -1));

		Activity q = Robolectric.buildActivity(DemandOrderTakerDetailActivity.class, quote).setup().get();
		waitFor("报价详情", () -> text(q, R.id.tv_demand_receiving_detail).contains("88.8元"));
		assertTrue(text(q, R.id.tv_demand_receiving_detail).contains("进行中"));
		assertEquals(View.GONE, q.findViewById(R.id.tv_demand_receiving_buy).getVisibility());
	}

	/** 我的需求列出自己的需求，点行打开这条需求的详情，删除后列表为空 */
	@Test
	public void myDemandsOpensAndDeletes() throws Exception {
		String demandId = postDemandAs(OWNER);
		Activity a = Robolectric.buildActivity(DemandListActivity.class).setup().get();
		// getRefreshableView gives the inner ListView; rowCount and rowView correct for its header
		// rows.
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitFor("我的需求", () -> rowCount(lv) == 1);
		View row = rowView(lv, 0);
		// getPositionForView includes the header offset, so the click reaches data row 0.
		lv.performItemClick(row, lv.getPositionForView(row), 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(demandId, detail.getStringExtra("demand_id"));
		assertEquals(4, detail.getIntExtra("type", 0));

		row.findViewById(R.id.tv_demand_item_delete).performClick();
		// The list is re-laid out between main-thread tasks so the delete must survive a redraw
		// mid-update; the empty placeholder must show afterwards.
		waitLaidOut("删除", lv, () -> ShadowToast.showedToast("删除成功！") && rowCount(lv) == 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.default_share_bg).getVisibility());
	}

	/** 需求人从详情进报价列表，看到报价的创客，“忽略”后他离开列表 */
	@Test
	public void ownerSeesQuotesAndIgnoresOne() throws Exception {
		String demandId = postDemandAs(OWNER);
		quoteAs(MAKER, demandId);
		signIn(OWNER);
		Activity detail = Robolectric.buildActivity(DemandDetailsActivity.class,
				new Intent().putExtra("type", 4).putExtra("demand_id", demandId)).setup().get();
		waitFor("需求详情", () -> "查看报价（1）".equals(text(detail, R.id.tv_demand_action)));
		detail.findViewById(R.id.tv_demand_action).performClick();

		Activity a = Robolectric.buildActivity(DemandOrderTakerActivity.class, shadowOf(detail).getNextStartedActivity())
				.setup().get();
		ListView lv = (ListView) a.findViewById(R.id.pull_refresh_list);
		waitFor("报价列表", () -> rowCount(lv) == 1);
		View row = rowView(lv, 0);
		assertEquals("张师傅", ((TextView) row.findViewById(R.id.tv_order_taker_uname)).getText().toString());
		// This plain ListView has no header here, so position 0 is data row 0.
		lv.performItemClick(row, 0, 0);
		Intent quote = shadowOf(a).getNextStartedActivity();
		// type 1 opens the quote for the owner.
		assertEquals(1, quote.getIntExtra("type", -1));

		row.findViewById(R.id.tv_order_taker_neglect).performClick();
		waitFor("忽略", () -> "已忽略！".equals(ShadowToast.getTextOfLatestToast()) && rowCount(lv) == 0);
	}

	/** 创客的接单列表按状态；需求人忽略后“进行中”刷新为空，“已失效”（3 → -1）里有这条 */
	@Test
	public void makerQuotesByStatus() throws Exception {
		String demandId = postDemandAs(OWNER);
		String receivingId = quoteAs(MAKER, demandId);
		signIn(MAKER);
		DemandReceiveOrderFragment going = showReceiveOrders(0);
		ListView lv = going.listView;
		waitFor("进行中", () -> rowCount(lv) == 1);
		assertEquals("进行中", ((TextView) rowView(lv, 0).findViewById(R.id.receive_order_list_item_tv_stauts)).getText().toString());
		assertEquals("李小姐", ((TextView) rowView(lv, 0).findViewById(R.id.receive_order_list_item_tv_my_username)).getText().toString());

		signIn(OWNER);
		// The owner ignores the quote through the API directly.
		assertEquals(1, call("neglectDemandReceiving", params("demand_receiving_id", receivingId), false).getInt("status"));
		signIn(MAKER);
		// Refresh is triggered directly, with no refresh view passed.
		going.onPullDownToRefresh(null);
		waitLaidOut("进行中为空", lv, () -> rowCount(lv) == 0);

		DemandReceiveOrderFragment expired = showReceiveOrders(3);
		waitFor("已失效", () -> rowCount(expired.listView) == 1);
		assertEquals("已失效", ((TextView) rowView(expired.listView, 0).findViewById(R.id.receive_order_list_item_tv_stauts))
				.getText().toString());
	}

	/** 需求订单：需求人从报价“立即下单”，按报价合计，支付替身答未支付，订单待付款；报价在创客的“已购买”里 */
	@Test
	public void ownerOrdersFromAQuote() throws Exception {
		// The quote's offer carries a floating-point tail in fen, yet it must show as 88.8元 and
		// give an order total of 8880 fen.
		String receivingId = quoteAs(MAKER, postDemandAs(OWNER));
		signIn(OWNER);
		Activity q = Robolectric.buildActivity(DemandOrderTakerDetailActivity.class,
				new Intent().putExtra("type", 1).putExtra("demand_receiving_id", receivingId)).setup().get();
		waitFor("报价详情", () -> q.findViewById(R.id.tv_demand_receiving_buy).getVisibility() == View.VISIBLE);
		q.findViewById(R.id.tv_demand_receiving_buy).performClick();
		OrderCreateActivity a = Robolectric.buildActivity(OrderCreateActivity.class, shadowOf(q).getNextStartedActivity())
				.setup().get();
		assertEquals("导游、包车", text(a, R.id.order_create_tv_title));
		assertEquals("88.8元", text(a, R.id.order_create_tv_order_price));
		((EditText) a.findViewById(R.id.order_create_et_contacts)).setText("李小姐");
		((EditText) a.findViewById(R.id.order_create_et_phone)).setText("13800001002");
		pickDate(a, R.id.order_create_tv_startTime, 1);
		a.findViewById(R.id.order_create_tv_sure).performClick();
		// One-element array so the lambda can hand the started Intent out.
		Intent[] next = new Intent[1];
		waitFor("下单", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		// 未支付：去买家的订单详情
		assertEquals(ActivityOrderDetail.class.getName(), next[0].getComponent().getClassName());
		JSONObject o = call("OrderExt/order_detail", params("order_id", next[0].getStringExtra("order_id")), false);
		assertEquals(2, o.getInt("type"));
		// 8880 fen is the 88.8 yuan quote.
		assertEquals(8880, o.getInt("total"));
		assertEquals("待付款", o.getString("status_name"));

		signIn(MAKER);
		DemandReceiveOrderFragment bought = showReceiveOrders(1);
		waitFor("已购买", () -> rowCount(bought.listView) == 1);
		assertEquals("已购买", ((TextView) rowView(bought.listView, 0).findViewById(R.id.receive_order_list_item_tv_stauts))
				.getText().toString());
	}

	// ---- 辅助 ----

	private void signIn(int uid) {
		// Builds the global current user from the server's seed record, tokens included, so later
		// requests are signed as uid.
		JsonObject u = server.getUser(uid);
		Quareto.setMy(new ModelUser(uid, u.get("uname").getAsString(), u.get("oauth_token").getAsString(),
				u.get("oauth_token_secret").getAsString(), u.get("phone").getAsString()));
	}

	/** 以 uid 发一条从明天到三天后的需求（导游、包车，预算 1250 元），返回 demand_id；之后仍是 uid 登录 */
	private String postDemandAs(int uid) throws Exception {
		signIn(uid);
		// Tomorrow's midnight in seconds; the end is two days of 86400 seconds later, three days
		// from today.
		long day = epochDay(1);
		// The budget goes in fen: 125000.0 is 1250 yuan.
		JSONObject r = call("postDemand", params("city_id", "440100", "city_name", "广东省-广州市", "service_category", "1,2",
				"effective_begin", String.valueOf(day), "effective_end", String.valueOf(day + 2 * 86400),
				"budget", "125000.0", "detail", "广州三日游"), true);
		return String.valueOf(r.getInt("demand_id"));
	}

	private String quoteAs(int uid, String demandId) throws Exception {
		signIn(uid);
		JSONObject r = call("demandReceiving", params("demand_id", demandId, "offer", "8880.000000000002", "details", "全程导游"), true);
		return String.valueOf(r.getInt("demand_receiving_id"));
	}

	/** 接单列表的 status 页签（0 进行中、1 已购买、3 已失效）里的列表 */
	private DemandReceiveOrderFragment showReceiveOrders(int status) throws Exception {
		FragmentActivity host = Robolectric.buildActivity(DemandReceiveOrderActivity.class).setup().get();
		// Any status other than 0 or 1 opens the invalid tab.
		host.findViewById(status == 0 ? R.id.tv_receive_going : status == 1 ? R.id.tv_receive_bought : R.id.tv_receive_invalid)
				.performClick();
		// Runs the tab's fragment transaction now, so the fragment can be found by its tag, e.g.
		// status3 for status 3.
		host.getSupportFragmentManager().executePendingTransactions();
		return (DemandReceiveOrderFragment) host.getSupportFragmentManager().findFragmentByTag("status" + status);
	}

	/**
	 * Local midnight today moved by daysFromToday days, in seconds since the epoch; e.g. 1 gives
	 * tomorrow 00:00. Adding calendar days rather than seconds keeps midnight across
	 * daylight-saving changes.
	 */
	private static long epochDay(int daysFromToday) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, daysFromToday);
		return c.getTimeInMillis() / 1000L;
	}

	private static RequestParams params(String... kv) {
		RequestParams p = new RequestParams();
		// Keys and values alternate; an odd count throws on the last key.
		for (int i = 0; i < kv.length; i += 2)
			p.put(kv[i], kv[i + 1]);
		return p;
	}

	/** DemandExt 的一个接口（或 "模块/接口"），等到回复 */
	private static JSONObject call(String act, RequestParams p, boolean post) throws Exception {
		// One-element holder filled by the handler's callback; null until a reply arrives.
		final String[] body = new String[1];
		TextHttpResponseHandler h = new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String s) {
				body[0] = s;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String s, Throwable t) {
				// A failure body is not JSON, so the parse below throws and the test fails.
				body[0] = "failure " + statusCode;
			}
		};
		// POST always goes to the DemandExt module, while GET splits a module/action name:
		// OrderExt/order_detail becomes OrderExt and order_detail.
		if (post)
			ApiHttpClient.post(new String[] { "DemandExt", act }, p, h);
		else
			ApiHttpClient.get(act.contains("/") ? act.split("/") : new String[] { "DemandExt", act }, p, h);
		waitFor(act, () -> body[0] != null);
		return new JSONObject(body[0]);
	}

	/** 点开日期框，选今天起 days 天的日期，按“确定” */
	private static void pickDate(Activity a, int id, int days) throws Exception {
		a.findViewById(id).performClick();
		// The date dialog is the latest AlertDialog, and its DatePicker is found by walking the
		// dialog's views.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		DatePicker dp = find(d.getWindow().getDecorView(), DatePicker.class);
		Calendar c = Calendar.getInstance();
		// Negative days give a past date, which the date-rule test needs.
		c.add(Calendar.DAY_OF_MONTH, days);
		dp.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Depth-first search that returns the first view of the type, or null.
	 */
	private static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** 在滚轮上从中间行上下第 fromRow 行按下，移到第 toRow 行抬起（负为上） */
	private static void touch(WheelView w, int fromRow, int toRow) {
		// The row height assumes five visible rows. E.g. a height of 500 gives rows of 100 and a
		// middle of 250, so fromRow -1 presses at 150.
		float row = w.getHeight() / 5f, from = w.getHeight() / 2f + fromRow * row, to = w.getHeight() / 2f + toRow * row;
		w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, from, 0));
		// No move when start and end match, so the gesture is a tap.
		if (to != from)
			w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, to, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, to, 0));
		// Lets the wheel's scroll and change callbacks run.
		idle();
	}

	/** 把滚轮拖过 rows 行（负为上拖，转到后面的项） */
	private static void drag(WheelView w, int rows) {
		touch(w, 0, rows);
	}

	/** 滚轮正中（当前项）那一行的字 */
	private static String middleText(WheelView w) {
		// The middle child is taken as the current item; e.g. 5 children gives index 2.
		return ((TextView) w.getChildAt(w.getChildCount() / 2)).getText().toString();
	}

	private static CheckBox[] serviceBoxes(Activity a) {
		ViewGroup grid = (ViewGroup) a.findViewById(R.id.gv_demand_service);
		CheckBox[] boxes = new CheckBox[grid.getChildCount()];
		for (int i = 0; i < boxes.length; i++)
			boxes[i] = (CheckBox) grid.getChildAt(i);
		return boxes;
	}

	/** 列表里的数据行数（不算表头） */
	private static int rowCount(ListView lv) {
		ListAdapter adapter = lv.getAdapter();
		// Header and footer views count in the adapter, so they are subtracted; no adapter means
		// no rows.
		return adapter == null ? 0 : adapter.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** 第 i 个数据行在屏幕上的行 */
	private static View rowView(ListView lv, int i) {
		idle();
		// The child index is relative to the first visible position, so the row must be on screen;
		// idling first lets the list lay it out.
		return lv.getChildAt(lv.getHeaderViewsCount() + i - lv.getFirstVisiblePosition());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void assertToast(String expected) {
		idle();
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	private static void idle() {
		// Runs all main-thread tasks queued so far, including callbacks posted by finished
		// requests.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 像 waitFor，但主线程每做完一件事，列表都挪动一下重新排版（真机上两件事之间随时可能排版） */
	private static void waitLaidOut(String what, ListView lv, Callable<Boolean> condition) throws Exception {
		// Up to 200 rounds. Each round runs at most 50 main-thread tasks one at a time, nudging
		// the list 1 pixel down and back after each so it re-lays out between tasks.
		for (int i = 0; i < 200; i++) {
			for (int k = 0; k < 50 && !shadowOf(Looper.getMainLooper()).isIdle(); k++) {
				shadowOf(Looper.getMainLooper()).runOneTask();
				lv.layout(lv.getLeft(), lv.getTop() + 1, lv.getRight(), lv.getBottom() + 1);
				lv.layout(lv.getLeft(), lv.getTop() - 1, lv.getRight(), lv.getBottom() - 1);
			}
			if (condition.call())
				return;
			// Sleeping lets network threads deliver their replies; about ten seconds in all before
			// failing.
			Thread.sleep(50);
		}
		fail("等待超时：" + what);
	}

	/**
	 * Up to 200 polls 50 ms apart, about ten seconds, idling the main looper before each check.
	 */
	private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.call())
				return;
			Thread.sleep(50);
		}
		fail("等待超时：" + what);
	}
}
