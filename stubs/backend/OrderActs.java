package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 后端替身中订单的接口（OrderExt、AppealExt，及订单评价 WeiboExt/service_comment_add；上传图片
 * WeiboExt/upload_image 见 PublishActs）：下单、订单详情、改价、卖家备注、订单列表、取消 / 确认 / 同意退款 / 拒绝退款、
 * 评价、申诉。订单存在 {@link State#orders}，买家与卖家看到的是同一条记录；金额都以分计。
 * <p>
 * 订单状态（order_status）：11 待卖家确认，1 待付款，2 已付款，-4 卖家已服务完毕，-2 退款中，21 卖家拒绝退款，
 * 3 已完成，-1 已取消，-3 已退款。状态只由这里的接口和支付的结果改变；支付替身总是回答未支付，
 * 所以 1 → 2 在这里没有接口。
 */
final class OrderActs {
	private OrderActs() {
	}

	/** 列表每页条数 */
	private static final int PAGE = 10;

	// ---- 下单、详情、改价、备注 ----

	/**
	 * OrderExt/add（start_time、end_time?、link_man、phone、count、content、remark?；服务订单 order_type=0、
	 * feed_id、price_id、unit；需求订单 order_type=2、demand_receiving_id）：新订单，买家为调用者，
	 * 卖家为服务的发布者或报价的创客，快照标题、价格、地址与内容（见 {@link #fromService}、{@link #fromQuote}）。
	 * 合计 = 单价 × 数量 × 天数。
	 */
	static JsonElement add(BackendServer srv, Map<String, String> p, int uid) {
		String linkMan = str(p, "link_man");
		String phone = str(p, "phone");
		long start = longParam(p, "start_time");
		long end = longParam(p, "end_time");
		int count = ServiceActs.intParam(p, "count", 0);
		if (linkMan.isEmpty() || phone.isEmpty() || start <= 0 || count < 1)
			return BackendServer.fail("订单信息不完整");
		if (end > 0 && end < start)
			return BackendServer.fail("服务结束时间应大于服务开始时间");
		JsonObject o = new JsonObject();
		o.addProperty("start_time", start);
		o.addProperty("end_time", end > 0 ? end : 0);
		String refused = ServiceActs.intParam(p, "order_type", 0) == 2 ? fromQuote(srv, p, uid, o)
				: fromService(srv, p, uid, o);
		if (refused != null)
			return BackendServer.fail(refused);

		int id = srv.state.nextId();
		long now = now();
		o.addProperty("order_id", id);
		o.addProperty("order_number", new SimpleDateFormat("yyyyMMdd").format(new Date(now * 1000)) + id);
		o.addProperty("ctime", now);
		o.addProperty("buyer_uid", uid);
		o.addProperty("count", count);
		o.addProperty("total", o.get("price").getAsLong() * count * o.get("days").getAsLong());
		o.addProperty("link_man", linkMan);
		o.addProperty("phone", phone);
		o.addProperty("remark", str(p, "remark"));
		o.addProperty("is_comment", 0);
		o.addProperty("comment_id", "");
		o.addProperty("is_appeal", "0");
		o.add("order_remark", new JsonArray());
		// 已付而尚未结给卖家或退给买家的钱（分）
		o.addProperty("paid", 0);
		srv.state.orders.put(id, o);
		notifyOrder(srv, o, "新订单");

		JsonObject r = ServiceActs.ok("下单成功");
		r.addProperty("order_status", o.get("order_status").getAsInt());
		r.addProperty("order_id", String.valueOf(id));
		r.addProperty("total", o.get("total").getAsString());
		return r;
	}

	/**
	 * 服务订单：卖家为服务的发布者，快照服务与所选价格。按天计价（价格 type "1"）时天数为 (结束-开始)/86400，
	 * 不足 2 天按 1 天。服务 price_type 为 1 时订单先待卖家确认（11），否则待付款（1）。不能下单时回答原因
	 */
	private static String fromService(BackendServer srv, Map<String, String> p, int uid, JsonObject o) {
		JsonObject f = srv.state.services.get(ServiceActs.intParam(p, "feed_id", 0));
		if (f == null || !"0".equals(f.get("is_del").getAsString()))
			return "该服务不存在或已下架";
		if (f.get("uid").getAsInt() == uid)
			return "您不能购买自己的服务";
		JsonObject price = null;
		int priceId = ServiceActs.intParam(p, "price_id", 0);
		for (JsonElement e : f.getAsJsonArray("prices")) {
			if (e.getAsJsonObject().get("price_id").getAsInt() == priceId)
				price = e.getAsJsonObject();
		}
		if (price == null)
			return "请选择价格";
		long start = o.get("start_time").getAsLong();
		long end = o.get("end_time").getAsLong();
		boolean perDay = "1".equals(price.get("type").getAsString());
		if (perDay && end <= 0)
			return "您选择的服务为按天计价，请选择结束日期";
		o.addProperty("type", 0);
		o.addProperty("feed_id", f.get("feed_id").getAsInt());
		o.addProperty("seller_uid", f.get("uid").getAsInt());
		o.addProperty("title", f.get("content").getAsString());
		o.addProperty("feed_content", str(f, "description"));
		o.addProperty("address", str(f, "address") + str(f, "detail_address"));
		o.addProperty("price_id", priceId);
		o.addProperty("price_title", price.get("title").getAsString());
		o.addProperty("price", price.get("price").getAsLong());
		o.addProperty("unit", price.get("unit").getAsString());
		o.addProperty("days", perDay && (end - start) / 86400 > 1 ? (end - start) / 86400 : 1);
		o.addProperty("order_status", f.has("price_type") && f.get("price_type").getAsInt() == 1 ? 11 : 1);
		return null;
	}

	/**
	 * 需求订单：只有需求人能按一条未失效的报价下单；卖家为报价的创客，单价为报价（分）、按次计，待付款（1）。
	 * 标题为需求的服务分类，地址为需求的目的地，内容为报价说明；feed_id 记报价的 id（“再次服务”用它打开报价），
	 * demand_id 记需求（订单详情用它打开需求）。报价记为已购买（1）。不能下单时回答原因
	 */
	private static String fromQuote(BackendServer srv, Map<String, String> p, int uid, JsonObject o) {
		JsonObject q = srv.state.demandReceivings.get(ServiceActs.intParam(p, "demand_receiving_id", 0));
		JsonObject d = q == null ? null : srv.state.demands.get(q.get("demand_id").getAsInt());
		if (d == null || d.get("uid").getAsInt() != uid)
			return "该报价不存在";
		if (DemandActs.receivingJson(srv, q, d).get("status").getAsInt() == -1)
			return "该报价已失效";
		o.addProperty("type", 2);
		o.addProperty("feed_id", q.get("demand_receiving_id").getAsInt());
		o.addProperty("demand_id", d.get("demand_id").getAsString());
		o.addProperty("seller_uid", q.get("uid").getAsInt());
		o.addProperty("title", DemandActs.demandJson(srv, d).get("service_category").getAsString());
		o.addProperty("feed_content", q.get("details").getAsString());
		o.addProperty("address", d.get("city_name").getAsString());
		o.addProperty("price_id", 0);
		o.addProperty("price_title", "需求订单");
		o.addProperty("price", q.get("offer").getAsLong());
		o.addProperty("unit", "次");
		o.addProperty("days", 1);
		o.addProperty("order_status", 1);
		q.addProperty("status", 1);
		return null;
	}

	/** OrderExt/last_linkman：调用者最近一次下单填的联系人与手机号；没下过单时 data 为 null */
	static JsonElement lastLinkman(BackendServer srv, int uid) {
		JsonObject last = null;
		for (JsonObject o : srv.state.orders.values()) {
			if (o.get("buyer_uid").getAsInt() == uid)
				last = o;
		}
		JsonObject r = ServiceActs.ok("");
		if (last == null) {
			r.add("data", null);
		} else {
			JsonObject d = new JsonObject();
			d.addProperty("link_man", last.get("link_man").getAsString());
			d.addProperty("phone", last.get("phone").getAsString());
			r.add("data", d);
		}
		return r;
	}

	/** OrderExt/order_detail（order_id）：买家或卖家看到的订单，uname 与 avatar_small 是对方的 */
	static JsonElement orderDetail(BackendServer srv, Map<String, String> p, int uid) {
		JsonObject o = party(srv, p, uid);
		if (o == null)
			return BackendServer.fail("订单不存在");
		JsonObject r = row(srv, o, uid);
		r.addProperty("status", 1);
		r.addProperty("msg", "");
		r.addProperty("message", "");
		r.addProperty("order_status", o.get("order_status").getAsInt());
		r.addProperty("order_id", o.get("order_id").getAsInt());
		r.addProperty("order_number", o.get("order_number").getAsString());
		r.addProperty("price", o.get("price").getAsString());
		r.addProperty("unit", o.get("unit").getAsString());
		r.addProperty("price_title", o.get("price_title").getAsString());
		r.addProperty("phone", o.get("phone").getAsString());
		r.addProperty("link_man", o.get("link_man").getAsString());
		r.addProperty("address", o.get("address").getAsString());
		r.addProperty("feed_content", o.get("feed_content").getAsString());
		r.addProperty("remark", o.get("remark").getAsString());
		r.addProperty("count", o.get("count").getAsInt());
		r.addProperty("total", o.get("total").getAsLong());
		r.addProperty("buyer_uid", o.get("buyer_uid").getAsInt());
		r.addProperty("seller_uid", o.get("seller_uid").getAsInt());
		JsonArray remarks = new JsonArray();
		for (JsonElement e : o.getAsJsonArray("order_remark")) {
			JsonObject m = new JsonObject();
			m.addProperty("remark", e.getAsJsonObject().get("remark").getAsString());
			m.addProperty("ctime", e.getAsJsonObject().get("ctime").getAsString());
			remarks.add(m);
		}
		r.add("order_remark", remarks);
		return r;
	}

	/** OrderExt/modify（order_id、price_title、price（元×100）、unit）：卖家在待付款时改价，合计随之重算 */
	static JsonElement modify(BackendServer srv, Map<String, String> p, int uid) {
		JsonObject o = party(srv, p, uid);
		if (o == null || o.get("seller_uid").getAsInt() != uid)
			return BackendServer.fail("订单不存在");
		if (o.get("order_status").getAsInt() != 1)
			return BackendServer.fail("订单状态已改变，不能修改");
		long price;
		try {
			price = Math.round(Double.parseDouble(str(p, "price")));
		} catch (NumberFormatException e) {
			price = 0;
		}
		if (price <= 0)
			return BackendServer.fail("价格必须大于0");
		o.addProperty("price_title", str(p, "price_title"));
		o.addProperty("price", price);
		o.addProperty("unit", str(p, "unit"));
		o.addProperty("total", price * o.get("count").getAsLong() * o.get("days").getAsLong());
		return ServiceActs.ok("修改成功");
	}

	/** OrderExt/addRemark（order_id、remark）：卖家给订单加一条备注 */
	static JsonElement addRemark(BackendServer srv, Map<String, String> p, int uid) {
		JsonObject o = party(srv, p, uid);
		if (o == null || o.get("seller_uid").getAsInt() != uid)
			return BackendServer.fail("订单不存在");
		if (str(p, "remark").isEmpty())
			return BackendServer.fail("备注不能为空");
		JsonObject m = new JsonObject();
		m.addProperty("remark", str(p, "remark"));
		m.addProperty("ctime", now());
		o.getAsJsonArray("order_remark").add(m);
		return ServiceActs.ok("备注成功");
	}

	// ---- 列表 ----

	/**
	 * OrderExt/order_list（type buyer/seller，status 1-4 或不传，max_id）：调用者买到或卖出的订单，新的在前，
	 * 裸数组；没有时 {"status":"0"}。status：1 待付款（1、11），2 进行中（2、-4、-2、21），3 已完成（3、4），
	 * 4 已取消（-1、-3）。
	 */
	static JsonElement orderList(BackendServer srv, Map<String, String> p, int uid) {
		String side = "seller".equals(str(p, "type")) ? "seller_uid" : "buyer_uid";
		List<Integer> statuses = TABS[Math.max(0, Math.min(4, ServiceActs.intParam(p, "status", 0)))];
		int maxId = ServiceActs.intParam(p, "max_id", 0);
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject o : srv.state.orders.values()) {
			if (o.get(side).getAsInt() != uid)
				continue;
			if (statuses != null && !statuses.contains(o.get("order_status").getAsInt()))
				continue;
			if (maxId > 0 && o.get("order_id").getAsInt() >= maxId)
				continue;
			mine.add(o);
		}
		Collections.reverse(mine);
		JsonArray r = new JsonArray();
		for (JsonObject o : mine) {
			if (r.size() == PAGE)
				break;
			JsonObject row = row(srv, o, uid);
			row.addProperty("order_id", o.get("order_id").getAsString());
			row.addProperty("status", o.get("order_status").getAsString());
			row.addProperty("count", o.get("count").getAsString());
			row.addProperty("total", o.get("total").getAsString());
			row.addProperty("buyer_uid", o.get("buyer_uid").getAsString());
			row.addProperty("seller_uid", o.get("seller_uid").getAsString());
			r.add(row);
		}
		if (r.size() == 0) {
			JsonObject empty = BackendServer.fail("暂无订单");
			empty.addProperty("status", "0");
			return empty;
		}
		return r;
	}

	@SuppressWarnings("unchecked")
	private static final List<Integer>[] TABS = new List[] { null, Arrays.asList(1, 11), Arrays.asList(2, -4, -2, 21),
			Arrays.asList(3, 4), Arrays.asList(-1, -3) };

	// ---- 状态 ----

	/**
	 * OrderExt/cancel（order_id）：买家在 1 / 11 取消、卖家在 1 / 11 关闭交易 → -1；买家在 2 / -4 申请退款 → -2
	 */
	static JsonElement cancel(BackendServer srv, Map<String, String> p, int uid) {
		JsonObject o = party(srv, p, uid);
		if (o == null)
			return BackendServer.fail("订单不存在");
		int s = o.get("order_status").getAsInt();
		boolean buyer = o.get("buyer_uid").getAsInt() == uid;
		if (s == 1 || s == 11)
			return move(srv, o, -1, buyer ? "订单已取消" : "交易已关闭");
		if (buyer && (s == 2 || s == -4))
			return move(srv, o, -2, "已申请退款");
		return changed();
	}

	/**
	 * OrderExt/confirm（order_id）：卖家在 11 确认订单 → 1，在 2 确认服务完毕 → -4；买家在 2 / -4 / -2 / 21
	 * 确认服务完成 → 3，已付的钱结给卖家
	 */
	static JsonElement confirm(BackendServer srv, Map<String, String> p, int uid) {
		JsonObject o = party(srv, p, uid);
		if (o == null)
			return BackendServer.fail("订单不存在");
		int s = o.get("order_status").getAsInt();
		if (o.get("seller_uid").getAsInt() == uid) {
			if (s == 11)
				return move(srv, o, 1, "订单已确认");
			if (s == 2)
				return move(srv, o, -4, "已确认服务完毕");
			return changed();
		}
		if (s == 2 || s == -4 || s == -2 || s == 21) {
			payOut(srv, o, o.get("seller_uid").getAsInt());
			return move(srv, o, 3, "服务已完成");
		}
		return changed();
	}

	/** OrderExt/confirm_cancel（order_id）：卖家同意退款 -2 → -3，已付的钱退给买家 */
	static JsonElement confirmCancel(BackendServer srv, Map<String, String> p, int uid) {
		JsonObject o = party(srv, p, uid);
		if (o == null || o.get("seller_uid").getAsInt() != uid)
			return BackendServer.fail("订单不存在");
		if (o.get("order_status").getAsInt() != -2)
			return changed();
		payOut(srv, o, o.get("buyer_uid").getAsInt());
		return move(srv, o, -3, "已同意退款");
	}

	/** OrderExt/rejected_cancel（order_id）：卖家拒绝退款 -2 → 21，买家可申诉 */
	static JsonElement rejectedCancel(BackendServer srv, Map<String, String> p, int uid) {
		JsonObject o = party(srv, p, uid);
		if (o == null || o.get("seller_uid").getAsInt() != uid)
			return BackendServer.fail("订单不存在");
		if (o.get("order_status").getAsInt() != -2)
			return changed();
		return move(srv, o, 21, "已拒绝退款");
	}

	// ---- 评价、申诉、图片 ----

	/**
	 * WeiboExt/service_comment_add（order_id、content、level 1/0/-1、attach_id "12,34,"、service_quality、
	 * service_attitude、describe_coincidence_degree）：买家评价已完成的订单，评价记入服务的评价
	 * （{@link State#comments}），订单 is_comment 为 1
	 */
	static JsonElement serviceCommentAdd(BackendServer srv, Map<String, String> p, int uid) {
		JsonObject o = party(srv, p, uid);
		if (o == null || o.get("buyer_uid").getAsInt() != uid)
			return BackendServer.fail("订单不存在");
		if (o.get("order_status").getAsInt() != 3 || o.get("is_comment").getAsInt() != 0)
			return BackendServer.fail("该订单不能评价");
		int id = srv.state.nextId();
		JsonObject c = new JsonObject();
		c.addProperty("comment_id", id);
		c.addProperty("feed_id", o.get("feed_id").getAsInt());
		c.addProperty("order_id", o.get("order_id").getAsInt());
		c.addProperty("uid", uid);
		c.addProperty("content", str(p, "content"));
		c.addProperty("level", ServiceActs.intParam(p, "level", 1));
		for (String k : new String[] { "service_quality", "service_attitude", "describe_coincidence_degree" })
			c.addProperty(k, ServiceActs.intParam(p, k, 0));
		c.add("attach", attachIds(str(p, "attach_id")));
		c.addProperty("ctime", now());
		srv.state.comments.add(c);
		o.addProperty("is_comment", 1);
		o.addProperty("comment_id", String.valueOf(id));
		return ServiceActs.ok("评价成功");
	}

	/** AppealExt/categorylist：申诉原因 */
	static JsonElement appealCategories(BackendServer srv) {
		JsonObject r = ServiceActs.ok("");
		r.add("data", srv.state.appealCategories.deepCopy());
		return r;
	}

	/**
	 * AppealExt/add（order_id、category_id、explain、phone、attach_id）：买家在卖家拒绝退款（21）后申诉一次，
	 * 记入 {@link State#appeals}，订单 is_appeal 为 "1"
	 */
	static JsonElement appealAdd(BackendServer srv, Map<String, String> p, int uid) {
		JsonObject o = party(srv, p, uid);
		if (o == null || o.get("buyer_uid").getAsInt() != uid)
			return BackendServer.fail("订单不存在");
		if (o.get("order_status").getAsInt() != 21 || !"0".equals(o.get("is_appeal").getAsString()))
			return BackendServer.fail("该订单不能申诉");
		int category = ServiceActs.intParam(p, "category_id", 0);
		boolean known = false;
		for (JsonElement e : srv.state.appealCategories)
			known |= e.getAsJsonObject().get("id").getAsInt() == category;
		if (!known || str(p, "explain").isEmpty() || str(p, "phone").isEmpty())
			return BackendServer.fail("申诉信息不完整");
		JsonObject a = new JsonObject();
		a.addProperty("appeal_id", srv.state.nextId());
		a.addProperty("order_id", o.get("order_id").getAsInt());
		a.addProperty("uid", uid);
		a.addProperty("category_id", category);
		a.addProperty("explain", str(p, "explain"));
		a.addProperty("phone", str(p, "phone"));
		a.add("attach", attachIds(str(p, "attach_id")));
		a.addProperty("ctime", now());
		srv.state.appeals.add(a);
		o.addProperty("is_appeal", "1");
		return ServiceActs.ok("提交申诉成功");
	}

	// ---- 辅助 ----

	/** 参数 order_id 所指、调用者是买家或卖家的订单；否则 null */
	private static JsonObject party(BackendServer srv, Map<String, String> p, int uid) {
		JsonObject o = srv.state.orders.get(ServiceActs.intParam(p, "order_id", 0));
		if (o == null || o.get("buyer_uid").getAsInt() != uid && o.get("seller_uid").getAsInt() != uid)
			return null;
		return o;
	}

	/** 列表与详情共有的字段，按调用者的一方算出对方的名字与头像 */
	private static JsonObject row(BackendServer srv, JsonObject o, int uid) {
		int other = o.get(o.get("buyer_uid").getAsInt() == uid ? "seller_uid" : "buyer_uid").getAsInt();
		JsonObject u = srv.state.users.get(other);
		JsonObject r = new JsonObject();
		r.addProperty("status_name", statusName(o.get("order_status").getAsInt()));
		r.addProperty("ctime", o.get("ctime").getAsString());
		r.addProperty("uname", u == null ? "" : u.get("uname").getAsString());
		r.addProperty("avatar_small", u == null ? "" : srv.url(u.get("avatar").getAsString()));
		r.addProperty("title", o.get("title").getAsString());
		r.addProperty("type", o.get("type").getAsInt());
		r.addProperty("feed_id", o.get("feed_id").getAsInt());
		r.addProperty("demand_id", o.has("demand_id") ? o.get("demand_id").getAsString() : "");
		r.addProperty("start_time", o.get("start_time").getAsString());
		long end = o.get("end_time").getAsLong();
		r.addProperty("end_time", end > 0 ? String.valueOf(end) : "");
		r.addProperty("is_comment", o.get("is_comment").getAsInt());
		r.addProperty("comment_id", o.get("comment_id").getAsString());
		r.addProperty("is_appeal", o.get("is_appeal").getAsString());
		return r;
	}

	static String statusName(int status) {
		switch (status) {
		case 11:
			return "待卖家确认";
		case 1:
			return "待付款";
		case 2:
			return "已付款";
		case -4:
			return "服务完毕";
		case -2:
			return "退款中";
		case 21:
			return "卖家拒绝退款";
		case 3:
		case 4:
			return "已完成";
		case -1:
			return "已取消";
		case -3:
			return "已退款";
		default:
			return "";
		}
	}

	private static JsonElement move(BackendServer srv, JsonObject o, int status, String msg) {
		o.addProperty("order_status", status);
		notifyOrder(srv, o, msg);
		return ServiceActs.ok(msg);
	}

	/** 订单状态变了：给买卖双方各写一条订单消息，点开进订单详情 */
	private static void notifyOrder(BackendServer srv, JsonObject o, String what) {
		for (String side : new String[] { "buyer_uid", "seller_uid" }) {
			JsonObject m = MessageActs.add(srv, o.get(side).getAsInt(), 1, "order", o.get("title").getAsString(), what);
			m.addProperty("order_id", o.get("order_id").getAsInt());
		}
	}

	private static JsonElement changed() {
		return BackendServer.fail("订单状态已改变，请刷新后再试");
	}

	/** 把订单上已付的钱记到 uid 的余额 */
	private static void payOut(BackendServer srv, JsonObject o, int uid) {
		JsonObject u = srv.state.users.get(uid);
		long paid = o.get("paid").getAsLong();
		if (u != null && paid > 0) {
			u.addProperty("money", (u.has("money") ? u.get("money").getAsLong() : 0) + paid);
			o.addProperty("paid", 0);
		}
	}

	/** "12,34," → [12, 34] */
	private static JsonArray attachIds(String csv) {
		JsonArray r = new JsonArray();
		for (String s : csv.split(",")) {
			if (!s.trim().isEmpty())
				r.add(Integer.parseInt(s.trim()));
		}
		return r;
	}

	private static String str(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	/** 时间戳参数（秒）；没有、为空或读不出时 0 */
	private static long longParam(Map<String, String> p, String key) {
		try {
			return Math.round(Double.parseDouble(str(p, key).trim()));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
