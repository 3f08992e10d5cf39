package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 后端替身中别的用户的主页与发现页的接口：用户的认证证书、晒图、服务与分享，用户标签目录，
 * 按类型、性别、登录时间与标签筛选的附近的人。回复都由 {@link State} 中存着的用户、认证信息、
 * 服务、分享与晒图算出。
 */
final class UserActs {
	private UserActs() {
	}

	/**
	 * UserExt/user_verified（uid）：该用户已通过的认证（ModelUserVerified：usergroup_id 5 个人 / 6 机构、
	 * realname、idcard、phone、company、verified_time）；没有通过的认证时 usergroup_id 为空
	 */
	static JsonElement userVerified(BackendServer srv, Map<String, String> p, int uid) {
		int id = intParam(p, "uid", 0);
		if (srv.state.users.get(id) == null)
			return BackendServer.fail("用户不存在");
		JsonObject r = ok();
		r.addProperty("uid", id);
		JsonObject v = srv.state.verifyInfo.get(id);
		boolean approved = v != null && v.get("verified").getAsInt() == 1;
		r.addProperty("usergroup_id", approved ? v.get("usergroup_id").getAsString() : "");
		for (String key : new String[] { "realname", "idcard", "phone", "company", "verified_time" }) {
			r.addProperty(key, approved && v.has(key) ? v.get(key).getAsString() : "");
		}
		return r;
	}

