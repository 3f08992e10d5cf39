package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 替身后端：DemandExt 模块（游客需求与创客报价，api.md §1b #29-#36 及两个详情接口），
 * 以及发布需求选城市用的 WeiboExt/getAllServiceArea。金额一律存整数分。
 * <p>
 * 需求在过期日期当天结束后（effective_end + 1 天）算过期：不再出现在全部需求里，也不能再报价；
 * 删除或过期的需求上仍在进行中的报价按已失效（-1）回复。
 * </p>
 */
final class DemandActs {
	private static final long DAY = 86400L;

	private DemandActs() {
	}

	/** #30 需求服务分类 */
	static JsonElement serviceLabel(BackendServer srv) {
		JsonObject r = ok();
		r.add("data", srv.state.demandCategories.deepCopy());
		return r;
	}

	/** #31 发布需求：调用者为需求人；budget 为元×100 的小数，存整数分 */
	static JsonElement postDemand(BackendServer srv, Map<String, String> p, int uid) {
		long begin = longOf(p.get("effective_begin"), 0);
		long end = longOf(p.get("effective_end"), 0);
		long budget = Math.round(doubleOf(p.get("budget"), -1));
		List<String> categories = csv(p.get("service_category"));
		if (isBlank(p.get("city_id")) || begin <= 0 || end <= 0 || budget < 0 || categories.isEmpty()
				|| isBlank(p.get("detail")))
			return BackendServer.fail("请填写完整的需求");
		if (end < begin)
			return BackendServer.fail("过期日期需不能小于生效日期");
		for (String id : categories) {
			if (categoryTitle(srv, id) == null)
				return BackendServer.fail("没有这个服务分类：" + id);
		}
		int id = srv.state.nextId();
		JsonObject d = new JsonObject();
		d.addProperty("demand_id", id);
		d.addProperty("uid", uid);
		d.addProperty("city_id", p.get("city_id"));
		d.addProperty("city_name", p.get("city_name") == null ? "" : p.get("city_name"));
		d.addProperty("service_category", String.join(",", categories));
		d.addProperty("effective_begin", begin);
		d.addProperty("effective_end", end);
		d.addProperty("budget", budget);
		d.addProperty("detail", p.get("detail"));
		d.addProperty("ctime", now());
		d.addProperty("is_del", 0);
		srv.state.demands.put(id, d);
		JsonObject r = ok();
		r.addProperty("demand_id", id);
		r.addProperty("msg", "发布成功");
		r.addProperty("message", "发布成功");
		return r;
	}

	/**
	 * #29 需求列表，按 demand_id 从新到旧，max_id 之后的 count 条。type 1：全部未删除、未过期的需求，
	 * 可按 service_category（有交集）与 city_id（其一）筛选；type 2：user_id（缺省为调用者）的未删除需求
	 */
	static JsonElement demandList(BackendServer srv, Map<String, String> p, int uid) {
		int type = intOf(p.get("type"), 1);
		int maxId = intOf(p.get("max_id"), 0);
		int count = intOf(p.get("count"), 20);
		int owner = intOf(p.get("user_id"), uid);
		Set<String> categories = new HashSet<String>(csv(p.get("service_category")));
		Set<String> cities = new HashSet<String>(csv(p.get("city_id")));
		List<JsonObject> all = new ArrayList<JsonObject>(srv.state.demands.values());
		Collections.reverse(all);
		JsonArray data = new JsonArray();
		for (JsonObject d : all) {
			if (data.size() >= count)
				break;
			if (d.get("is_del").getAsInt() != 0 || (maxId > 0 && d.get("demand_id").getAsInt() >= maxId))
				continue;
			if (type == 2) {
				if (d.get("uid").getAsInt() != owner)
					continue;
			} else {
				if (expired(d))
					continue;
				if (!categories.isEmpty() && Collections.disjoint(categories, csv(d.get("service_category").getAsString())))
					continue;
				if (!cities.isEmpty() && !cities.contains(d.get("city_id").getAsString()))
					continue;
			}
			data.add(demandJson(srv, d));
		}
		JsonObject r = ok();
		r.add("data", data);
		return r;
	}

	/** 需求详情（DemandDetailsActivity type 4）：未删除的需求，谁都能看 */
	static JsonElement demandDetail(BackendServer srv, Map<String, String> p) {
		JsonObject d = srv.state.demands.get(intOf(p.get("demand_id"), 0));
		if (d == null || d.get("is_del").getAsInt() != 0)
			return BackendServer.fail("需求不存在或已删除");
		JsonObject r = ok();
		r.add("data", demandJson(srv, d));
		return r;
	}

