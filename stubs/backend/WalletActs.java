package backend;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 替身（后端的一部分）：钱包、交易密码、密保手机、短信验证码与提现（PayCodeExt、WithdrawExt，api.md §1d）。
 * 不发短信：验证码记在状态里，由 {@link BackendServer#getCheckCode(String)} 读出。交易密码由应用以 DES 加密发来
 * （与应用 DESUtil 同一密钥），这里解密后核对。金额都是分；限额按北京时间的当天计。
 */
final class WalletActs {
	/** 与应用 cn.ixsazo.zc.util.DESUtil 相同的密钥 */
	private static final String DES_KEY = "zc2016pw";
	/** 验证码有效期（秒） */
	private static final int CODE_TTL = 600;
	private static final Random RANDOM = new Random();

	private WalletActs() {
	}

	// ---- PayCodeExt ----

	/** #44：给用户填的手机发验证码 */
	static JsonElement sendCheckCode(BackendServer srv, Map<String, String> p, int uid) {
		String phone = str(p, "phone");
		if (!isPhone(phone))
			return BackendServer.fail("手机号格式不正确");
		newCode(srv, uid, phone);
		return ok("验证码已发送");
	}

	/** #45：核对发到 phone 的验证码（不用掉） */
	static JsonElement verifyCheckCode(BackendServer srv, Map<String, String> p, int uid) {
		if (findCode(srv, uid, str(p, "phone"), str(p, "check_code")) == null)
			return BackendServer.fail("验证码错误或已过期");
		return ok("验证码正确");
	}

	/** #46：设置交易密码，同时绑定密保手机 */
	static JsonElement addPayCode(BackendServer srv, Map<String, String> p, int uid) {
		if (payCode(srv, uid) != null)
			return BackendServer.fail("已设置交易密码");
		String phone = str(p, "phone");
		JsonObject code = findCode(srv, uid, phone, str(p, "check_code"));
		if (code == null)
			return BackendServer.fail("验证码错误或已过期");
		String pay = decrypt(str(p, "pay_code"));
		if (pay == null)
			return BackendServer.fail("交易密码须为6位数字");
		code.addProperty("used", true);
		JsonObject w = new JsonObject();
		w.addProperty("security_phone", phone);
		w.addProperty("pay_code", pay);
		srv.state.payCodes.put(uid, w);
		return ok("添加支付密码成功");
	}

	/** #47：给已绑定的密保手机发验证码 */
	static JsonElement getCheckCode2Phone(BackendServer srv, Map<String, String> p, int uid) {
		String phone = securityPhone(srv, uid);
		if (phone == null)
			return BackendServer.fail("请先设置交易密码和密保手机");
		newCode(srv, uid, phone);
		return ok("验证码已发送至 " + phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4));
	}

	/** #48：核对发到密保手机的验证码；不用掉，之后的 #49、#51 还要用它 */
	static JsonElement verifyCheckCode2Phone(BackendServer srv, Map<String, String> p, int uid) {
		String phone = securityPhone(srv, uid);
		if (phone == null)
			return BackendServer.fail("请先设置交易密码和密保手机");
		if (findCode(srv, uid, phone, str(p, "check_code")) == null)
			return BackendServer.fail("验证码错误或已过期");
		return ok("验证成功");
	}

	/** #49：换密保手机：旧手机与新手机的验证码都对 */
	static JsonElement replacePhone(BackendServer srv, Map<String, String> p, int uid) {
		String phone = securityPhone(srv, uid);
		if (phone == null)
			return BackendServer.fail("请先设置交易密码和密保手机");
		String newPhone = str(p, "new_phone");
		if (!isPhone(newPhone))
			return BackendServer.fail("手机号格式不正确");
		JsonObject oldCode = findCode(srv, uid, phone, str(p, "old_check_code"));
		if (oldCode == null)
			return BackendServer.fail("原密保手机的验证码已失效，请重新验证");
		JsonObject newCode = findCode(srv, uid, newPhone, str(p, "new_check_code"));
		if (newCode == null)
			return BackendServer.fail("验证码错误或已过期");
		oldCode.addProperty("used", true);
		newCode.addProperty("used", true);
		srv.state.payCodes.get(uid).addProperty("security_phone", newPhone);
		return ok("修改密保手机成功");
	}

	/** #50：核对交易密码 */
	static JsonElement verifyPayCode(BackendServer srv, Map<String, String> p, int uid) {
		String pay = payCode(srv, uid);
		if (pay == null)
			return BackendServer.fail("请先设置交易密码");
		if (!pay.equals(decrypt(str(p, "pay_code"))))
			return BackendServer.fail("交易密码错误");
		return ok("交易密码正确");
	}

	/** #51：凭密保手机的验证码重设交易密码 */
	static JsonElement findPayCode2Phone(BackendServer srv, Map<String, String> p, int uid) {
		String phone = securityPhone(srv, uid);
		if (phone == null)
			return BackendServer.fail("请先设置交易密码和密保手机");
		JsonObject code = findCode(srv, uid, phone, str(p, "check_code"));
		if (code == null)
			return BackendServer.fail("验证码错误或已过期");
		String pay = decrypt(str(p, "pay_code"));
		if (pay == null)
			return BackendServer.fail("交易密码须为6位数字");
		code.addProperty("used", true);
		srv.state.payCodes.get(uid).addProperty("pay_code", pay);
		return ok("交易密码已重设");
	}

	/** #52：凭原交易密码修改 */
	static JsonElement modifyPayCode(BackendServer srv, Map<String, String> p, int uid) {
		String pay = payCode(srv, uid);
		if (pay == null)
			return BackendServer.fail("请先设置交易密码");
		if (!pay.equals(decrypt(str(p, "old_pay_code"))))
			return BackendServer.fail("原交易密码错误");
		String newPay = decrypt(str(p, "new_pay_code"));
		if (newPay == null)
			return BackendServer.fail("交易密码须为6位数字");
		if (newPay.equals(pay))
			return BackendServer.fail("新密码不能和旧密码一致");
		srv.state.payCodes.get(uid).addProperty("pay_code", newPay);
		return ok("修改交易密码成功");
	}

	// ---- WithdrawExt ----

	/** #53：凭密保手机的验证码绑定提现账户 */
	static JsonElement addWithdrawAcount(BackendServer srv, Map<String, String> p, int uid) {
		String invalid = checkAccount(p);
		if (invalid != null)
			return BackendServer.fail(invalid);
		String used = useSecurityCode(srv, uid, str(p, "check_code"));
		if (used != null)
			return BackendServer.fail(used);
		JsonObject a = new JsonObject();
		a.addProperty("account_id", srv.state.nextId());
		a.addProperty("uid", uid);
		fillAccount(a, p);
		srv.state.withdrawAccounts.add(a);
		return ok("绑定成功");
	}

	/** #54：凭密保手机的验证码修改自己的提现账户 */
	static JsonElement updateWithdrawAcount(BackendServer srv, Map<String, String> p, int uid) {
		JsonObject a = account(srv, uid, str(p, "account_id"));
		if (a == null)
			return BackendServer.fail("提现账户不存在");
		String invalid = checkAccount(p);
		if (invalid != null)
			return BackendServer.fail(invalid);
		String used = useSecurityCode(srv, uid, str(p, "check_code"));
		if (used != null)
			return BackendServer.fail(used);
		fillAccount(a, p);
		return ok("修改成功");
	}

	/** #55：调用者的提现账户 */
	static JsonElement withdrawAcountList(BackendServer srv, Map<String, String> p, int uid) {
		JsonArray data = new JsonArray();
		for (JsonElement e : srv.state.withdrawAccounts) {
			if (e.getAsJsonObject().get("uid").getAsInt() == uid) {
				JsonObject a = e.getAsJsonObject().deepCopy();
				a.remove("uid");
				data.add(a);
			}
		}
		JsonObject r = ok("");
		r.add("data", data);
		return r;
	}

	/** #58：今天已提现的次数与金额、限额 */
	static JsonElement withdrawStatus(BackendServer srv, Map<String, String> p, int uid) {
		JsonObject data = new JsonObject();
		data.addProperty("withdraw_count", todayCount(srv, uid));
		data.addProperty("withdraw_money", todayMoney(srv, uid));
		data.addProperty("withdraw_max_count", srv.state.withdrawLimits.get("max_count").getAsInt());
		data.addProperty("withdraw_max_money", srv.state.withdrawLimits.get("max_money").getAsLong());
		data.addProperty("withdraw_amount_limit", srv.state.withdrawLimits.get("amount_limit").getAsLong());
		JsonObject r = ok("");
		r.add("data", data);
		return r;
	}

	/** #57：提现到自己的账户：核对交易密码、余额与限额，记下申请并从余额扣除，写一条财富消息 */
	static JsonElement withdrawRequestNew(BackendServer srv, Map<String, String> p, int uid) {
		String pay = payCode(srv, uid);
		if (pay == null)
			return BackendServer.fail("请先设置交易密码");
		if (!pay.equals(decrypt(str(p, "pay_code"))))
			return BackendServer.fail("交易密码错误");
		JsonObject a = account(srv, uid, str(p, "account_id"));
		if (a == null)
			return BackendServer.fail("请选择提现账户");
		long money;
		try {
			money = Long.parseLong(str(p, "money").trim());
		} catch (NumberFormatException e) {
			money = 0;
		}
		if (money <= 0)
			return BackendServer.fail("提现金额不正确");
		JsonObject limits = srv.state.withdrawLimits;
		if (money > limits.get("amount_limit").getAsLong())
			return BackendServer.fail("单笔提现不能超过￥" + yuan(limits.get("amount_limit").getAsLong()));
		if (todayCount(srv, uid) >= limits.get("max_count").getAsInt())
			return BackendServer.fail("今日提现次数已用完");
		if (todayMoney(srv, uid) + money > limits.get("max_money").getAsLong())
			return BackendServer.fail("今日提现总额不能超过￥" + yuan(limits.get("max_money").getAsLong()));
		JsonObject user = srv.state.users.get(uid);
		long balance = user.get("money").getAsLong();
		if (money > balance)
			return BackendServer.fail("余额不足");
		user.addProperty("money", balance - money);
		JsonObject w = new JsonObject();
		w.addProperty("id", srv.state.nextId());
		w.addProperty("uid", uid);
		w.addProperty("account_id", a.get("account_id").getAsInt());
		w.addProperty("money", money);
		w.addProperty("status", 0);
		w.addProperty("ctime", now());
		srv.state.withdrawals.add(w);
		MessageActs.add(srv, uid, 2, "withdraw", "提现申请已提交", "您申请提现￥" + yuan(money) + "，正在处理");
		JsonObject data = new JsonObject();
		data.addProperty("withdraw_id", w.get("id").getAsInt());
		data.addProperty("money", money);
		data.addProperty("balance", balance - money);
		JsonObject r = ok("提现申请已提交");
		r.add("data", data);
		return r;
	}

	/** #56：核对交易密码（没有调用者的旧接口，回复用 message 键） */
	static JsonElement requestWithdraw(BackendServer srv, Map<String, String> p, int uid) {
		return verifyPayCode(srv, p, uid);
	}

	// ---- 给测试与运行读写的状态 ----

	/** 最近发到 phone 的验证码，没有时为 null */
	static String lastCode(BackendServer srv, String phone) {
		String code = null;
		for (JsonElement e : srv.state.checkCodes) {
			if (e.getAsJsonObject().get("phone").getAsString().equals(phone))
				code = e.getAsJsonObject().get("code").getAsString();
		}
		return code;
	}

	/** 用户的钱包：money、security_phone、pay_code、accounts、withdrawals */
	static JsonObject wallet(BackendServer srv, int uid) {
		JsonObject r = new JsonObject();
		r.addProperty("money", srv.state.users.get(uid).get("money").getAsLong());
		JsonObject w = srv.state.payCodes.get(uid);
		if (w != null) {
			r.add("security_phone", w.get("security_phone"));
			r.add("pay_code", w.get("pay_code"));
		}
		r.add("accounts", mine(srv.state.withdrawAccounts, uid));
		r.add("withdrawals", mine(srv.state.withdrawals, uid));
		return r;
	}

	static void setPayCode(BackendServer srv, int uid, String securityPhone, String payCode) {
		JsonObject w = new JsonObject();
		w.addProperty("security_phone", securityPhone);
		w.addProperty("pay_code", payCode);
		srv.state.payCodes.put(uid, w);
	}

	static int addAlipayAccount(BackendServer srv, int uid, String name, String number) {
		JsonObject a = new JsonObject();
		a.addProperty("account_id", srv.state.nextId());
		a.addProperty("uid", uid);
		a.addProperty("account_type", 1);
		a.addProperty("account_name", name);
		a.addProperty("account_number", number);
		a.addProperty("card_type", "");
		a.addProperty("bank", "");
		a.addProperty("opening_city", "");
		a.addProperty("opening_bank", "");
		srv.state.withdrawAccounts.add(a);
		return a.get("account_id").getAsInt();
	}

	// ---- 辅助 ----

	private static JsonObject ok(String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("status", 1);
		r.addProperty("msg", msg);
		r.addProperty("message", msg);
		return r;
	}

	private static String str(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	private static boolean isPhone(String phone) {
		return phone.matches("1[3-9]\\d{9}");
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** 北京时间的日序号 */
	private static long day(long seconds) {
		return (seconds + 8 * 3600) / 86400;
	}

	private static String yuan(long fen) {
		return new BigDecimal(fen).movePointLeft(2).stripTrailingZeros().toPlainString();
	}

	private static JsonObject payCodes(BackendServer srv, int uid) {
		return srv.state.payCodes.get(uid);
	}

	private static String payCode(BackendServer srv, int uid) {
		JsonObject w = payCodes(srv, uid);
		return w == null ? null : w.get("pay_code").getAsString();
	}

	private static String securityPhone(BackendServer srv, int uid) {
		JsonObject w = payCodes(srv, uid);
		return w == null ? null : w.get("security_phone").getAsString();
	}

	/** 应用发来的交易密码密文解密；不是 6 位数字时为 null */
	private static String decrypt(String cipherText) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))));
			String plain = new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
			return plain.matches("\\d{6}") ? plain : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static void newCode(BackendServer srv, int uid, String phone) {
		JsonObject c = new JsonObject();
		c.addProperty("uid", uid);
		c.addProperty("phone", phone);
		c.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
		c.addProperty("ctime", now());
		c.addProperty("used", false);
		srv.state.checkCodes.add(c);
		System.out.println("[短信替身] " + phone + " 的验证码：" + c.get("code").getAsString());
	}

	/** 最近发给 uid 的 phone、还未用掉也未过期的验证码，与 code 相同时返回它，否则 null */
	private static JsonObject findCode(BackendServer srv, int uid, String phone, String code) {
		JsonObject last = null;
		for (JsonElement e : srv.state.checkCodes) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("uid").getAsInt() == uid && c.get("phone").getAsString().equals(phone))
				last = c;
		}
		if (last == null || last.get("used").getAsBoolean() || now() - last.get("ctime").getAsLong() > CODE_TTL
				|| !last.get("code").getAsString().equals(code))
			return null;
		return last;
	}

	/** 核对并用掉发到密保手机的验证码；不对时返回提示 */
	private static String useSecurityCode(BackendServer srv, int uid, String code) {
		String phone = securityPhone(srv, uid);
		if (phone == null)
			return "请先设置交易密码和密保手机";
		JsonObject c = findCode(srv, uid, phone, code);
		if (c == null)
			return "验证码错误或已过期";
		c.addProperty("used", true);
		return null;
	}

	/** 账户资料不全时返回提示 */
	private static String checkAccount(Map<String, String> p) {
		String type = str(p, "account_type");
		if (!type.equals("1") && !type.equals("3"))
			return "账户类型不正确";
		if (str(p, "account_name").trim().isEmpty() || str(p, "account_number").trim().isEmpty())
			return "请填写户名和账号";
		if (type.equals("3") && (str(p, "bank").trim().isEmpty() || str(p, "opening_city").trim().isEmpty()
				|| str(p, "opening_bank").trim().isEmpty()))
			return "请填写银行、开户城市和开户支行";
		return null;
	}

	private static void fillAccount(JsonObject a, Map<String, String> p) {
		boolean union = str(p, "account_type").equals("3");
		a.addProperty("account_type", Integer.parseInt(str(p, "account_type")));
		a.addProperty("account_name", str(p, "account_name").trim());
		a.addProperty("account_number", str(p, "account_number").trim());
		a.addProperty("card_type", union ? str(p, "card_type") : "");
		a.addProperty("bank", union ? str(p, "bank").trim() : "");
		a.addProperty("opening_city", union ? str(p, "opening_city").trim() : "");
		a.addProperty("opening_bank", union ? str(p, "opening_bank").trim() : "");
	}

	private static JsonObject account(BackendServer srv, int uid, String accountId) {
		for (JsonElement e : srv.state.withdrawAccounts) {
			JsonObject a = e.getAsJsonObject();
			if (a.get("uid").getAsInt() == uid && a.get("account_id").getAsString().equals(accountId.trim()))
				return a;
		}
		return null;
	}

	private static int todayCount(BackendServer srv, int uid) {
		int n = 0;
		for (JsonElement e : mine(srv.state.withdrawals, uid)) {
			if (day(e.getAsJsonObject().get("ctime").getAsLong()) == day(now()))
				n++;
		}
		return n;
	}

	private static long todayMoney(BackendServer srv, int uid) {
		long sum = 0;
		for (JsonElement e : mine(srv.state.withdrawals, uid)) {
			if (day(e.getAsJsonObject().get("ctime").getAsLong()) == day(now()))
				sum += e.getAsJsonObject().get("money").getAsLong();
		}
		return sum;
	}

	private static JsonArray mine(JsonArray all, int uid) {
		JsonArray r = new JsonArray();
		for (JsonElement e : all) {
			if (e.getAsJsonObject().get("uid").getAsInt() == uid)
				r.add(e.getAsJsonObject().deepCopy());
		}
		return r;
	}
}
