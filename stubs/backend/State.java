package backend;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 后端替身的内存状态：从类路径上的种子文件 /backend/seed.json 载入（应用配置、推广配置、
 * 服务标签、地区、申诉分类、用户及其 token、关注关系、动态、认证信息），此后由各接口读写。
 */
final class State {
	/** init_launcher 的应用配置：version（已发布的最新版本）、update_ismust、update_detail、update_url、is_show_demand_tab、ad_info */
	final JsonObject app;
	/** makerGame 的推广配置：functionName、img、url */
	final JsonObject promotion;
	final JsonArray serviceTags;
	final JsonArray areas;
	final JsonArray appealCategories;
	/** uid → 用户 */
	final Map<Integer, JsonObject> users = new LinkedHashMap<Integer, JsonObject>();
	/**
	 * feed_id → 服务（微博 + 服务扩展）：feed_id、uid、content（标题）、type、ctime、is_del（0 上线 1 下线 2 审核中
	 * -2 未通过）、description、warm_prompt、unsubscribe_terms、label（标签 id）、price_type、service_type、
	 * address、detail_address、address_type、area_id、latitude、longitude、prices[{price_id,title,price（分）,unit,type,is_default}]、
	 * attach[{attach_id,remark}]、title_pic（封面 attach_id）。按调用者算出的字段（is_digg 等）在回复时加上。
	 */
	final Map<Integer, JsonObject> services = new LinkedHashMap<Integer, JsonObject>();
	/** attach_id → 图片：attach_id、uid、path（本服务器上的路径） */
	final Map<Integer, JsonObject> attachments = new LinkedHashMap<Integer, JsonObject>();
	/** 赞：id、feed_id、uid、ctime */
	final JsonArray diggs = new JsonArray();
	/** 收藏：feed_id、uid、ctime */
	final JsonArray favorites = new JsonArray();
	/**
	 * 服务的评价：comment_id、feed_id、order_id、uid（评价人）、content、level（1 好评 0 中评 -1 差评）、
	 * service_quality、service_attitude、describe_coincidence_degree（2-10）、ctime；种子在 seed.json 的 comments
	 */
	final JsonArray comments;
	/** 新记录的 id（服务、图片、价格、赞……共用一个序列） */
	private int lastId = 5000;
	/** 关注关系：{uid 关注者, fid 被关注者} */
	final JsonArray follows;
	/** uid → 创客认证信息（VerifyInfoEntity 的字段） */
	final Map<Integer, JsonObject> verifyInfo = new LinkedHashMap<Integer, JsonObject>();
	/**
	 * order_id → 订单（见 OrderActs）：order_id、order_number、ctime、type（0 服务订单 2 需求订单）、feed_id（需求订单为报价 id）、
	 * demand_id（需求订单）、buyer_uid、seller_uid、
	 * 快照的 title、feed_content、address、price_id、price_title、price（分）、unit，days（计价天数）、count、total（分）、
	 * start_time、end_time（0 为没有）、link_man、phone、remark，order_status、is_comment、comment_id、is_appeal（"0"/"1"）、
	 * order_remark[{remark,ctime}]（卖家备注）、paid（已付而未结给卖家或退给买家的钱，分）
	 */
	final Map<Integer, JsonObject> orders = new LinkedHashMap<Integer, JsonObject>();
	/** 订单申诉：appeal_id、order_id、uid、category_id、explain、phone、attach[附件 id]、ctime */
	final JsonArray appeals = new JsonArray();
	/**
	 * 消息中心（MessageActs）：id（翻页游标）、uid（收信人）、type（1 订单 2 财富 3 系统）、function_name、title、
	 * content、ctime，以及按 function_name 的 order_id、message_id、state
	 */
	final JsonArray messages;
	/** uid → 交易密码与密保手机：pay_code（解密后的 6 位数字）、security_phone */
	final Map<Integer, JsonObject> payCodes = new LinkedHashMap<Integer, JsonObject>();
	/** 发出的短信验证码（不真发）：uid、phone、code、ctime（秒）、used */
	final JsonArray checkCodes = new JsonArray();
	/** 提现账户：account_id、uid、account_type（1 支付宝 3 银联）、account_name、account_number、card_type、bank、opening_city、opening_bank */
	final JsonArray withdrawAccounts = new JsonArray();
	/** 提现申请：id、uid、account_id、money（分）、status（0 处理中）、ctime */
	final JsonArray withdrawals = new JsonArray();
	/** 提现限额（种子 withdraw_limits，分）：max_count、max_money（每天）、amount_limit（单笔） */
	final JsonObject withdrawLimits;
	/** 用户标签目录（发现页的兴趣标签）：组 {id, title, child:[{id, title}]}；用户的标签 id 在用户的 tag_ids 中 */
	final JsonArray userTags;
	/** feed_id → 分享（不是服务的动态）：feed_id、uid、content、type、ctime */
	final Map<Integer, JsonObject> weibos = new LinkedHashMap<Integer, JsonObject>();
	/** 晒图：story_id、uid、attach_id（图片在 attachments 中）、content、sort、width、height */
	final JsonArray stories;
	/**
	 * 首页轮播图（种子 home_carousel）：img_url、function_name（webview / video）、url、video_url、scope、
	 * area_id（0 为不限地区）、application_type
	 */
	final JsonArray carousel;
	/** 需求服务分类（种子 demand_categories）：uu_service_category_id（字符串）、title */
	final JsonArray demandCategories;
	/**
	 * demand_id → 需求：demand_id、uid、city_id、city_name、service_category（分类 id，逗号分隔）、
	 * effective_begin、effective_end（unix 秒，日期当天 0 点）、budget（分）、detail、ctime、is_del（0/1）
	 */
	final Map<Integer, JsonObject> demands = new LinkedHashMap<Integer, JsonObject>();
	/**
	 * demand_receiving_id → 报价：demand_receiving_id、demand_id、uid（报价人）、offer（分）、details、ctime、
	 * status（0 进行中 1 已购买 -1 已忽略；需求删除或过期后按 -1 回复）
	 */
	final Map<Integer, JsonObject> demandReceivings = new LinkedHashMap<Integer, JsonObject>();
	/** attach_id → 上传的文件（其附件记录在 attachments，path 为 /attach/&lt;attach_id&gt;） */
	final Map<Integer, BackendServer.Upload> files = new LinkedHashMap<Integer, BackendServer.Upload>();
	/**
	 * 推荐专题（种子 recommends）：recommend_id、title、describe、attachment[{img_url, function_name, video_url}]、
	 * categories[{category_id, title, feed_ids[]}]
	 */
	final JsonArray recommends;

