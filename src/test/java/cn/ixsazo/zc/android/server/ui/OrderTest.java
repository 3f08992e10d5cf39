/*
 * Covers orders between buyer 1002 and seller 1001 through real screens: placing orders, each
 * side's order lists, cancelling, changing the price, seller confirmation, remarks, completion
 * with evaluation, refunds and appeals. Most tests create the order directly through the backend
 * with placeOrder. When a test needs a paid order, OrderTestAccess marks it paid. The test then
 * opens a detail or list screen signed in as one side and checks the status text and the two
 * action buttons. Confirmations go through the alert dialog helpers, and outcomes are checked both
 * on screen and through order_detail or balance calls. Amounts are in fen: 120 yuan x 2 is stored
 * as 24000.
 */
package cn.ixsazo.zc.android.server.ui;

import static cn.ixsazo.zc.android.server.ui.ServiceTestSupport.adapterOf;
import static cn.ixsazo.zc.android.server.ui.ServiceTestSupport.call;
import static cn.ixsazo.zc.android.server.ui.ServiceTestSupport.signIn;
import static cn.ixsazo.zc.android.server.ui.ServiceTestSupport.startServer;
import static cn.ixsazo.zc.android.server.ui.ServiceTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import backend.OrderTestAccess;
import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.pay.PaidMsyPay;
import cn.ixsazo.zc.android.server.domain.PriceEntity;
import cn.ixsazo.zc.order.OrderCreateActivity;
import cn.ixsazo.zc.order.OrderPaySuccessActivity;
import cn.ixsazo.zc.t4.adapter.AdapterViewPager;
import cn.ixsazo.zc.t4.android.HomeTestSupport;
import cn.ixsazo.zc.t4.android.img.Bimp;
import cn.ixsazo.zc.t4.android.temp.SelectImageListener;
import cn.ixsazo.zc.util.DateUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import androidx.test.platform.app.InstrumentationRegistry;

