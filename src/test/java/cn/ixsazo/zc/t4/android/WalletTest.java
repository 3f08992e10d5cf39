/*
 * Walks the wallet screens as user 1001, from the My tab of ActivityHome, against the backend
 * stub, checking both the UI and the stub's stored wallet. Because started activities are only
 * recorded, each step captures the next started intent, checks its target, and builds that
 * activity by hand. Results are passed back with receiveResult. Tests seed the stub (pay code,
 * accounts) before openMyTab builds home, so the first loads already see that data. The stub
 * stores money in hundredths of a yuan: 128850 is shown as ￥1,288.5.
 */
package cn.ixsazo.zc.t4.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.myfragment.MyFragment;
import cn.ixsazo.zc.android.pay.WXPayHelper.WXPay;
import cn.ixsazo.zc.android.payment.InputPasswordPopupwindow;
import cn.ixsazo.zc.android.payment.PaymentSecurityPhoneActivity;
import cn.ixsazo.zc.android.payment.PaymentSetPasswordActivity;
import cn.ixsazo.zc.android.setting.ActivitySetting;
import cn.ixsazo.zc.android.withdrawal.Bean.AccountInfo;
import cn.ixsazo.zc.t4.android.erweima.ActivityScan;
import cn.ixsazo.zc.t4.android.gift.ActivityMyMoney;
import cn.ixsazo.zc.t4.android.user.ActivityFollowUser;
import cn.ixsazo.zc.wxapi.WXPayEntryActivity;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * “我的”标签、钱包、交易密码、密保手机、提现账户、提现与微信支付结果，
 * 从 ActivityHome 的“我的”标签进入，经后端替身
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
	/**
	 * Security phone used in all tests; waitCodeSent expects its masked form 139****5678.
	 */
	private static final String PHONE = "13912345678";
	/**
	 * Replacement phone used only by changeSecurityPhone.
	 */
	private static final String NEW_PHONE = "13712345678";

	private final HomeTestSupport support = new HomeTestSupport();
	private Application app;
	private ActivityHome home;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		support.startServers(app);
		support.signIn(1001);
	}

	@After
	public void tearDown() {
		support.stopServers();
	}

	// ---- 路径 ----

	private void openMyTab() throws Exception {
		// Home is built here, not in setUp, so backend seeding done earlier in a test is visible
		// on the first load.
		home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		home.findViewById(R.id.fl_bottom_my).performClick();
		HomeTestSupport.waitFor("我的", () -> {
			Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.ll_content);
			// isShown also requires every ancestor to be visible, so a hidden fragment does not
			// count.
			return f instanceof MyFragment && f.getView() != null && f.getView().isShown();
		});
	}

	/** “我的” → 我的钱包，等余额、提现限额与账户列表 */
	private ActivityMyMoney openWallet() throws Exception {
		openMyTab();
		ActivityMyMoney wallet = open(ActivityMyMoney.class, startedBy(() -> click(home, R.id.fragment_my_wallet)));
		// The wallet counts as loaded when the limit line, at least one account row and a balance
		// starting ￥1, are all present.
		HomeTestSupport.waitFor("钱包", () -> text(wallet, R.id.tv_withdraw_status).startsWith("今日")
				&& ((LinearLayout) wallet.findViewById(R.id.ll_withdraw_accounts)).getChildCount() > 0
				&& text(wallet, R.id.tv_my_money).startsWith("￥1,"));
		return wallet;
	}

	private Intent startedBy(Runnable action) throws Exception {
		// Drains earlier recorded intents, so the one returned is the first caused by action.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		action.run();
		final Intent[] got = new Intent[1];
		// The assignment inside the lambda stores the intent the poll found.
		HomeTestSupport.waitFor("打开界面", () -> (got[0] = shadowOf(app).getNextStartedActivity()) != null);
		return got[0];
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Checks the intent's target class before building it, so a wrong screen fails here.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 在交易密码输入框里输入 */
	private static void enter(View root, String digits) {
		((EditText) root.findViewById(R.id.et_number_code)).setText(digits);
	}

	private static void enter(Activity a, String digits) {
		// Activities search their decor view; the popup passes its own content view instead.
		enter(a.getWindow().getDecorView(), digits);
	}

	private static void toastAfter(Runnable action, String expected) throws Exception {
		// Resetting first stops an older toast with the same text from satisfying the wait.
		ShadowToast.reset();
		action.run();
		HomeTestSupport.waitFor("提示 " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 等密保手机界面自动发到密保手机的验证码 */
	private static void waitCodeSent(Activity a) throws Exception {
		HomeTestSupport.waitFor("验证码", () -> text(a, R.id.tv_hint).equals("验证码已发送至 139****5678"));
	}

	/** 填入发到 phone 的验证码并确定 */
	private void confirmWithCode(Activity a, String phone) {
		// Reads the code that the stub recorded for that phone.
		type(a, R.id.et_verify_code, support.backend.getCheckCode(phone));
		click(a, R.id.tv_confirm);
	}

	private JsonObject wallet() {
		return support.backend.getWallet(1001);
	}


	/**
	 * “我的”标签显示登录用户的名字、计数、掌柜身份与余额，各入口打开各自的界面
	 */
	@Test
	public void myTabProfileBalanceAndEntries() throws Exception {
		openMyTab();
		// Waits for both the weibo count and the balance, which arrive asynchronously.
		HomeTestSupport.waitFor("资料与余额", () -> "4".equals(text(home, R.id.tv_weibo_count))
				&& "￥1,288.5".equals(text(home, R.id.my_fragment_mony)));
		assertEquals("张师傅", text(home, R.id.my_fragment_tv_umane));
		assertEquals("1", text(home, R.id.tv_follow_count));
		assertEquals("掌柜", text(home, R.id.my_fragment_tv_type));

		Intent scan = startedBy(() -> click(home, R.id.my_fragment_img_saomiao));
		assertEquals(ActivityScan.class.getName(), scan.getComponent().getClassName());
		assertEquals(1001, scan.getIntExtra("uid", 0));
		Intent follow = startedBy(() -> click(home, R.id.linear_follow));
		assertEquals(ActivityFollowUser.class.getName(), follow.getComponent().getClassName());
		assertEquals("following", follow.getStringExtra("type"));
		open(ActivitySetting.class, startedBy(() -> click(home, R.id.fragment_my_setting)));
		ActivityMyMoney wallet = open(ActivityMyMoney.class, startedBy(() -> click(home, R.id.fragment_my_wallet)));
		HomeTestSupport.waitFor("钱包余额", () -> "￥1,288.5".equals(text(wallet, R.id.tv_my_money)));
	}


	/**
	 * 设置交易密码：不满 6 位不往下走，两次不一致被拒，再经密保手机验证码提交
	 */
	@Test
	public void setPaymentPassword() throws Exception {
		ActivityMyMoney wallet = openWallet();
		PaymentSetPasswordActivity first = open(PaymentSetPasswordActivity.class,
				startedBy(() -> click(wallet, R.id.tv_set_pay_password)));
		enter(first, "12345");
		// Five digits must not start any screen.
		assertNull(shadowOf(app).getNextStartedActivity());
		Intent confirm = startedBy(() -> enter(first, "123456"));
		// The confirm step reuses PaymentSetPasswordActivity with type 2.
		assertEquals(2, confirm.getIntExtra("type", 0));
		PaymentSetPasswordActivity second = open(PaymentSetPasswordActivity.class, confirm);
		toastAfter(() -> enter(second, "654321"), "两次输入内容不一致");

		PaymentSecurityPhoneActivity phone = open(PaymentSecurityPhoneActivity.class,
				startedBy(() -> enter(second, "123456")));
		assertEquals("验证密保手机", text(phone, R.id.tv_title_center));
		// Confirming before typing a phone number must be refused.
		toastAfter(() -> click(phone, R.id.tv_confirm), "请输入手机号");
		type(phone, R.id.et_security_phone, PHONE);
		click(phone, R.id.tv_get_verify);
		HomeTestSupport.waitFor("短信验证码", () -> support.backend.getCheckCode(PHONE) != null);
		type(phone, R.id.et_verify_code, support.backend.getCheckCode(PHONE));
		toastAfter(() -> click(phone, R.id.tv_confirm), "添加支付密码成功");
		// Success finishes with RESULT_OK, and the stub now holds both the phone and the code.
		assertTrue(phone.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
		assertEquals(PHONE, wallet().get("security_phone").getAsString());
		assertEquals("123456", wallet().get("pay_code").getAsString());
	}

	/**
	 * 修改交易密码：旧密码错误被后端拒绝；新密码与旧密码相同被拒；两次一致后提交
	 */
	@Test
	public void changePaymentPassword() throws Exception {
		support.backend.setPayCode(1001, PHONE, "123456");
		ActivityMyMoney wallet = openWallet();
		PaymentSetPasswordActivity old = open(PaymentSetPasswordActivity.class,
				startedBy(() -> click(wallet, R.id.tv_modify_pay_password)));
		// Each accepted entry opens the next screen: old, then new, then repeated new.
		toastAfter(() -> enter(old, "111111"), "交易密码错误");
		PaymentSetPasswordActivity fresh = open(PaymentSetPasswordActivity.class, startedBy(() -> enter(old, "123456")));
		toastAfter(() -> enter(fresh, "123456"), "新密码不能和旧密码一致");
		PaymentSetPasswordActivity again = open(PaymentSetPasswordActivity.class, startedBy(() -> enter(fresh, "246810")));
		toastAfter(() -> enter(again, "246810"), "新的交易密码设置成功");
		assertEquals("246810", wallet().get("pay_code").getAsString());
	}

	/**
	 * 忘记交易密码：验证码发到密保手机，核对后设新密码
	 */
	@Test
	public void resetForgottenPasswordBySecurityPhone() throws Exception {
		support.backend.setPayCode(1001, PHONE, "123456");
		ActivityMyMoney wallet = openWallet();
		PaymentSetPasswordActivity old = open(PaymentSetPasswordActivity.class,
				startedBy(() -> click(wallet, R.id.tv_modify_pay_password)));
		Intent check = startedBy(() -> click(old, R.id.tv_number_code_forget));
		// The forget link opens the phone screen with type 9, which hides the phone field and
		// sends a code on its own.
		assertEquals(9, check.getIntExtra("type", 0));
		PaymentSecurityPhoneActivity phone = open(PaymentSecurityPhoneActivity.class, check);
		assertEquals(View.GONE, phone.findViewById(R.id.et_security_phone).getVisibility());
		waitCodeSent(phone);
		Intent reset = startedBy(() -> confirmWithCode(phone, PHONE));
		// A correct code leads to the password screen with type 6.
		assertEquals(6, reset.getIntExtra("type", 0));
		PaymentSetPasswordActivity first = open(PaymentSetPasswordActivity.class, reset);
		PaymentSetPasswordActivity second = open(PaymentSetPasswordActivity.class, startedBy(() -> enter(first, "135790")));
		toastAfter(() -> enter(second, "135790"), "新的交易密码设置成功");
		assertEquals("135790", wallet().get("pay_code").getAsString());
	}

	/**
	 * 修改密保手机：旧手机的验证码核对后，新手机号格式不对被拒，新手机的验证码提交
	 */
	@Test
	public void changeSecurityPhone() throws Exception {
		support.backend.setPayCode(1001, PHONE, "123456");
		ActivityMyMoney wallet = openWallet();
		PaymentSecurityPhoneActivity verify = open(PaymentSecurityPhoneActivity.class,
				startedBy(() -> click(wallet, R.id.tv_modify_security_phone)));
		waitCodeSent(verify);
		Intent next = startedBy(() -> confirmWithCode(verify, PHONE));
		// After the old phone is verified, the same activity reopens with type 8 for the new
		// number.
		assertEquals(8, next.getIntExtra("type", 0));
		PaymentSecurityPhoneActivity change = open(PaymentSecurityPhoneActivity.class, next);
		assertEquals("新密保手机", text(change, R.id.tv_title_center));
		// A ten-digit number starting with 2 fails the format check before any code is sent.
		type(change, R.id.et_security_phone, "2391234567");
		toastAfter(() -> click(change, R.id.tv_get_verify), "手机号格式不正确");
		type(change, R.id.et_security_phone, NEW_PHONE);
		click(change, R.id.tv_get_verify);
		HomeTestSupport.waitFor("短信验证码", () -> support.backend.getCheckCode(NEW_PHONE) != null);
		type(change, R.id.et_verify_code, support.backend.getCheckCode(NEW_PHONE));
		toastAfter(() -> click(change, R.id.tv_confirm), "修改密保手机成功");
		assertEquals(NEW_PHONE, wallet().get("security_phone").getAsString());
	}


	/**
	 * 绑定支付宝与银行卡、修改其一，都经密保手机验证码；验证码不对被拒
	 */
	@Test
	public void bindAndChangeWithdrawAccounts() throws Exception {
		support.backend.setPayCode(1001, PHONE, "123456");
		ActivityMyMoney wallet = openWallet();
		type(wallet, R.id.et_account_name, "张建国");
		type(wallet, R.id.et_account_number, "zjg@example.com");
		Intent alipay = startedBy(() -> click(wallet, R.id.tv_bind_alipay));
		PaymentSecurityPhoneActivity bind = open(PaymentSecurityPhoneActivity.class, alipay);
		waitCodeSent(bind);
		// A wrong code is rejected and the screen stays open for the real one.
		type(bind, R.id.et_verify_code, "x");
		toastAfter(() -> click(bind, R.id.tv_confirm), "验证码错误或已过期");
		confirmWithCode(bind, PHONE);
		HomeTestSupport.waitFor("绑定", bind::isFinishing);
		// Results do not flow back by themselves, so the result code the phone screen set (1 for
		// Alipay, 2 for the bank card) is delivered to the wallet by hand.
		assertEquals(1, shadowOf(bind).getResultCode());
		shadowOf(wallet).receiveResult(alipay, 1, null);
		HomeTestSupport.waitFor("账户列表", () -> wallet().getAsJsonArray("accounts").size() == 1
				&& accountRow(wallet, 0).startsWith("支付宝  张建国"));

		type(wallet, R.id.et_account_number, "6225880000001234");
		type(wallet, R.id.et_bank, "招商银行");
		type(wallet, R.id.et_opening_city, "深圳");
		type(wallet, R.id.et_opening_bank, "南山支行");
		Intent union = startedBy(() -> click(wallet, R.id.tv_bind_union));
		// The bank card details travel to the phone screen as a parcelable AccountInfo.
		AccountInfo info = union.getParcelableExtra("account_Info");
		assertEquals("招商银行", info.getBank());
		PaymentSecurityPhoneActivity bindUnion = open(PaymentSecurityPhoneActivity.class, union);
		waitCodeSent(bindUnion);
		confirmWithCode(bindUnion, PHONE);
		HomeTestSupport.waitFor("绑定银行卡", bindUnion::isFinishing);
		shadowOf(wallet).receiveResult(union, 2, null);
		HomeTestSupport.waitFor("两个账户", () -> accountCount(wallet) == 2 && accountRow(wallet, 1).startsWith("银行卡"));

		// 选中支付宝账户，改账号
		((LinearLayout) wallet.findViewById(R.id.ll_withdraw_accounts)).getChildAt(0).performClick();
		assertEquals("zjg@example.com", text(wallet, R.id.et_account_number));
		type(wallet, R.id.et_account_number, "zjg2@example.com");
		Intent update = startedBy(() -> click(wallet, R.id.tv_update_account));
		assertEquals(3, update.getIntExtra("type", 0));
		PaymentSecurityPhoneActivity change = open(PaymentSecurityPhoneActivity.class, update);
		waitCodeSent(change);
		confirmWithCode(change, PHONE);
		HomeTestSupport.waitFor("修改账户", change::isFinishing);
		assertEquals("zjg2@example.com",
				wallet().getAsJsonArray("accounts").get(0).getAsJsonObject().get("account_number").getAsString());
	}

	private static int accountCount(Activity wallet) {
		return ((LinearLayout) wallet.findViewById(R.id.ll_withdraw_accounts)).getChildCount();
	}

	private static String accountRow(Activity wallet, int i) {
		return ((TextView) ((LinearLayout) wallet.findViewById(R.id.ll_withdraw_accounts)).getChildAt(i)).getText().toString();
	}


	private InputPasswordPopupwindow withdrawPopup(ActivityMyMoney wallet, String yuan) {
		type(wallet, R.id.et_withdraw_money, yuan);
		click(wallet, R.id.tv_withdraw);
		// The password prompt is a PopupWindow, found as the latest popup on the application
		// shadow.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup instanceof InputPasswordPopupwindow);
		assertTrue(popup.isShowing());
		return (InputPasswordPopupwindow) popup;
	}

	private void withdraw(ActivityMyMoney wallet, String yuan, String payCode, String expected) throws Exception {
		InputPasswordPopupwindow popup = withdrawPopup(wallet, yuan);
		toastAfter(() -> enter(popup.getContentView(), payCode), expected);
		// Entering the code must close the popup, whatever the outcome.
		assertFalse(popup.isShowing());
	}

	/**
	 * 提现时在弹窗输入交易密码：错误的被后端拒绝，正确的提交后余额减少；弹窗的“忘记”去密保手机验证
	 */
	@Test
	public void withdrawWithPayCode() throws Exception {
		support.backend.setPayCode(1001, PHONE, "123456");
		support.backend.addAlipayAccount(1001, "张建国", "zjg@example.com");
		ActivityMyMoney wallet = openWallet();
		assertTrue(text(wallet, R.id.tv_withdraw_status).startsWith("今日已提现 0 次"));

		// A wrong code leaves the stored balance at 128850.
		withdraw(wallet, "100", "000000", "交易密码错误");
		assertEquals(128850, wallet().get("money").getAsLong());
		// 100.5 yuan is 10050 hundredths, so 128850 - 10050 = 118800, shown as ￥1,188.
		withdraw(wallet, "100.5", "123456", "提现申请已提交");
		assertEquals(118800, wallet().get("money").getAsLong());
		HomeTestSupport.waitFor("余额与限额", () -> "￥1,188".equals(text(wallet, R.id.tv_my_money))
				&& text(wallet, R.id.tv_withdraw_status).startsWith("今日已提现 1 次，共 ￥100.5"));

		InputPasswordPopupwindow popup = withdrawPopup(wallet, "1");
		// The popup's forget link closes it and opens the phone screen with type 9.
		Intent forget = startedBy(() -> popup.getContentView().findViewById(R.id.tv_number_code_forget).performClick());
		assertEquals(PaymentSecurityPhoneActivity.class.getName(), forget.getComponent().getClassName());
		assertEquals(9, forget.getIntExtra("type", 0));
		assertFalse(popup.isShowing());
	}

	/**
	 * 提现金额的规则：不是正数、超过单笔上限、超过余额、超过每天次数
	 */
	@Test
	public void withdrawAmountRules() throws Exception {
		support.backend.setPayCode(1001, PHONE, "123456");
		support.backend.addAlipayAccount(1001, "张建国", "zjg@example.com");
		ActivityMyMoney wallet = openWallet();
		type(wallet, R.id.et_withdraw_money, "0");
		// An amount of 0 is refused on click, before any popup.
		toastAfter(() -> click(wallet, R.id.tv_withdraw), "请输入提现金额");
		// 5000.01 is above the single-withdrawal limit, and 1288.51 is 0.01 above the balance of
		// 1288.5.
		withdraw(wallet, "5000.01", "123456", "单笔提现不能超过￥5000");
		withdraw(wallet, "1288.51", "123456", "余额不足");
		// Three 1-yuan withdrawals pass and the fourth hits the daily count, leaving 128850 - 300
		// = 128550.
		for (int i = 0; i < 3; i++) {
			withdraw(wallet, "1", "123456", "提现申请已提交");
		}
		withdraw(wallet, "1", "123456", "今日提现次数已用完");
		assertEquals(128550, wallet().get("money").getAsLong());
	}


	/**
	 * 微信支付答复未支付：没有可支付的微信时提示不支持；支付结果页按错误码提示取消或失败
	 */
	@Test
	public void wechatPayAnswersUnpaid() throws Exception {
		ShadowToast.reset();
		// With an empty order, the pay call in this environment ends in the unsupported toast.
		new WXPay().pay(app, new JSONObject());
		assertEquals("支付失败,当前微信版本不支持支付", ShadowToast.getTextOfLatestToast());

		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
		// The entry screen stays open until a response arrives.
		assertFalse(entry.isFinishing());
		PayResp resp = new PayResp();
		resp.errCode = -2;
		// errCode -2 shows 取消支付 and finishes; -1, sent to a fresh entry screen, shows 支付失败.
		entry.onResp(resp);
		assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
		resp.errCode = -1;
		Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get().onResp(resp);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
	}
}
