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
	/** 关注关系：{uid 关注者, fid 被关注者} */
	final JsonArray follows;
	/** 动态（微博，服务也是）：{feed_id, uid, is_del, …} */
	final JsonArray feeds;
	/** uid → 创客认证信息（VerifyInfoEntity 的字段） */
	final Map<Integer, JsonObject> verifyInfo = new LinkedHashMap<Integer, JsonObject>();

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
		follows = seed.getAsJsonArray("follows");
		feeds = seed.getAsJsonArray("feeds");
		for (JsonElement e : seed.getAsJsonArray("verify_info")) {
			JsonObject v = e.getAsJsonObject();
			verifyInfo.put(v.get("uid").getAsInt(), v);
		}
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
