package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 后端替身中搜索与推荐专题的接口：按词搜服务、推荐的服务分类（搜索热词）、推荐专题的头图与分类。回复由
 * {@link State} 中存着的服务与推荐专题（种子 recommends）算出。
 */
final class SearchActs {
	private SearchActs() {
	}

	/**
	 * WeiboExt/service_timeline_filter_index（page、count、key）：上架（is_del 0）的服务中标题（content）或描述
	 * （description）含 key 的，feed_id 从大到小，第 page 页（从 1 起）的 count 条。{status, msg, message, data:[行同 service_timeline_filter]}
	 */
	static JsonElement serviceTimelineFilterIndex(BackendServer srv, Map<String, String> p, int uid) {
		String key = p.get("key") == null ? "" : p.get("key").trim();
		int page = Math.max(1, ServiceActs.intParam(p, "page", 1));
		int count = ServiceActs.intParam(p, "count", 20);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject f : srv.state.services.values()) {
			if (!"0".equals(f.get("is_del").getAsString()) || key.isEmpty())
				continue;
			String desc = f.has("description") ? f.get("description").getAsString() : "";
			if (f.get("content").getAsString().contains(key) || desc.contains(key))
				rows.add(f);
		}
		Collections.sort(rows, (a, b) -> b.get("feed_id").getAsInt() - a.get("feed_id").getAsInt());
		JsonArray data = new JsonArray();
		for (int i = (page - 1) * count; i < rows.size() && data.size() < count; i++)
			data.add(FeedActs.serviceRow(srv, rows.get(i), uid));
		JsonObject r = ServiceActs.ok(data.size() > 0 ? "搜索成功" : "没有找到相关服务");
		r.add("data", data);
		return r;
	}

	/**
	 * WeiboExt/getRecommendServiceCategory：推荐的服务分类，即各推荐专题的分类
	 * {status:1, msg, message, data:[{title, recommend_id, category_id}]}
	 */
	static JsonElement getRecommendServiceCategory(BackendServer srv) {
		JsonArray data = new JsonArray();
		for (JsonElement e : srv.state.recommends) {
			JsonObject t = e.getAsJsonObject();
			for (JsonElement c : t.getAsJsonArray("categories")) {
				JsonObject row = new JsonObject();
				row.addProperty("title", c.getAsJsonObject().get("title").getAsString());
				row.addProperty("recommend_id", t.get("recommend_id").getAsString());
				row.addProperty("category_id", c.getAsJsonObject().get("category_id").getAsString());
				data.add(row);
			}
		}
		JsonObject r = ServiceActs.ok("获取成功");
		r.add("data", data);
		return r;
	}

	/**
	 * WeiboExt/recommend_banner（recommend_id）：专题的 recommend_id、title、describe、
	 * attachment[{img_url, function_name, video_url}]；没有这个专题时为空 title 与空 attachment
	 */
	static JsonElement recommendBanner(BackendServer srv, Map<String, String> p) {
		JsonObject t = topic(srv, p);
		JsonObject r = new JsonObject();
		r.addProperty("recommend_id", t == null ? "" : t.get("recommend_id").getAsString());
		r.addProperty("title", t == null ? "" : t.get("title").getAsString());
		r.addProperty("describe", t == null ? "" : t.get("describe").getAsString());
		JsonArray att = new JsonArray();
		if (t != null) {
			for (JsonElement e : t.getAsJsonArray("attachment")) {
				JsonObject a = e.getAsJsonObject();
				JsonObject row = new JsonObject();
				row.addProperty("img_url", srv.url(a.get("img_url").getAsString()));
				row.addProperty("function_name", a.get("function_name").getAsString());
				String video = a.has("video_url") ? a.get("video_url").getAsString() : "";
				row.addProperty("video_url", video.isEmpty() ? "" : srv.url(video));
				att.add(row);
			}
		}
		r.add("attachment", att);
		return r;
	}

	/**
	 * WeiboExt/recommend_category_list（recommend_id）：专题的分类 {status, msg, message, data:[{category_id, title,
	 * list:[服务，形状如 service_timeline_filter 的行（FeedActs.serviceRow），只含上架的]}]}
	 */
	static JsonElement recommendCategoryList(BackendServer srv, Map<String, String> p, int uid) {
		JsonObject t = topic(srv, p);
		if (t == null)
			return BackendServer.fail("推荐不存在");
		JsonArray data = new JsonArray();
		for (JsonElement e : t.getAsJsonArray("categories")) {
			JsonObject c = e.getAsJsonObject();
			JsonObject row = new JsonObject();
			row.addProperty("category_id", c.get("category_id").getAsString());
			row.addProperty("title", c.get("title").getAsString());
			JsonArray list = new JsonArray();
			for (JsonElement id : c.getAsJsonArray("feed_ids")) {
				JsonObject f = srv.state.services.get(id.getAsInt());
				if (f != null && "0".equals(f.get("is_del").getAsString()))
					list.add(FeedActs.serviceRow(srv, f, uid));
			}
			row.add("list", list);
			data.add(row);
		}
		JsonObject r = ServiceActs.ok("获取成功");
		r.add("data", data);
		return r;
	}

	private static JsonObject topic(BackendServer srv, Map<String, String> p) {
		String id = p.get("recommend_id");
		for (JsonElement e : srv.state.recommends) {
			JsonObject t = e.getAsJsonObject();
			if (t.get("recommend_id").getAsString().equals(id))
				return t;
		}
		return null;
	}
}