	/** #32 删除自己的需求（软删除） */
	static JsonElement deleteDemand(BackendServer srv, Map<String, String> p, int uid) {
		JsonObject d = srv.state.demands.get(intOf(p.get("demand_id"), 0));
		if (d == null || d.get("is_del").getAsInt() != 0 || d.get("uid").getAsInt() != uid)
			return BackendServer.fail("删除失败");
		d.addProperty("is_del", 1);
		JsonObject r = ok();
		r.addProperty("msg", "删除成功");
		r.addProperty("message", "删除成功");
		return r;
	}

	/** #34 对未删除、未过期的别人的需求报价；offer 为元×100 的小数，存整数分；需求人收到一条消息 */
	static JsonElement demandReceiving(BackendServer srv, Map<String, String> p, int uid) {
		JsonObject d = srv.state.demands.get(intOf(p.get("demand_id"), 0));
		if (d == null || d.get("is_del").getAsInt() != 0 || expired(d))
			return BackendServer.fail("需求不存在或已过期");
		if (d.get("uid").getAsInt() == uid)
			return BackendServer.fail("不能给自己的需求报价");
		long offer = Math.round(doubleOf(p.get("offer"), -1));
		if (offer <= 0 || isBlank(p.get("details")))
			return BackendServer.fail("请填写完整的信息");
		int id = srv.state.nextId();
		JsonObject q = new JsonObject();
		q.addProperty("demand_receiving_id", id);
		q.addProperty("demand_id", d.get("demand_id").getAsInt());
		q.addProperty("uid", uid);
		q.addProperty("offer", offer);
		q.addProperty("details", p.get("details"));
		q.addProperty("ctime", now());
		q.addProperty("status", 0);
		srv.state.demandReceivings.put(id, q);
		// 给需求人一条订单消息，点开进这条报价
		JsonObject m = MessageActs.add(srv, d.get("uid").getAsInt(), 1, "demand_receiving", "收到新报价",
				srv.state.users.get(uid).get("uname").getAsString() + "对您的需求「"
						+ demandJson(srv, d).get("service_category").getAsString() + "」报了价");
		m.addProperty("message_id", id);
		JsonObject r = ok();
		r.addProperty("demand_receiving_id", id);
		r.addProperty("msg", "报价成功");
		r.addProperty("message", "报价成功");
		return r;
	}

	/** #35 我的需求收到的报价（不含已忽略的），只给需求人看 */
	static JsonElement demandReceivingUser(BackendServer srv, Map<String, String> p, int uid) {
		JsonObject d = srv.state.demands.get(intOf(p.get("demand_id"), 0));
		if (d == null || d.get("uid").getAsInt() != uid)
			return BackendServer.fail("需求不存在");
		JsonArray data = new JsonArray();
		for (JsonObject q : srv.state.demandReceivings.values()) {
			if (q.get("demand_id").getAsInt() != d.get("demand_id").getAsInt() || q.get("status").getAsInt() == -1)
				continue;
			JsonObject row = receivingJson(srv, q, d);
			JsonObject maker = srv.state.users.get(q.get("uid").getAsInt());
			row.addProperty("uname", maker.get("uname").getAsString());
			row.addProperty("avatar", srv.url(maker.get("avatar").getAsString()));
			data.add(row);
		}
		JsonObject r = ok();
		r.add("data", data);
		return r;
	}

	/** #36 需求人忽略一条进行中的报价：它离开 #35，在报价人的 #33 里变成已失效 */
	static JsonElement neglectDemandReceiving(BackendServer srv, Map<String, String> p, int uid) {
		JsonObject q = srv.state.demandReceivings.get(intOf(p.get("demand_receiving_id"), 0));
		JsonObject d = q == null ? null : srv.state.demands.get(q.get("demand_id").getAsInt());
		if (d == null || d.get("uid").getAsInt() != uid || q.get("status").getAsInt() != 0)
			return BackendServer.fail("暂时无法忽略");
		q.addProperty("status", -1);
		JsonObject r = ok();
		r.addProperty("msg", "已忽略");
		r.addProperty("message", "已忽略");
		return r;
	}

	/**
	 * #33 我发出的报价，按 demand_receiving_id 从新到旧，max_id 之后的 count 条；status 为 -1/0/1 时只列该状态，
	 * 其他值（如 2）列全部。头像、名字是需求人的
	 */
	static JsonElement demandReceivingList(BackendServer srv, Map<String, String> p, int uid) {
		int status = intOf(p.get("status"), 2);
		int maxId = intOf(p.get("max_id"), 0);
		int count = intOf(p.get("count"), 20);
		boolean all = !Arrays.asList(-1, 0, 1).contains(status);
		List<JsonObject> mine = new ArrayList<JsonObject>(srv.state.demandReceivings.values());
		Collections.reverse(mine);
		JsonArray data = new JsonArray();
		for (JsonObject q : mine) {
			if (data.size() >= count)
				break;
			if (q.get("uid").getAsInt() != uid || (maxId > 0 && q.get("demand_receiving_id").getAsInt() >= maxId))
				continue;
			JsonObject d = srv.state.demands.get(q.get("demand_id").getAsInt());
			JsonObject row = receivingJson(srv, q, d);
			if (!all && row.get("status").getAsInt() != status)
				continue;
			JsonObject owner = srv.state.users.get(d.get("uid").getAsInt());
			row.addProperty("uname", owner.get("uname").getAsString());
			row.addProperty("avatar", srv.url(owner.get("avatar").getAsString()));
			row.addProperty("demandUserId", String.valueOf(d.get("uid").getAsInt()));
			row.addProperty("demand_user_id", String.valueOf(d.get("uid").getAsInt()));
			data.add(row);
		}
		JsonObject r = ok();
		r.add("data", data);
		return r;
	}