	/** UserExt/userStoryShow（uid）：该用户的晒图（StoryDataBean，按 sort 排），字段都是字符串 */
	static JsonElement userStoryShow(BackendServer srv, Map<String, String> p, int uid) {
		int id = intParam(p, "uid", 0);
		if (srv.state.users.get(id) == null)
			return BackendServer.fail("用户不存在");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : srv.state.stories) {
			if (e.getAsJsonObject().get("uid").getAsInt() == id)
				rows.add(e.getAsJsonObject());
		}
		Collections.sort(rows, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Integer.compare(a.get("sort").getAsInt(), b.get("sort").getAsInt());
			}
		});
		JsonArray data = new JsonArray();
		for (JsonObject s : rows) {
			JsonObject d = new JsonObject();
			int attachId = s.get("attach_id").getAsInt();
			d.addProperty("story_id", s.get("story_id").getAsString());
			d.addProperty("attach_id", String.valueOf(attachId));
			d.addProperty("attach_img_url", srv.url(srv.state.attachments.get(attachId).get("path").getAsString()));
			for (String key : new String[] { "content", "sort", "width", "height" }) {
				d.addProperty(key, s.get(key).getAsString());
			}
			data.add(d);
		}
		JsonObject r = ok();
		r.add("data", data);
		return r;
	}

	/**
	 * Weibo/user_timeline（uid、type、max_id、count）：一个用户的动态，新的在前，feed_id 小于 max_id（0 为从头）。
	 * type 为 service 时是他在架上的服务，否则是他的分享（不是服务的动态）。裸数组，形状如 ModelWeibo 所解析。
	 */
	static JsonElement userTimeline(BackendServer srv, Map<String, String> p, int uid) {
		int id = intParam(p, "uid", 0);
		JsonObject owner = srv.state.users.get(id);
		if (owner == null)
			return BackendServer.fail("用户不存在");
		boolean services = "service".equals(p.get("type"));
		int maxId = intParam(p, "max_id", 0);
		int count = intParam(p, "count", 20);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject f : (services ? srv.state.services : srv.state.weibos).values()) {
			if (f.get("uid").getAsInt() != id || maxId > 0 && f.get("feed_id").getAsInt() >= maxId)
				continue;
			if (services && !"0".equals(f.get("is_del").getAsString()))
				continue;
			rows.add(f);
		}
		Collections.sort(rows, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Integer.compare(b.get("feed_id").getAsInt(), a.get("feed_id").getAsInt());
			}
		});
		JsonObject userInfo = new JsonObject();
		userInfo.addProperty("uid", id);
		userInfo.addProperty("uname", owner.get("uname").getAsString());
		userInfo.add("avatar", srv.userJson(owner).get("avatar"));
		JsonArray list = new JsonArray();
		for (JsonObject f : rows.subList(0, Math.min(count, rows.size()))) {
			JsonObject w = new JsonObject();
			for (String key : new String[] { "feed_id", "uid", "content", "type", "ctime" }) {
				w.add(key, f.get(key));
			}
			w.addProperty("is_del", services ? f.get("is_del").getAsString() : "0");
			w.add("user_info", userInfo);
			JsonArray attachInfo = new JsonArray();
			if (f.has("title_pic")) {
				attachInfo.add(attachJson(srv, f.get("title_pic").getAsInt()));
			}
			w.add("attach_info", attachInfo);
			if (services) {
				JsonObject ext = new JsonObject();
				for (JsonElement e : f.getAsJsonArray("prices")) {
					JsonObject price = e.getAsJsonObject();
					if ("1".equals(price.get("is_default").getAsString()) || !ext.has("money")) {
						ext.addProperty("money", price.get("price").getAsString());
						ext.addProperty("unit", price.get("unit").getAsString());
					}
				}
				w.add("service", ext);
			}
			list.add(w);
		}
		return list;
	}

	/** FindPeople/get_user_tags：用户标签目录，裸数组，每组 {id, title, child:[{id, title}]} */
	static JsonElement getUserTags(BackendServer srv, Map<String, String> p, int uid) {
		return srv.state.userTags.deepCopy();
	}

	/**
	 * FindPeople/near_people（type、sex、time、tags、page、count）：别的用户，最近登录的在前。
	 * type 1 只要创客（认证通过），0 只要游客，-1 或不传不限；sex 1 男、2 女，-1 或不传不限；
	 * time 为小时数（"0.5"、"1"、"24"、"72"），只要这段时间内登录过的，不传不限；
	 * tags 为逗号分隔的标签 id，只要至少有其中一个标签的，不传不限。
	 */
	static JsonElement nearPeople(BackendServer srv, Map<String, String> p, int uid) {
		int type = intParam(p, "type", -1);
		int sex = intParam(p, "sex", -1);
		String time = p.get("time");
		long since = time == null || time.trim().isEmpty() ? 0
				: now() - Math.round(Double.parseDouble(time.trim()) * 3600);
		Set<Integer> tags = new HashSet<Integer>();
		if (p.get("tags") != null) {
			for (String t : p.get("tags").split(",")) {
				if (!t.trim().isEmpty())
					tags.add(Integer.parseInt(t.trim()));
			}
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject u : srv.state.users.values()) {
			// 没有登录记录的用户不在附近的人里
			if (u.get("uid").getAsInt() == uid || !u.has("last_login"))
				continue;
			boolean maker = u.has("user_verified_status") && u.get("user_verified_status").getAsInt() == 1;
			if (type == 1 && !maker || type == 0 && maker)
				continue;
			if ((sex == 1 || sex == 2) && u.get("sex").getAsInt() != sex)
				continue;
			if (since > 0 && u.get("last_login").getAsLong() < since)
				continue;
			if (!tags.isEmpty() && !hasAny(u.getAsJsonArray("tag_ids"), tags))
				continue;
			rows.add(u);
		}
		Collections.sort(rows, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(b.get("last_login").getAsLong(), a.get("last_login").getAsLong());
			}
		});
		int count = intParam(p, "count", 20);
		int from = (Math.max(intParam(p, "page", 1), 1) - 1) * count;
		JsonArray data = new JsonArray();
		for (JsonObject u : rows.subList(Math.min(from, rows.size()), Math.min(from + count, rows.size()))) {
			JsonObject full = srv.userJson(u);
			JsonObject d = new JsonObject();
			for (String key : new String[] { "uid", "uname", "face", "intro", "sex", "user_verified_status", "last_login" }) {
				d.add(key, full.get(key));
			}
			JsonArray userTags = new JsonArray();
			for (JsonElement t : u.getAsJsonArray("tag_ids")) {
				JsonObject tag = new JsonObject();
				tag.addProperty("tag_id", t.getAsInt());
				tag.addProperty("tag_name", tagName(srv, t.getAsInt()));
				userTags.add(tag);
			}
			d.add("tags", userTags);
			data.add(d);
		}
		JsonObject r = ok();
		r.add("data", data);
		return r;
	}

	// ---- 辅助 ----

	private static boolean hasAny(JsonArray ids, Set<Integer> wanted) {
		for (JsonElement e : ids) {
			if (wanted.contains(e.getAsInt()))
				return true;
		}
		return false;
	}

	private static String tagName(BackendServer srv, int id) {
		for (JsonElement g : srv.state.userTags) {
			for (JsonElement c : g.getAsJsonObject().getAsJsonArray("child")) {
				if (c.getAsJsonObject().get("id").getAsInt() == id)
					return c.getAsJsonObject().get("title").getAsString();
			}
		}
		return "";
	}

	private static JsonObject attachJson(BackendServer srv, int attachId) {
		String url = srv.url(srv.state.attachments.get(attachId).get("path").getAsString());
		JsonObject a = new JsonObject();
		a.addProperty("attach_id", attachId);
		a.addProperty("attach_small", url);
		a.addProperty("attach_middle", url);
		a.addProperty("attach_origin", url);
		return a;
	}

	private static int intParam(Map<String, String> p, String key, int def) {
		String v = p.get(key);
		if (v == null || v.trim().isEmpty())
			return def;
		return (int) Math.round(Double.parseDouble(v.trim()));
	}

	private static JsonObject ok() {
		JsonObject r = new JsonObject();
		r.addProperty("status", 1);
		r.addProperty("msg", "");
		r.addProperty("message", "");
		return r;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