	State(JsonObject seed) {
		app = seed.getAsJsonObject("app");
		promotion = seed.getAsJsonObject("promotion");
		serviceTags = seed.getAsJsonArray("service_tags");
		areas = seed.getAsJsonArray("areas");
		appealCategories = seed.getAsJsonArray("appeal_categories");
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			users.put(u.get("uid").getAsInt(), u);
		}
		for (JsonElement e : seed.getAsJsonArray("attachments")) {
			JsonObject a = e.getAsJsonObject();
			attachments.put(a.get("attach_id").getAsInt(), a);
		}
		for (JsonElement e : seed.getAsJsonArray("services")) {
			JsonObject f = e.getAsJsonObject();
			services.put(f.get("feed_id").getAsInt(), f);
		}
		follows = seed.getAsJsonArray("follows");
		for (JsonElement e : seed.getAsJsonArray("verify_info")) {
			JsonObject v = e.getAsJsonObject();
			verifyInfo.put(v.get("uid").getAsInt(), v);
		}
		comments = seed.has("comments") ? seed.getAsJsonArray("comments") : new JsonArray();
		messages = seed.getAsJsonArray("messages");
		withdrawLimits = seed.getAsJsonObject("withdraw_limits");
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("balances").entrySet()) {
			users.get(Integer.parseInt(e.getKey())).addProperty("money", e.getValue().getAsLong());
		}
		// 发现页：另几个用户及其认证、用户标签目录、分享、晒图；用户的 login_ago（秒）换成最近登录时间 last_login
		for (JsonElement e : seed.getAsJsonArray("other_users")) {
			JsonObject u = e.getAsJsonObject();
			users.put(u.get("uid").getAsInt(), u);
		}
		for (JsonElement e : seed.getAsJsonArray("other_verify_info")) {
			JsonObject v = e.getAsJsonObject();
			verifyInfo.put(v.get("uid").getAsInt(), v);
		}
		userTags = seed.getAsJsonArray("user_tags");
		for (JsonElement e : seed.getAsJsonArray("weibos")) {
			JsonObject w = e.getAsJsonObject();
			weibos.put(w.get("feed_id").getAsInt(), w);
		}
		stories = seed.getAsJsonArray("user_stories");
		for (JsonElement e : stories) {
			JsonObject s = e.getAsJsonObject();
			JsonObject a = new JsonObject();
			a.add("attach_id", s.get("attach_id"));
			a.add("uid", s.get("uid"));
			a.add("path", s.remove("path"));
			attachments.put(a.get("attach_id").getAsInt(), a);
		}
		long now = System.currentTimeMillis() / 1000;
		for (JsonObject u : users.values()) {
			u.addProperty("last_login", now - u.remove("login_ago").getAsLong());
		}
		// 首页的种子：又一位发布者及其服务、图片，轮播图
		for (JsonElement e : seed.getAsJsonArray("feed_users")) {
			JsonObject u = e.getAsJsonObject();
			users.put(u.get("uid").getAsInt(), u);
		}
		for (JsonElement e : seed.getAsJsonArray("feed_attachments")) {
			JsonObject a = e.getAsJsonObject();
			attachments.put(a.get("attach_id").getAsInt(), a);
		}
		for (JsonElement e : seed.getAsJsonArray("feed_services")) {
			JsonObject f = e.getAsJsonObject();
			services.put(f.get("feed_id").getAsInt(), f);
		}
		carousel = seed.getAsJsonArray("home_carousel");
		demandCategories = seed.getAsJsonArray("demand_categories");
		recommends = seed.getAsJsonArray("recommends");
		// 还没有认证记录的新用户：没有 user_verified_status
		for (JsonElement e : seed.getAsJsonArray("unverified_users")) {
			JsonObject u = e.getAsJsonObject();
			users.put(u.get("uid").getAsInt(), u);
		}
	}

	int nextId() {
		return ++lastId;
	}

	static State load() {
		try (Reader r = new InputStreamReader(State.class.getResourceAsStream("/backend/seed.json"),
				StandardCharsets.UTF_8)) {
			return new State(JsonParser.parseReader(r).getAsJsonObject());
		} catch (Exception e) {
			throw new IllegalStateException("cannot load /backend/seed.json", e);
		}
	}

	/** token 对对应的 uid；没有或不匹配时为 0 */
	int uidOf(String token, String secret) {
		if (token == null || secret == null)
			return 0;
		for (JsonObject u : users.values()) {
			if (token.equals(u.get("oauth_token").getAsString())
					&& secret.equals(u.get("oauth_token_secret").getAsString()))
				return u.get("uid").getAsInt();
		}
		return 0;
	}

	JsonObject userByName(String uname) {
		for (JsonObject u : users.values()) {
			if (u.get("uname").getAsString().equals(uname))
				return u;
		}
		return null;
	}
}
