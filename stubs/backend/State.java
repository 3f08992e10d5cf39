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
	/** 收藏：feed_id、uid */
	final JsonArray favorites = new JsonArray();
	/** 新记录的 id（服务、图片、价格、赞……共用一个序列） */
	private int lastId = 5000;
	/** 关注关系：{uid 关注者, fid 被关注者} */
	final JsonArray follows;
	/** uid → 创客认证信息（VerifyInfoEntity 的字段） */
	final Map<Integer, JsonObject> verifyInfo = new LinkedHashMap<Integer, JsonObject>();
	/** attach_id → 上传的文件（其附件记录在 attachments，path 为 /attach/&lt;attach_id&gt;） */
	final Map<Integer, BackendServer.Upload> files = new LinkedHashMap<Integer, BackendServer.Upload>();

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