/**
 * 订单经真实界面与后端替身：1002 李小姐买 1001 张师傅的服务 101（两小时 120 元/次）。
 * 支付替身总是回答未支付；要“已支付”的测试用仅测试用的影子 PaidMsyPay。
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	/**
	 * User ids of the two sides; signIn chooses which one the screens act as, while call takes the
	 * id for each request.
	 */
	private static final int BUYER = 1002;
	private static final int SELLER = 1001;
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		// The pay shadow reaches the backend through this static field, so it is set before any
		// test that installs the shadow.
		PaidMsyPay.server = server;
	}

	@After
	public void tearDown() {
		server.stop();
	}


	@Test
	public void orderFromTheServiceDetailIsCheckedStoredInFenAndThePayStepAnswersUnpaid() throws Exception {
		signIn(server, BUYER);
		final OrderCreateActivity a = openOrderForm();
		// Submitting with nothing filled in names the first missing field; each fix moves the
		// toast on to the next one: name, then phone, then start time.
		click(a, R.id.order_create_tv_sure);
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		setText(a, R.id.order_create_et_contacts, "李小姐");
		click(a, R.id.order_create_tv_sure);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		setText(a, R.id.order_create_et_phone, "13800001002");
		click(a, R.id.order_create_tv_sure);
		assertEquals("请输入服务开始时间", ShadowToast.getTextOfLatestToast());
		pickDate(a, R.id.order_create_tv_startTime, 0);
		// 数量加到 2
		((ViewGroup) a.findViewById(R.id.order_create_v_buyNumber)).getChildAt(2).performClick();
		// The plus button at child 2 raised the count from 1 to 2: 120 x 2 = 240 yuan.
		assertEquals("240元", text(a, R.id.order_create_tv_order_price));

		click(a, R.id.order_create_tv_sure);
		final Intent[] next = new Intent[1];
		// Submitting is asynchronous; the started intent is kept in a one-element array because
		// the anonymous class can only capture final locals.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(a).getNextStartedActivity();
				return next[0] != null;
			}
		});
		// 未支付：去买家的订单详情，而不是支付成功页
		assertEquals(ActivityOrderDetail.class.getName(), next[0].getComponent().getClassName());
		JsonObject o = detail(BUYER, next[0].getStringExtra("order_id"));
		// 240 yuan is stored as 24000 fen, and status 1 means awaiting payment.
		assertEquals(24000, o.get("total").getAsInt());
		assertEquals(1, o.get("order_status").getAsInt());
		assertEquals("待付款", o.get("status_name").getAsString());
		// 下次下单带出这次的联系人
		assertEquals("李小姐", call(server, BUYER, "OrderExt", "last_linkman", "").getAsJsonObject("data").get("link_man").getAsString());
	}

	@Test
	public void aDayPricedServiceWantsAnEndDateAndIsChargedPerDay() throws Exception {
		// Adds a per-day price of 30000 fen (300 yuan) to service 101; the form shows it as its
		// last price row.
		int priceId = OrderTestAccess.addDayPrice(server, 101, "全天", 30000, "天");
		signIn(server, BUYER);
		final OrderCreateActivity a = openOrderForm();
		LinearLayout prices = (LinearLayout) a.findViewById(R.id.order_create_ll_prices);
		View dayRow = prices.getChildAt(prices.getChildCount() - 1);
		// The row's tag is its PriceEntity, so this id check ties the row to the price just added.
		assertEquals(priceId + "", ((PriceEntity) dayRow.getTag()).getPrice_id());
		dayRow.performClick();
		setText(a, R.id.order_create_et_contacts, "李小姐");
		setText(a, R.id.order_create_et_phone, "13800001002");
		pickDate(a, R.id.order_create_tv_startTime, 0);
		click(a, R.id.order_create_tv_sure);
		// A per-day price needs an end date; a start date alone is refused.
		assertEquals("您选择的服务为按天计价，请选择结束日期", ShadowToast.getTextOfLatestToast());

		pickDate(a, R.id.order_create_tv_endTime, 3);
		// The end date is today plus 3: 3 days x 300 yuan = 900 yuan, so the start day is not
		// charged as an extra day.
		assertEquals("900元", text(a, R.id.order_create_tv_order_price));
		click(a, R.id.order_create_tv_sure);
		final Intent[] next = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(a).getNextStartedActivity();
				return next[0] != null;
			}
		});
		// 900 yuan is 90000 fen on the backend.
		assertEquals(90000, detail(BUYER, next[0].getStringExtra("order_id")).get("total").getAsInt());
	}


	@Test
	public void bothSidesSeeTheOrderUnderItsTabWithTheirOwnButtons() throws Exception {
		String id = placeOrder();
		signIn(server, BUYER);
		// In these tests, tab 1 holds orders awaiting payment on both sides' lists.
		ActivityServerOrder bought = openList("buyer");
		View row = onlyRow(bought, 1);
		assertEquals("待付款", text(row, R.id.service_hint));
		assertEquals("张师傅", text(row, R.id.server_name));
		// The buyer's row shows the seller's name and the order total; tab 4, the cancelled page,
		// stays empty.
		assertEquals("合计：240元", text(row, R.id.server_price));
		assertButtons(row, R.id.btn_server_left, "取消服务", R.id.btn_server_right, "立即付款");
		assertEmpty(bought, 4);

		signIn(server, SELLER);
		ActivityServerOrder sold = openList("seller");
		row = onlyRow(sold, 1);
		assertEquals("李小姐", text(row, R.id.server_name));
		// The seller sees the buyer's name and the seller's own buttons on the same order.
		assertButtons(row, R.id.btn_server_left, "关闭交易", R.id.btn_server_right, "修改订单");
		ListView list = listOf(sold, 1);
		// List position 1 is the one clicked for this single order, and the intent must carry the
		// same order id.
		list.performItemClick(null, 1, 0);
		Intent open = shadowOf(sold).getNextStartedActivity();
		assertEquals(ActivityOrderDetail.class.getName(), open.getComponent().getClassName());
		assertEquals(id, open.getStringExtra("order_id"));
	}

	/** 界面重建后各页照样载入；下拉刷新后就离开：回复到时页面已脱离，丢下它 */
	@Test
	public void theListSurvivesRecreationAndAReplyAfterLeavingIsDropped() throws Exception {
		signIn(server, BUYER);
		ActivityController<ActivityServerOrder> c = Robolectric.buildActivity(ActivityServerOrder.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityServerOrder.class).putExtra("type", "buyer")).setup();
		// recreate tears the activity down and builds a new one, so the fragment is found again by
		// the pager's standard tag for page 0 instead of through the old adapter.
		c.recreate();
		final Fragment all = c.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_server + ":0");
		// The buyer has no orders yet, so the page has loaded once the empty background shows.
		waitUntil(() -> all.getView() != null && all.getView().findViewById(R.id.default_share_bg).getVisibility() == View.VISIBLE);
		// While this thread holds the server's lock, any backend code that synchronizes on the
		// same object must wait, so a reply to this pull can only come after the activity is
		// destroyed.
		synchronized (server) {
			HomeTestSupport.pullDown(all.getView().findViewById(R.id.pull_refresh_list));
			c.pause().stop().destroy();
		}
		// Settling lets the late reply arrive; the test passes as long as handling it does not
		// throw.
		HomeTestSupport.settle(1000);
	}

	/** 卖家在列表里关掉两单中的一单：列表换上适配器重载一次，之后的刷新不再换（不跳回顶部） */
	@Test
	public void aRowActionResetsTheListOnceOnly() throws Exception {
		placeOrder();
		placeOrder();
		signIn(server, SELLER);
		final ActivityServerOrder sold = openList("seller");
		// page returns null until the fragment has built its view, so it is checked before the
		// list is read.
		waitUntil(() -> page(sold, 1) != null && adapterOf(listOf(sold, 1)).getCount() == 2);
		ListView list = listOf(sold, 1);
		// For the seller, row 0's left button closes the trade.
		adapterOf(list).getView(0, null, list).findViewById(R.id.btn_server_left).performClick();
		confirmDialog("您是否关闭交易?");
		// Waits until exactly one order is left.
		onlyRow(sold, 1);
		// The adapter in place after the row action is kept to compare with the one after the
		// refresh.
		ListAdapter reset = list.getAdapter();
		final PullToRefreshListView pull = (PullToRefreshListView) page(sold, 1).findViewById(R.id.pull_refresh_list);
		HomeTestSupport.pullDown(pull);
		assertTrue(pull.isRefreshing());
		waitUntil(() -> !pull.isRefreshing());
		// The same adapter instance after the pull means the refresh filled the existing adapter
		// instead of replacing it.
		assertSame(reset, list.getAdapter());
	}


	@Test
	public void buyerCancelsFromTheDetailAndTheOrderIsCancelledOnBothSides() throws Exception {
		String id = placeOrder();
		ActivityOrderDetail seller = openDetail(SELLER, id);
		assertEquals("待付款", text(seller, R.id.order_detail_status));
		assertEquals("240元", text(seller, R.id.order_buyer_money));
		assertEquals("家庭日常保洁", text(seller, R.id.order_server_title));
		// 卖家在待付款时看不到买家电话
		assertEquals(View.GONE, seller.findViewById(R.id.order_buyer_phone_liner).getVisibility());
		assertButtons(seller, R.id.btn_order_left, "关闭交易", R.id.btn_order_right, "修改订单");

		ActivityOrderDetail buyer = openDetail(BUYER, id);
		// The buyer's own phone is shown on the buyer side.
		assertEquals(View.VISIBLE, buyer.findViewById(R.id.order_buyer_phone_liner).getVisibility());
		assertButtons(buyer, R.id.btn_order_left, "取消服务", R.id.btn_order_right, "立即付款");
		click(buyer, R.id.btn_order_left);
		confirmDialog("您是否取消订单？");
		waitForStatus(buyer, "已取消");
		// A left id of 0 means the left button must be hidden; only the reorder button remains.
		assertButtons(buyer, 0, null, R.id.btn_order_right, "再次服务");

		signIn(server, SELLER);
		// -1 is the cancelled status, and the order now sits on the seller's tab 4.
		assertEquals(-1, detail(SELLER, id).get("order_status").getAsInt());
		onlyRow(openList("seller"), 4);
	}

	/**
	 * PaidMsyPay replaces the pay class for this test only; instrumentedPackages makes Robolectric
	 * instrument that package so the shadow can apply.
	 */
	@Test
	@Config(shadows = PaidMsyPay.class, instrumentedPackages = "cn.ixsazo.zc.android.pay")
	public void theSellerChangesTheUnpaidPriceAndTheBuyerPaysTheNewTotal() throws Exception {
		String id = placeOrder();
		ActivityOrderDetail seller = openDetail(SELLER, id);
		click(seller, R.id.btn_order_right);
		Intent edit = shadowOf(seller).getNextStartedActivity();
		assertEquals(OrderCreateActivity.class.getName(), edit.getComponent().getClassName());
		// The edit intent reopens the order form for this order, which loads asynchronously, so
		// the total is polled.
		final OrderCreateActivity form = Robolectric.buildActivity(OrderCreateActivity.class, edit).setup().get();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "240元".equals(text(form, R.id.order_create_tv_order_price));
			}
		});
		// For an existing order, submitting opens a price popup filled in with the unit price of
		// 120.
		click(form, R.id.order_create_tv_sure);
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("120", ((EditText) pop.findViewById(R.id.et_serve_price)).getText().toString());
		((EditText) pop.findViewById(R.id.et_serve_price)).setText("0");
		pop.findViewById(R.id.tv_save_price).performClick();
		// A price of zero is refused with the must-be-above-zero message.
		assertEquals("价格必须大于0", ShadowToast.getTextOfLatestToast());
		((EditText) pop.findViewById(R.id.et_serve_price)).setText("");
		// An empty price gets the same message as zero.
		pop.findViewById(R.id.tv_save_price).performClick();
		assertEquals("价格必须大于0", ShadowToast.getTextOfLatestToast());
		((EditText) pop.findViewById(R.id.et_serve_price)).setText("99.5");
		// 99.5 per unit is accepted, and the form finishes once the price is saved.
		pop.findViewById(R.id.tv_save_price).performClick();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return form.isFinishing();
			}
		});
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		// 买家看到新合计，用它付款（影子支付替身回答已付）
		ActivityOrderDetail buyer = openDetail(BUYER, id);
		assertEquals("199元", text(buyer, R.id.order_buyer_money));
		click(buyer, R.id.btn_order_right);
		Intent paid = shadowOf(buyer).getNextStartedActivity();
		assertEquals(OrderPaySuccessActivity.class.getName(), paid.getComponent().getClassName());
		// The success page receives the total as a fen string: 99.5 x 2 = 199 yuan, which is 19900
		// fen.
		assertEquals("19900", paid.getStringExtra("total"));
		// Status 2 means paid.
		assertEquals(2, detail(BUYER, id).get("order_status").getAsInt());
	}

	@Test
	public void aServiceOfPriceType1WaitsForTheSellersConfirmationBeforePayment() throws Exception {
		// 服务 102 的 price_type 为 1：下单后先待卖家确认，不去支付
		String today = DateUtil.getTime(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()));
		// Placed directly through the backend with price 311 of service 102; the start date is
		// today, run through DateUtil.getTime from the same format placeOrder uses.
		String id = call(server, BUYER, "OrderExt", "add", "order_type=0&feed_id=102&price_id=311&count=1&content=&link_man="
				+ URLEncoder.encode("李小姐", "UTF-8") + "&phone=13800001002&start_time=" + today).get("order_id").getAsString();
		ActivityOrderDetail buyer = openDetail(BUYER, id);
		assertEquals("待卖家确认", text(buyer, R.id.order_detail_status));
		// Before the seller confirms, the buyer can only cancel.
		assertButtons(buyer, 0, null, R.id.btn_order_right, "取消服务");

		ActivityOrderDetail seller = openDetail(SELLER, id);
		assertButtons(seller, R.id.btn_order_left, "关闭交易", R.id.btn_order_right, "确认订单");
		click(seller, R.id.btn_order_right);
		confirmDialog("您是否确认订单?");
		// Confirming moves the order to awaiting payment, and the seller then gets the usual
		// unpaid buttons.
		waitForStatus(seller, "待付款");
		assertButtons(seller, R.id.btn_order_left, "关闭交易", R.id.btn_order_right, "修改订单");
	}


	@Test
	public void theSellerAddsARemarkToAPaidOrderWithinTheLengthRule() throws Exception {
		String id = placePaidOrder();
		final ActivityOrderDetail detail = openDetail(SELLER, id);
		// On a paid order the seller can add remarks.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_seller_hint).getVisibility());
		click(detail, R.id.tv_seller_hint);
		// The remark screen is started for a result, so its intent is read from the for-result
		// record.
		Intent open = shadowOf(detail).getNextStartedActivityForResult().intent;
		final ActivitySellerRemark remark = Robolectric.buildActivity(ActivitySellerRemark.class, open).setup().get();
		click(remark, R.id.tv_title_right);
		assertEquals("备注不能为空", ShadowToast.getTextOfLatestToast());
		// 141 copies of a single character, one over the 140 limit.
		setText(remark, R.id.et_seller_remark, new String(new char[141]).replace('\0', '字'));
		click(remark, R.id.tv_title_right);
		assertEquals("备注不能超过140个字", ShadowToast.getTextOfLatestToast());
		setText(remark, R.id.et_seller_remark, "下午三点上门");
		click(remark, R.id.tv_title_right);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return remark.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(remark).getResultCode());
		// The result is passed back by hand because the two activities are built separately.
		shadowOf(detail).receiveResult(open, Activity.RESULT_OK, null);
		// 回到前台时 onResume 再载入一次：两次载入都完后不留等待框
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(detail);
		final LinearLayout remarks = (LinearLayout) detail.findViewById(R.id.ll_order_seller_remaker);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Done when exactly one remark shows and no shown dialog is still attached to a
				// window, so a waiting dialog left open by either load keeps the poll from
				// passing.
				return remarks.getChildCount() == 1 && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.getWindow().getDecorView().isAttachedToWindow());
			}
		});
		assertEquals("下午三点上门", text(remarks.getChildAt(0), R.id.tv_remark_content));
	}


	@Test
	public void serviceDoneConfirmedThenEvaluatedIntoTheServicesEvaluations() throws Exception {
		String id = placePaidOrder();
		ActivityOrderDetail seller = openDetail(SELLER, id);
		// On a paid order the seller sees only the service-finished button.
		assertButtons(seller, 0, null, R.id.btn_order_right, "服务完毕");
		click(seller, R.id.btn_order_right);
		confirmDialog("您确认服务完毕？");
		waitForStatus(seller, "服务完毕");

		ActivityOrderDetail buyer = openDetail(BUYER, id);
		assertButtons(buyer, R.id.btn_order_left, "申请退款", R.id.btn_order_right, "服务完成");
		click(buyer, R.id.btn_order_right);
		confirmDialog("服务完成后将打款给卖家，确认服务已完成吗？");
		// Completion is asynchronous; dialogMessage returns an empty string while no alert is
		// showing, so startsWith can be called on every poll.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return dialogMessage().startsWith("服务已完成");
			}
		});
		// 卖家种子余额 128850 分，加上这单的 24000
		assertEquals(128850 + 24000, call(server, SELLER, "WithdrawExt", "get_money", "").get("money").getAsInt());
		confirmDialog("服务已完成，您可以针对该服务进行评价，是否马上进行评价");
		Intent open = shadowOf(buyer).getNextStartedActivityForResult().intent;
		assertEquals(PushlishEvaluationActivity.class.getName(), open.getComponent().getClassName());

		final PushlishEvaluationActivity form = Robolectric.buildActivity(PushlishEvaluationActivity.class, open).setup().get();
		ViewGroup quality = (ViewGroup) form.findViewById(R.id.pushlish_evaluation_ratingBar_quality);
		// 再点一下当前的第 5 颗星：取消这一项的评分
		quality.getChildAt(4).performClick();
		click(form, R.id.pushlish_evaluation_title_right);
		// With one rating item cleared, submitting is refused with a dialog.
		confirmDialog("请对所有评价项进行评分！");
		// Child 3 is the fourth star.
		quality.getChildAt(3).performClick();
		click(form, R.id.pushlish_evaluation_title_right);
		// Empty text is accepted but replaced by a default positive comment.
		confirmDialog("评价内容为空，将默认好评！");
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return form.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

		JsonArray evaluations = call(server, BUYER, "WeiboExt", "service_comment_list", "feed_id=101&count=20").getAsJsonArray("data");
		JsonObject newest = evaluations.get(0).getAsJsonObject();
		assertEquals("好评！", newest.get("content").getAsString());
		// Four stars are stored as 8 and the untouched attitude item as 10, two points per star.
		assertEquals(8, newest.get("service_quality").getAsInt());
		assertEquals(10, newest.get("service_attitude").getAsInt());
		shadowOf(buyer).receiveResult(open, Activity.RESULT_OK, null);
		// Once the evaluation result is passed back, the detail refreshes and the left button
		// changes to the view-evaluation text.
		waitForText(buyer, R.id.btn_order_left, "查看评价");
		assertEquals("已完成", text(buyer, R.id.order_detail_status));
		assertButtons(buyer, R.id.btn_order_left, "查看评价", R.id.btn_order_right, "再次服务");
	}


	@Test
	public void refusedRefundIsAppealedOnce() throws Exception {
		String id = placePaidOrder();
		ActivityOrderDetail buyer = openDetail(BUYER, id);
		click(buyer, R.id.btn_order_left);
		confirmDialog("您是否申请退款?");
		waitForStatus(buyer, "退款中");

		ActivityOrderDetail seller = openDetail(SELLER, id);
		// While a refund is pending, the seller chooses to agree or refuse.
		assertButtons(seller, R.id.btn_order_left, "同意退款", R.id.btn_order_right, "拒绝退款");
		click(seller, R.id.btn_order_right);
		confirmDialog("确认拒绝退款么?");
		waitForStatus(seller, "卖家拒绝退款");

		buyer = openDetail(BUYER, id);
		// After the refusal, the buyer can appeal or confirm completion.
		assertButtons(buyer, R.id.btn_order_left, "申诉", R.id.btn_order_right, "服务完成");
		click(buyer, R.id.btn_order_left);
		Intent open = shadowOf(buyer).getNextStartedActivity();
		final AppealActivity appeal = Robolectric.buildActivity(AppealActivity.class, open).setup().get();
		setText(appeal, R.id.et_appeal_detail, "卖家没有上门");
		setText(appeal, R.id.et_appeal_telephone, "13800001002");
		click(appeal, R.id.submit);
		// Submitting without a reason is refused first, even with the details and phone filled in.
		assertEquals("请原因选择申诉", ShadowToast.getTextOfLatestToast());
		pickFirstReason(appeal);
		assertEquals("服务未完成", text(appeal, R.id.appeal_select));
		setText(appeal, R.id.et_appeal_telephone, "12345");
		click(appeal, R.id.submit);
		// Five digits fail the phone format check.
		assertEquals("联系电话格式不正确", ShadowToast.getTextOfLatestToast());
		setText(appeal, R.id.et_appeal_telephone, "13800001002");
		click(appeal, R.id.submit);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return appeal.isFinishing();
			}
		});
		assertEquals("提交申诉成功！", ShadowToast.getTextOfLatestToast());

		// 申诉只能一次：详情里不再有申诉按钮
		buyer = openDetail(BUYER, id);
		// is_appeal 1 records that the single appeal has been used, and the appeal button is gone.
		assertEquals("1", detail(BUYER, id).get("is_appeal").getAsString());
		assertButtons(buyer, 0, null, R.id.btn_order_right, "服务完成");
	}

	/** 带一张图申诉，上传成功而后端这次不收（还没到卖家拒绝退款）；拒绝之后再提交：图只附一次 */
	@Test
	public void anAppealSentAgainAfterAFailedSubmitCarriesItsPictureOnce() throws Exception {
		String id = placePaidOrder();
		signIn(server, BUYER);
		final AppealActivity appeal = Robolectric.buildActivity(AppealActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AppealActivity.class).putExtra("orderId", id)).setup().get();
		pickFirstReason(appeal);
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "appeal.png");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", f);
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(f.getPath());
		// Calls onActivityResult directly with the local-pick request code and one path, as an
		// image picker returning that file would.
		appeal.onActivityResult(SelectImageListener.LOCAL_CODE, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
		// The test waits until Bimp.address holds one entry before submitting.
		waitUntil(() -> Bimp.address.size() == 1);
		setText(appeal, R.id.et_appeal_detail, "卖家没有上门");
		setText(appeal, R.id.et_appeal_telephone, "13800001002");
		click(appeal, R.id.submit);
		// The screen shows the failure toast and stays open, so the same screen can submit again.
		waitUntil(() -> "提交失败！请重试！".equals(ShadowToast.getTextOfLatestToast()));
		// A cancel on a paid order followed by the seller's rejection puts the order in the
		// refused-refund state.
		call(server, BUYER, "OrderExt", "cancel", "order_id=" + id);
		call(server, SELLER, "OrderExt", "rejected_cancel", "order_id=" + id);
		click(appeal, R.id.submit);
		waitUntil(() -> appeal.isFinishing());
		// Exactly one attachment reached the backend, so the picture from the failed attempt was
		// not added a second time.
		assertEquals(1, OrderTestAccess.lastAppealAttach(server).size());
	}

	@Test
	public void theSellerAgreesToARefundFromTheListAndTheBuyerGetsThePaidMoneyBack() throws Exception {
		String id = placePaidOrder();
		// cancel on a paid order requests a refund.
		call(server, BUYER, "OrderExt", "cancel", "order_id=" + id);
		signIn(server, SELLER);
		ActivityServerOrder sold = openList("seller");
		// Tab 2 holds orders with a refund in progress.
		View row = onlyRow(sold, 2);
		assertEquals("退款中", text(row, R.id.service_hint));
		assertButtons(row, R.id.btn_server_left, "同意退款", R.id.btn_server_right, "拒绝退款");
		row.findViewById(R.id.btn_server_left).performClick();
		confirmDialog("确认同意退款么?");
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// -3 is the refunded status.
				return detail(SELLER, id).get("order_status").getAsInt() == -3;
			}
		});
		// The buyer gets back the 24000 fen paid, and the seller's balance stays at its seeded
		// 128850.
		assertEquals(24000, call(server, BUYER, "WithdrawExt", "get_money", "").get("money").getAsInt());
		assertEquals(128850, call(server, SELLER, "WithdrawExt", "get_money", "").get("money").getAsInt());
		// 切到“已取消”页：它重新拉取
		((ViewPager) sold.findViewById(R.id.vp_server)).setCurrentItem(4);
		// onlyRow polls, so the refetch started by the page switch has time to arrive.
		assertEquals("已退款", text(onlyRow(sold, 4), R.id.service_hint));
	}

	// ---- 辅助 ----

	/** 从服务 101 的详情点“购买”打开下单页（如 ActivityServiceDetail 交给它的那样） */
	private OrderCreateActivity openOrderForm() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityServiceDetail.class);
		intent.putExtra("weibo_id", 101);
		intent.putExtra("is_del", false);
		final ActivityServiceDetail d = Robolectric.buildActivity(ActivityServiceDetail.class, intent).setup().get();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The detail is ready to buy once its weibo field has loaded.
				return d.weibo != null;
			}
		});
		// The buy button starts the order form, which is then built from that exact intent.
		d.findViewById(R.id.tv_pay_service).performClick();
		Intent order = shadowOf(d).getNextStartedActivity();
		return Robolectric.buildActivity(OrderCreateActivity.class, order).setup().get();
	}

	/** 点“申诉原因”（原因还没到时再点），选第一条 */
	private static void pickFirstReason(final AppealActivity appeal) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Clicks again on every poll because the reasons load asynchronously and an early
				// click may show nothing; once an alert dialog is showing, position 0 of its list
				// is picked.
				click(appeal, R.id.appeal_select);
				return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.formcustomspinner_list)).performItemClick(null, 0, 0);
	}

	/** 点开日期框，选今天起第 days 天，确定 */
	private static void pickDate(Activity a, int id, int days) {
		click(a, id);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Calendar.add rolls over month and year ends, so days always counts from today.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		// Calendar.MONTH is zero-based, which is also what DatePicker.updateDate expects.
		find(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// 按钮经对话框的 Handler 回调
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends View> T find(View v, Class<T> type) {
		// Depth-first search in child order: returns the root itself if it matches, otherwise the
		// first matching descendant, or null.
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

	/** 买家经后端下一单：服务 101 两小时 ×2，今天开始，返回 order_id */
	private String placeOrder() throws Exception {
		String today = DateUtil.getTime(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()));
		// count=2 of price 301 at 120 yuan gives 240 yuan; the unit and contact name are
		// URL-encoded because they are not ASCII.
		JsonObject r = call(server, BUYER, "OrderExt", "add", "order_type=0&feed_id=101&price_id=301&count=2&content=&unit="
				+ URLEncoder.encode("次", "UTF-8") + "&link_man=" + URLEncoder.encode("李小姐", "UTF-8")
				+ "&phone=13800001002&start_time=" + today);
		// Status 1 in the reply means the backend accepted the order.
		assertEquals(1, r.get("status").getAsInt());
		return r.get("order_id").getAsString();
	}

	/** 下一单并（仅测试用地）记为已付 */
	private String placePaidOrder() throws Exception {
		String id = placeOrder();
		// Marks the order paid for 24000 fen, its full total.
		OrderTestAccess.pay(server, Integer.parseInt(id), 24000);
		return id;
	}

	private JsonObject detail(int uid, String orderId) throws Exception {
		return call(server, uid, "OrderExt", "order_detail", "order_id=" + orderId);
	}

	private ActivityOrderDetail openDetail(int uid, String orderId) throws Exception {
		// Signs in first so the detail loads as that user; the screen is ready when its scroll
		// view becomes visible.
		signIn(server, uid);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityOrderDetail.class);
		intent.putExtra("order_id", orderId);
		final ActivityOrderDetail a = Robolectric.buildActivity(ActivityOrderDetail.class, intent).setup().get();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.findViewById(R.id.sv_order_detail).getVisibility() == View.VISIBLE;
			}
		});
		return a;
	}

	private static void waitForStatus(ActivityOrderDetail a, String status) throws Exception {
		waitForText(a, R.id.order_detail_status, status);
	}

	private static void waitForText(final Activity a, final int id, final String s) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return s.equals(text(a, id));
			}
		});
	}

	private ActivityServerOrder openList(String type) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityServerOrder.class);
		intent.putExtra("type", type);
		return Robolectric.buildActivity(ActivityServerOrder.class, intent).setup().get();
	}

	/** 第 tab 个标签页（0 全部 … 4 已取消）的页面，还没建好时为 null */
	private static View page(ActivityServerOrder a, int tab) {
		AdapterViewPager pages = (AdapterViewPager) ((ViewPager) a.findViewById(R.id.vp_server)).getAdapter();
		// getView is null until the page fragment has built its view, which the waiting helpers
		// check for.
		return pages.getItem(tab).getView();
	}

	private static ListView listOf(ActivityServerOrder a, int tab) {
		return ((PullToRefreshListView) page(a, tab).findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** 等第 tab 页只有一个订单，画出这一行 */
	private static View onlyRow(final ActivityServerOrder a, final int tab) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Exactly one row is needed; a page that is not built yet counts as not ready.
				return page(a, tab) != null && adapterOf(listOf(a, tab)).getCount() == 1;
			}
		});
		ListView list = listOf(a, tab);
		return adapterOf(list).getView(0, null, list);
	}

	/** 等第 tab 页显示“暂无数据” */
	private static void assertEmpty(final ActivityServerOrder a, final int tab) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return page(a, tab) != null && page(a, tab).findViewById(R.id.default_share_bg).getVisibility() == View.VISIBLE;
			}
		});
		// Once the empty background shows, the adapter must also be empty.
		assertEquals(0, adapterOf(listOf(a, tab)).getCount());
	}

	/** 左右两个按钮的文字；left 为 0 表示左按钮应隐藏 */
	private static void assertButtons(Object host, int left, String leftText, int right, String rightText) {
		// host is either an Activity (the detail screen) or a row View (a list); with left set to
		// 0, the default left button for that kind of host is looked up, btn_order_left or
		// btn_server_left, and it must be GONE.
		View l = host instanceof Activity ? ((Activity) host).findViewById(left == 0 ? R.id.btn_order_left : left)
				: ((View) host).findViewById(left == 0 ? R.id.btn_server_left : left);
		View r = host instanceof Activity ? ((Activity) host).findViewById(right) : ((View) host).findViewById(right);
		if (left == 0) {
			assertEquals(View.GONE, l.getVisibility());
		} else {
			assertEquals(View.VISIBLE, l.getVisibility());
			assertEquals(leftText, ((TextView) l).getText().toString());
		}
		// The right button must be visible in every case.
		assertEquals(View.VISIBLE, r.getVisibility());
		assertEquals(rightText, ((TextView) r).getText().toString());
	}

	/** 显示着的确认框（PopUpWindowAlertDialog）应显示 message：点“确定” */
	private static void confirmDialog(String message) {
		// Uses the alert-style dialog rather than the newest dialog, so a waiting dialog shown
		// after it does not get in the way.
		Dialog d = alertDialog();
		assertNotNull(d);
		assertEquals(message, dialogMessage());
		d.findViewById(R.id.tv_alert_positive).performClick();
	}

	/** 最后弹出、还显示着的确认框（等待框 SmallDialog 可能在它之后弹出） */
	private static Dialog alertDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Scans from newest to oldest and takes the first dialog that is still showing and has a
		// message view; returns null if there is none.
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			if (d.isShowing() && d.findViewById(R.id.tv_alert_message) != null)
				return d;
		}
		return null;
	}

	private static String dialogMessage() {
		Dialog d = alertDialog();
		// Returns an empty string instead of null so polls can call startsWith on it.
		return d == null ? "" : ((TextView) d.findViewById(R.id.tv_alert_message)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void setText(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
