package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 后端替身中首页的接口：服务列表（按标签、地区、距离筛选，max_id 翻页）、轮播图、服务地区、服务标签、
 * 关注与取消关注。回复由 {@link State} 中存着的服务、轮播图、地区、标签、关注关系算出。
 */
final class FeedActs {
	/** 地球平均半径（米），算两点间的距离用 */
	private static final double EARTH_RADIUS = 6371000;

	private FeedActs() {
	}

	/**
	 * WeiboExt/service_timeline_filter（max_id、count、tag_id、area_id、distance+latitude+longitude）：
	 * 上架（is_del 0）的服务，feed_id 从大到小，max_id 之后的 count 条。tag_id：服务的标签是它或它下面的标签；
	 * area_id：服务的地区是它或它下面的地区；distance：服务的位置离 (latitude, longitude) 不超过 distance 米
	 * （没有位置的服务不算）。裸数组，每项形状如 HomeFragmentServiceBean 所解析
	 */
	static JsonElement serviceTimelineFilter(BackendServer srv, Map<String, String> p, int uid) {
		int maxId = ServiceActs.intParam(p, "max_id", 0);
		int count = ServiceActs.intParam(p, "count", 20);
		Set<Integer> tags = null;
		if (!blank(p.get("tag_id")) && !"-1".equals(p.get("tag_id").trim())) {
			tags = subtree(srv.state.serviceTags, "id", ServiceActs.intParam(p, "tag_id", 0));
		}
		Set<Integer> areas = null;
		if (!blank(p.get("area_id")) && !"-1".equals(p.get("area_id").trim())) {
			areas = subtree(srv.state.areas, "uu_service_area_id", ServiceActs.intParam(p, "area_id", 0));
		}
		double distance = blank(p.get("distance")) ? -1 : number(p.get("distance"));
		double lat = number(p.get("latitude"));
		double lng = number(p.get("longitude"));

		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject f : srv.state.services.values()) {
			if (!"0".equals(f.get("is_del").getAsString()))
				continue;
			int feedId = f.get("feed_id").getAsInt();
			if (maxId > 0 && feedId >= maxId)
				continue;
			if (tags != null && !hasTag(f, tags))
				continue;
			if (areas != null && !(f.has("area_id") && areas.contains(f.get("area_id").getAsInt())))
				continue;
			if (distance >= 0 && !within(f, lat, lng, distance))
				continue;
			rows.add(f);
		}
		Collections.sort(rows, (a, b) -> b.get("feed_id").getAsInt() - a.get("feed_id").getAsInt());
		JsonArray r = new JsonArray();
		for (int i = 0; i < rows.size() && r.size() < count; i++) {
			r.add(serviceRow(srv, rows.get(i), uid));
		}
		return r;
	}

	/** 服务列表的一行：服务（按调用者 uid 算的字段）加上调用者是否关注了发布人（user_info.follow_state.following） */
	static JsonObject serviceRow(BackendServer srv, JsonObject f, int uid) {
		JsonObject row = ServiceActs.serviceJson(srv, f, uid);
		JsonObject follow = new JsonObject();
		follow.addProperty("following", ServiceActs.isFollowing(srv, uid, f.get("uid").getAsInt()) ? 1 : 0);
		row.getAsJsonObject("user_info").add("follow_state", follow);
		return row;
	}

	/**
	 * WeiboExt/home_carousel_figure（area_id、application_type）：该端（application_type）的轮播图中，
	 * 不限地区（area_id 0）的与地区是 area_id 或它上级的。裸数组：img_url、function_name、video_url、url、scope
	 */
	static JsonElement homeCarouselFigure(BackendServer srv, Map<String, String> p) {
		int appType = ServiceActs.intParam(p, "application_type", 2);
		int areaId = ServiceActs.intParam(p, "area_id", -1);
		JsonArray r = new JsonArray();
		for (JsonElement e : srv.state.carousel) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("application_type").getAsInt() != appType)
				continue;
			int bannerArea = c.get("area_id").getAsInt();
			if (bannerArea != 0 && !(areaId > 0 && subtree(srv.state.areas, "uu_service_area_id", bannerArea).contains(areaId)))
				continue;
			JsonObject row = new JsonObject();
			row.addProperty("img_url", srv.url(c.get("img_url").getAsString()));
			row.addProperty("function_name", c.get("function_name").getAsString());
			row.addProperty("video_url", c.has("video_url") ? srv.url(c.get("video_url").getAsString()) : "");
			row.addProperty("url", c.has("url") ? c.get("url").getAsString() : "");
			row.addProperty("scope", c.has("scope") ? c.get("scope").getAsInt() : 1);
			r.add(row);
		}
		return r;
	}

	/** WeiboExt/getAllServiceArea（state）：state 相同的地区（省及其下的市、区），裸数组 */
	static JsonElement getAllServiceArea(BackendServer srv, Map<String, String> p) {
		return areasWithState(srv.state.areas, ServiceActs.intParam(p, "state", 1));
	}

	private static JsonArray areasWithState(JsonArray areas, int state) {
		JsonArray r = new JsonArray();
		for (JsonElement e : areas) {
			JsonObject a = e.getAsJsonObject();
			if (a.get("state").getAsInt() != state)
				continue;
			JsonObject c = a.deepCopy();
			if (a.has("child"))
				c.add("child", areasWithState(a.getAsJsonArray("child"), state));
			r.add(c);
		}
		return r;
	}

	/** WeiboExt/get_service_tags：服务标签，每组 {tag_id, title, child:[{tag_id, title}]}，裸数组 */
	static JsonElement getServiceTags(BackendServer srv) {
		return tagsJson(srv.state.serviceTags);
	}

	private static JsonArray tagsJson(JsonArray tags) {
		JsonArray r = new JsonArray();
		for (JsonElement e : tags) {
			JsonObject t = e.getAsJsonObject();
			JsonObject row = new JsonObject();
			row.addProperty("tag_id", t.get("id").getAsString());
			row.addProperty("title", t.get("title").getAsString());
			if (t.has("child"))
				row.add("child", tagsJson(t.getAsJsonArray("child")));
			r.add(row);
		}
		return r;
	}

	/** User/follow（uid）：调用者关注 uid；已关注或关注自己时 status 0 */
	static JsonElement follow(BackendServer srv, Map<String, String> p, int uid) {
		int fid = ServiceActs.intParam(p, "uid", 0);
		if (srv.state.users.get(fid) == null)
			return BackendServer.fail("用户不存在");
		if (fid == uid)
			return BackendServer.fail("不能关注自己");
		if (ServiceActs.isFollowing(srv, uid, fid))
			return BackendServer.fail("已经关注了");
		JsonObject f = new JsonObject();
		f.addProperty("uid", uid);
		f.addProperty("fid", fid);
		f.addProperty("unseen", true);
		srv.state.follows.add(f);
		return ServiceActs.ok("关注成功");
	}

	/** User/unfollow（uid）：调用者取消关注 uid；没关注时 status 0 */
	static JsonElement unfollow(BackendServer srv, Map<String, String> p, int uid) {
		int fid = ServiceActs.intParam(p, "uid", 0);
		JsonArray follows = srv.state.follows;
		for (int i = 0; i < follows.size(); i++) {
			JsonObject f = follows.get(i).getAsJsonObject();
			if (f.get("uid").getAsInt() == uid && f.get("fid").getAsInt() == fid) {
				follows.remove(i);
				return ServiceActs.ok("已取消关注");
			}
		}
		return BackendServer.fail("还没有关注");
	}

	// ---- 辅助 ----

	private static boolean hasTag(JsonObject f, Set<Integer> tags) {
		if (!f.has("label"))
			return false;
		for (JsonElement e : f.getAsJsonArray("label")) {
			if (tags.contains(e.getAsInt()))
				return true;
		}
		return false;
	}

	/** 服务的位置离 (lat, lng) 是否不超过 distance 米；没有位置（缺或为 0）的不算 */
	private static boolean within(JsonObject f, double lat, double lng, double distance) {
		double flat = f.has("latitude") ? number(f.get("latitude").getAsString()) : 0;
		double flng = f.has("longitude") ? number(f.get("longitude").getAsString()) : 0;
		if (flat == 0 && flng == 0)
			return false;
		double dLat = Math.toRadians(flat - lat);
		double dLng = Math.toRadians(flng - lng);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
				* Math.cos(Math.toRadians(flat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a)) <= distance;
	}

	/** 树（每项 key 为 id，child 为下级）中 id 这一项及其下所有项的 id；没有这一项时为空 */
	private static Set<Integer> subtree(JsonArray tree, String key, int id) {
		Set<Integer> r = new HashSet<Integer>();
		for (JsonElement e : tree) {
			JsonObject o = e.getAsJsonObject();
			if (o.get(key).getAsInt() == id) {
				collect(o, key, r);
			} else if (o.has("child")) {
				r.addAll(subtree(o.getAsJsonArray("child"), key, id));
			}
		}
		return r;
	}

	private static void collect(JsonObject o, String key, Set<Integer> into) {
		into.add(o.get(key).getAsInt());
		if (o.has("child")) {
			for (JsonElement e : o.getAsJsonArray("child"))
				collect(e.getAsJsonObject(), key, into);
		}
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static double number(String s) {
		if (blank(s))
			return 0;
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