	/**
	 * 报价详情（DemandOrderTakerDetailActivity），只给报价人和需求人看。demandDetails 是需求，uid、uname、avatar
	 * 是这条报价的创客（下单时的卖家，OrderCreateActivity 显示他并付款给他）；receivingDetails 是报价
	 */
	static JsonElement demandReceivingDetail(BackendServer srv, Map<String, String> p, int uid) {
		JsonObject q = srv.state.demandReceivings.get(intOf(p.get("demand_receiving_id"), 0));
		JsonObject d = q == null ? null : srv.state.demands.get(q.get("demand_id").getAsInt());
		if (d == null || (q.get("uid").getAsInt() != uid && d.get("uid").getAsInt() != uid))
			return BackendServer.fail("报价不存在");
		JsonObject maker = srv.state.users.get(q.get("uid").getAsInt());
		JsonObject demand = demandJson(srv, d);
		demand.addProperty("uid", String.valueOf(q.get("uid").getAsInt()));
		demand.addProperty("uname", maker.get("uname").getAsString());
		demand.addProperty("avatar", srv.url(maker.get("avatar").getAsString()));
		JsonObject r = ok();
		r.add("demandDetails", demand);
		r.add("receivingDetails", receivingJson(srv, q, d));
		return r;
	}

	// ---- 辅助 ----

	/** 回复里的需求：存的字段，service_category 换成分类名（"导游、包车"），加上需求人和报价数 */
	static JsonObject demandJson(BackendServer srv, JsonObject d) {
		JsonObject r = new JsonObject();
		for (String k : new String[] { "demand_id", "uid", "city_id", "city_name", "effective_begin", "effective_end",
				"budget", "detail", "ctime", "is_del" })
			r.addProperty(k, d.get(k).getAsString());
		List<String> titles = new ArrayList<String>();
		for (String id : csv(d.get("service_category").getAsString()))
			titles.add(categoryTitle(srv, id));
		r.addProperty("service_category", String.join("、", titles));
		r.addProperty("service_category_id", d.get("service_category").getAsString());
		JsonObject u = srv.state.users.get(d.get("uid").getAsInt());
		r.addProperty("uname", u.get("uname").getAsString());
		r.addProperty("avatar", srv.url(u.get("avatar").getAsString()));
		int n = 0;
		for (JsonObject q : srv.state.demandReceivings.values()) {
			if (q.get("demand_id").getAsInt() == d.get("demand_id").getAsInt() && q.get("status").getAsInt() != -1)
				n++;
		}
		r.addProperty("receiving_count", n);
		return r;
	}

	/** 回复里的报价：进行中的报价在需求删除或过期后为 -1 */
	static JsonObject receivingJson(BackendServer srv, JsonObject q, JsonObject d) {
		JsonObject r = new JsonObject();
		for (String k : new String[] { "demand_receiving_id", "demand_id", "uid", "offer", "details", "ctime" })
			r.addProperty(k, q.get(k).getAsString());
		int status = q.get("status").getAsInt();
		if (status == 0 && (d.get("is_del").getAsInt() != 0 || expired(d)))
			status = -1;
		r.addProperty("status", String.valueOf(status));
		return r;
	}

	private static boolean expired(JsonObject d) {
		return now() >= d.get("effective_end").getAsLong() + DAY;
	}

	private static String categoryTitle(BackendServer srv, String id) {
		for (JsonElement e : srv.state.demandCategories) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("uu_service_category_id").getAsString().equals(id))
				return c.get("title").getAsString();
		}
		return null;
	}

	private static JsonObject ok() {
		JsonObject r = new JsonObject();
		r.addProperty("status", 1);
		return r;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000L;
	}

	/** "3,7," → [3, 7]；空值为空表 */
	private static List<String> csv(String s) {
		List<String> r = new ArrayList<String>();
		if (s == null)
			return r;
		for (String x : s.split(",")) {
			if (!x.trim().isEmpty())
				r.add(x.trim());
		}
		return r;
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static int intOf(String s, int dflt) {
		try {
			return isBlank(s) ? dflt : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static long longOf(String s, long dflt) {
		try {
			return isBlank(s) ? dflt : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static double doubleOf(String s, double dflt) {
		try {
			return isBlank(s) ? dflt : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}
}
