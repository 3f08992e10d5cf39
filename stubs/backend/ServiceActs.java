package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 后端替身中服务详情与“我的服务”的接口：服务详情、发布者详情、评价列表、赞与赞过的人、收藏、
 * 我的服务列表、上架与下架。回复都由 {@link State} 中存着的服务、赞、收藏、评价算出，
 * is_digg / is_favorite 按调用者算。
 */
final class ServiceActs {
	private ServiceActs() {
	}

	// ---- 服务详情 ----

	/** WeiboExt/weibo_detail（feed_id）：一个服务，形状如 ModelWeibo 所解析；不在架上的只有发布者看得到 */
	static JsonElement weiboDetail(BackendServer srv, Map<String, String> p, int uid) {
		JsonObject f = visibleService(srv, p, uid);
		if (f == null)
			return BackendServer.fail("该服务不存在或已下架");
		return serviceJson(srv, f, uid);
	}

	/** UserExt/user_detail（uid）：发布者的名字、头像、简介 → UserDetailEntity */
	static JsonElement userDetail(BackendServer srv, Map<String, String> p, int uid) {
		JsonObject u = srv.state.users.get(intParam(p, "uid", 0));
		if (u == null)
			return BackendServer.fail("用户不存在");
		JsonObject r = ok("");
		r.addProperty("uid", u.get("uid").getAsInt());
		r.addProperty("uname", u.get("uname").getAsString());
		r.addProperty("avatar", srv.url(u.get("avatar").getAsString()));
		r.addProperty("intro", u.has("intro") ? u.get("intro").getAsString() : "");
		return r;
	}

	/**
	 * WeiboExt/service_comment_list（feed_id，level，count，page 或 max_id）：评价，新的在前。
	 * 列表的 level：不传或 0 全部，1 好评，2 中评，3 差评（存的是 1 / 0 / -1）。没有时 status 0。
	 */
	static JsonElement serviceCommentList(BackendServer srv, Map<String, String> p, int uid) {
		JsonObject f = visibleService(srv, p, uid);
		if (f == null)
			return BackendServer.fail("该服务不存在或已下架");
		int feedId = f.get("feed_id").getAsInt();
		int level = intParam(p, "level", 0);
		int count = intParam(p, "count", 20);
		int maxId = intParam(p, "max_id", 0);
		int skip = (Math.max(intParam(p, "page", 1), 1) - 1) * count;
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject c : comments(srv, feedId)) {
			if (level >= 1 && level <= 3 && c.get("level").getAsInt() != 2 - level)
				continue;
			if (maxId > 0 && c.get("comment_id").getAsInt() >= maxId)
				continue;
			rows.add(c);
		}
		JsonArray data = new JsonArray();
		for (int i = skip; i < rows.size() && data.size() < count; i++) {
			JsonObject c = rows.get(i);
			JsonObject r = new JsonObject();
			r.addProperty("comment_id", c.get("comment_id").getAsString());
			r.addProperty("feed_id", feedId);
			if (c.has("order_id"))
				r.addProperty("order_id", c.get("order_id").getAsInt());
			r.addProperty("uid", c.get("uid").getAsInt());
			JsonObject u = srv.state.users.get(c.get("uid").getAsInt());
			r.addProperty("uname", u == null ? "" : u.get("uname").getAsString());
			r.addProperty("avatar", u == null ? "" : srv.url(u.get("avatar").getAsString()));
			r.addProperty("content", c.get("content").getAsString());
			r.addProperty("level", c.get("level").getAsString());
			for (String k : new String[] { "service_quality", "service_attitude", "describe_coincidence_degree" })
				if (c.has(k))
					r.addProperty(k, c.get(k).getAsInt());
			r.addProperty("ctime", c.get("ctime").getAsString());
			data.add(r);
		}
		if (data.size() == 0)
			return BackendServer.fail("暂无评价");
		JsonObject r = ok("");
		r.add("data", data);
		return r;
	}

	// ---- 赞 ----

	/** Weibo/digg_weibo（feed_id）：赞一次；已赞过时 status 0 */
	static JsonElement diggWeibo(BackendServer srv, Map<String, String> p, int uid) {
		JsonObject f = visibleService(srv, p, uid);
		if (f == null)
			return BackendServer.fail("该服务不存在或已下架");
		int feedId = f.get("feed_id").getAsInt();
		if (find(srv.state.diggs, feedId, uid) >= 0)
			return BackendServer.fail("您已经赞过了");
		JsonObject d = new JsonObject();
		d.addProperty("id", srv.state.nextId());
		d.addProperty("feed_id", feedId);
		d.addProperty("uid", uid);
		d.addProperty("ctime", now());
		srv.state.diggs.add(d);
		return ok("赞成功");
	}

	/** Weibo/undigg_weibo（feed_id）：取消自己的赞；没赞过时 status 0 */
	static JsonElement undiggWeibo(BackendServer srv, Map<String, String> p, int uid) {
		int i = find(srv.state.diggs, intParam(p, "feed_id", 0), uid);
		if (i < 0)
			return BackendServer.fail("您还没有赞过");
		srv.state.diggs.remove(i);
		return ok("已取消赞");
	}

	/** Weibo/weibo_diggs（feed_id，count，max_id）：赞过的人，新的在前；id 为这条赞的 id（翻页游标）。裸数组 */
	static JsonElement weiboDiggs(BackendServer srv, Map<String, String> p, int uid) {
		int feedId = intParam(p, "feed_id", 0);
		int count = intParam(p, "count", 20);
		int maxId = intParam(p, "max_id", 0);
		JsonArray r = new JsonArray();
		JsonArray diggs = srv.state.diggs;
		for (int i = diggs.size() - 1; i >= 0 && r.size() < count; i--) {
			JsonObject d = diggs.get(i).getAsJsonObject();
			if (d.get("feed_id").getAsInt() != feedId || maxId > 0 && d.get("id").getAsInt() >= maxId)
				continue;
			JsonObject u = srv.state.users.get(d.get("uid").getAsInt());
			if (u == null)
				continue;
			JsonObject row = new JsonObject();
			row.addProperty("id", d.get("id").getAsString());
			row.addProperty("uid", u.get("uid").getAsString());
			row.addProperty("uname", u.get("uname").getAsString());
			row.addProperty("avatar", srv.url(u.get("avatar").getAsString()));
			row.addProperty("intro", u.has("intro") ? u.get("intro").getAsString() : "");
			JsonObject follow = new JsonObject();
			follow.addProperty("following", isFollowing(srv, uid, u.get("uid").getAsInt()) ? 1 : 0);
			row.add("follow_status", follow);
			r.add(row);
		}
		return r;
	}

	/** 调用者是否关注了 fid */
	static boolean isFollowing(BackendServer srv, int uid, int fid) {
		for (JsonElement e : srv.state.follows) {
			JsonObject f = e.getAsJsonObject();
			if (f.get("uid").getAsInt() == uid && f.get("fid").getAsInt() == fid)
				return true;
		}
		return false;
	}

	// ---- 收藏 ----

	/** Weibo/favorite_weibo（feed_id）：收藏；已收藏时 status 0 */
	static JsonElement favoriteWeibo(BackendServer srv, Map<String, String> p, int uid) {
		JsonObject f = visibleService(srv, p, uid);
		if (f == null)
			return BackendServer.fail("该服务不存在或已下架");
		int feedId = f.get("feed_id").getAsInt();
		if (find(srv.state.favorites, feedId, uid) >= 0)
			return BackendServer.fail("您已经收藏过了");
		JsonObject fav = new JsonObject();
		fav.addProperty("feed_id", feedId);
		fav.addProperty("uid", uid);
		fav.addProperty("ctime", now());
		srv.state.favorites.add(fav);
		return ok("收藏成功");
	}

	/** WeiboExt/unfavorite_weibo（feed_id）：取消收藏；没收藏时 status 0 */
	static JsonElement unfavoriteWeibo(BackendServer srv, Map<String, String> p, int uid) {
		int i = find(srv.state.favorites, intParam(p, "feed_id", 0), uid);
		if (i < 0)
			return BackendServer.fail("您还没有收藏");
		srv.state.favorites.remove(i);
		return ok("已取消收藏");
	}

	// ---- 我的服务 ----

	/** WeiboExt/my_service_timeline（is_del，max_id，count）：调用者自己的、该状态的服务，feed_id 从大到小。裸数组 */
	static JsonElement myServiceTimeline(BackendServer srv, Map<String, String> p, int uid) {
		String isDel = String.valueOf(intParam(p, "is_del", 0));
		int maxId = intParam(p, "max_id", 0);
		int count = intParam(p, "count", 20);
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject f : srv.state.services.values()) {
			if (f.get("uid").getAsInt() == uid && isDel.equals(f.get("is_del").getAsString())
					&& (maxId <= 0 || f.get("feed_id").getAsInt() < maxId))
				mine.add(f);
		}
		Collections.sort(mine, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return b.get("feed_id").getAsInt() - a.get("feed_id").getAsInt();
			}
		});
		JsonArray r = new JsonArray();
		for (int i = 0; i < mine.size() && i < count; i++)
			r.add(serviceJson(srv, mine.get(i), uid));
		return r;
	}

	/** WeiboExt/service_unpublish（feed_id）：发布者把上架（0）的服务下架（1） */
	static JsonElement serviceUnpublish(BackendServer srv, Map<String, String> p, int uid) {
		return changeShelf(srv, p, uid, "0", 1, "下架成功");
	}

	/**
	 * WeiboExt/service_republish（feed_id）：发布者把下架（1）的服务重新上架，先进审核中（2）——
	 * 我的服务在上架成功后等进入“审核中”页时才刷新（ActivityMyServer.update），与修改后一样
	 */
	static JsonElement serviceRepublish(BackendServer srv, Map<String, String> p, int uid) {
		return changeShelf(srv, p, uid, "1", 2, "已提交上架，等待审核");
	}

	/**
	 * 管理员的审核（应用里没有审核的接口，替身扮演服务器与管理员）：审核中（2）的服务通过 → 上架（0），
	 * 不通过 → 未通过（-2，我的服务的“未通过”页，修改后再审）；给发布者写一条系统消息 service_manage，
	 * state pass / no_pass。服务不在审核中时 false
	 */
	static boolean review(BackendServer srv, int feedId, boolean pass) {
		JsonObject f = srv.state.services.get(feedId);
		if (f == null || !"2".equals(f.get("is_del").getAsString()))
			return false;
		f.addProperty("is_del", pass ? 0 : -2);
		JsonObject m = MessageActs.add(srv, f.get("uid").getAsInt(), 3, "service_manage", pass ? "服务审核通过" : "服务审核未通过",
				"您发布的服务「" + f.get("content").getAsString() + "」" + (pass ? "已通过审核" : "未通过审核"));
		m.addProperty("message_id", feedId);
		m.addProperty("state", pass ? "pass" : "no_pass");
		return true;
	}

	private static JsonElement changeShelf(BackendServer srv, Map<String, String> p, int uid, String from, int to,
			String done) {
		JsonObject f = srv.state.services.get(intParam(p, "feed_id", 0));
		if (f == null || f.get("uid").getAsInt() != uid)
			return BackendServer.fail("该服务不存在");
		if (!from.equals(f.get("is_del").getAsString()))
			return BackendServer.fail("0".equals(from) ? "该服务不在上架状态" : "该服务不在下架状态");
		f.addProperty("is_del", to);
		return ok(done);
	}

	// ---- 服务的 JSON ----

	/**
	 * 存着的服务变成回复里的形状（weibo_detail、my_service_timeline 共用）：
	 * feed_id、uid、content、type、ctime、is_del、address、latitude、longitude、is_digg、digg_count、
	 * is_favorite（调用者是否收藏，"0"/"1"）、favorite_count、user_info{uid,uname,intro,avatar{…},user_level}、
	 * attach_info[{attach_id,attach_name,attach_small,attach_middle,attach_origin,attach_origin_width,
	 * attach_origin_height,remark}]、service{money（默认价格，分）、unit、appraise_count、description、play_introduce、
	 * warm_prompt、unsubscribe_terms、price_type、address_type、detail_address、area_id、service_type、
	 * label[{id,title}]、title_pic{…}、prices[…]}
	 */
	static JsonObject serviceJson(BackendServer srv, JsonObject f, int uid) {
		int feedId = f.get("feed_id").getAsInt();
		JsonObject r = new JsonObject();
		r.addProperty("feed_id", feedId);
		r.addProperty("uid", f.get("uid").getAsInt());
		r.addProperty("content", f.get("content").getAsString());
		r.addProperty("type", str(f, "type"));
		r.addProperty("ctime", str(f, "ctime"));
		r.addProperty("is_del", f.get("is_del").getAsString());
		r.addProperty("address", str(f, "address"));
		r.addProperty("latitude", f.has("latitude") ? f.get("latitude").getAsString() : "0.0");
		r.addProperty("longitude", f.has("longitude") ? f.get("longitude").getAsString() : "0.0");
		r.addProperty("is_digg", find(srv.state.diggs, feedId, uid) >= 0 ? 1 : 0);
		r.addProperty("digg_count", String.valueOf(countOf(srv.state.diggs, feedId)));
		r.addProperty("is_favorite", find(srv.state.favorites, feedId, uid) >= 0 ? "1" : "0");
		r.addProperty("favorite_count", countOf(srv.state.favorites, feedId));
		JsonObject owner = srv.state.users.get(f.get("uid").getAsInt());
		if (owner != null)
			r.add("user_info", publicUser(srv, owner));
		JsonArray attachInfo = new JsonArray();
		if (f.has("attach")) {
			for (JsonElement e : f.getAsJsonArray("attach")) {
				JsonObject a = attachJson(srv, e.getAsJsonObject().get("attach_id").getAsInt());
				if (a == null)
					continue;
				a.addProperty("remark", str(e.getAsJsonObject(), "remark"));
				attachInfo.add(a);
			}
		}
		r.add("attach_info", attachInfo);

		JsonObject s = new JsonObject();
		JsonArray prices = new JsonArray();
		JsonObject def = null;
		if (f.has("prices")) {
			for (JsonElement e : f.getAsJsonArray("prices")) {
				JsonObject pr = e.getAsJsonObject().deepCopy();
				pr.addProperty("feed_id", feedId);
				prices.add(pr);
				// 默认价格：第一个 is_default 为 "1" 的，没有时第一个
				if (def == null || "1".equals(str(pr, "is_default")) && !"1".equals(str(def, "is_default")))
					def = pr;
			}
		}
		s.addProperty("money", def == null ? 0 : def.get("price").getAsInt());
		s.addProperty("unit", def == null ? "" : str(def, "unit"));
		s.addProperty("appraise_count", String.valueOf(comments(srv, feedId).size()));
		s.addProperty("description", str(f, "description"));
		s.addProperty("play_introduce", str(f, "description"));
		s.addProperty("warm_prompt", str(f, "warm_prompt"));
		s.addProperty("unsubscribe_terms", str(f, "unsubscribe_terms"));
		s.addProperty("price_type", f.has("price_type") ? f.get("price_type").getAsInt() : 0);
		s.addProperty("address_type", f.has("address_type") ? f.get("address_type").getAsInt() : 1);
		s.addProperty("detail_address", str(f, "detail_address"));
		s.addProperty("area_id", str(f, "area_id"));
		s.addProperty("service_type", f.has("service_type") ? f.get("service_type").getAsInt() : 1);
		JsonArray label = new JsonArray();
		if (f.has("label")) {
			for (JsonElement e : f.getAsJsonArray("label")) {
				String title = tagTitle(srv.state.serviceTags, e.getAsInt());
				if (title == null)
					continue;
				JsonObject l = new JsonObject();
				l.addProperty("id", e.getAsString());
				l.addProperty("title", title);
				label.add(l);
			}
		}
		s.add("label", label);
		if (f.has("title_pic")) {
			JsonObject cover = attachJson(srv, f.get("title_pic").getAsInt());
			if (cover != null)
				s.add("title_pic", cover);
		}
		s.add("prices", prices);
		r.add("service", s);
		return r;
	}

	/** 给别人看的用户信息：不含 token、手机号与余额 */
	static JsonObject publicUser(BackendServer srv, JsonObject u) {
		JsonObject full = srv.userJson(u);
		JsonObject r = new JsonObject();
		r.addProperty("uid", u.get("uid").getAsString());
		r.addProperty("uname", u.get("uname").getAsString());
		r.addProperty("intro", str(u, "intro"));
		r.add("avatar", full.get("avatar"));
		if (u.has("user_level"))
			r.add("user_level", u.get("user_level").deepCopy());
		return r;
	}

	/** 一张图片的各尺寸地址（都是本服务器上的同一张图），没有时为 null */
	private static JsonObject attachJson(BackendServer srv, int attachId) {
		JsonObject a = srv.state.attachments.get(attachId);
		if (a == null)
			return null;
		String path = a.get("path").getAsString();
		String url = srv.url(path);
		JsonObject r = new JsonObject();
		r.addProperty("attach_id", String.valueOf(attachId));
		r.addProperty("attach_name", path.substring(path.lastIndexOf('/') + 1));
		r.addProperty("attach_small", url);
		r.addProperty("attach_middle", url);
		r.addProperty("attach_origin", url);
		// 上传的图记着自己的宽高；/static/ 下的图都是 320×320
		r.addProperty("attach_origin_width", a.has("width") ? a.get("width").getAsString() : "320");
		r.addProperty("attach_origin_height", a.has("height") ? a.get("height").getAsString() : "320");
		return r;
	}

	// ---- 辅助 ----

	/** 参数 feed_id 所指、调用者看得到的服务：上架的谁都看得到，其余（临时的除外）只有发布者看得到 */
	private static JsonObject visibleService(BackendServer srv, Map<String, String> p, int uid) {
		JsonObject f = srv.state.services.get(intParam(p, "feed_id", 0));
		if (f == null)
			return null;
		String isDel = f.get("is_del").getAsString();
		if ("0".equals(isDel) || f.get("uid").getAsInt() == uid && !"temp".equals(isDel))
			return f;
		return null;
	}

	/** 一个服务的评价，comment_id 从大到小 */
	private static List<JsonObject> comments(BackendServer srv, int feedId) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonElement e : srv.state.comments) {
			if (e.getAsJsonObject().get("feed_id").getAsInt() == feedId)
				r.add(e.getAsJsonObject());
		}
		Collections.sort(r, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return b.get("comment_id").getAsInt() - a.get("comment_id").getAsInt();
			}
		});
		return r;
	}

	/** (feed_id, uid) 记录在数组中的下标，没有时 -1 */
	private static int find(JsonArray records, int feedId, int uid) {
		for (int i = 0; i < records.size(); i++) {
			JsonObject o = records.get(i).getAsJsonObject();
			if (o.get("feed_id").getAsInt() == feedId && o.get("uid").getAsInt() == uid)
				return i;
		}
		return -1;
	}

	private static int countOf(JsonArray records, int feedId) {
		int n = 0;
		for (JsonElement e : records) {
			if (e.getAsJsonObject().get("feed_id").getAsInt() == feedId)
				n++;
		}
		return n;
	}

	private static String tagTitle(JsonArray tags, int id) {
		for (JsonElement e : tags) {
			JsonObject t = e.getAsJsonObject();
			if (t.get("id").getAsInt() == id)
				return t.get("title").getAsString();
			if (t.has("child")) {
				String title = tagTitle(t.getAsJsonArray("child"), id);
				if (title != null)
					return title;
			}
		}
		return null;
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	/** 数字参数，宽松地读（"101"、"101.0"）；没有、为空或读不出时取 def */
	static int intParam(Map<String, String> p, String key, int def) {
		String v = p.get(key);
		if (v == null || v.trim().isEmpty())
			return def;
		try {
			return (int) Math.round(Double.parseDouble(v.trim()));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static JsonObject ok(String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("status", 1);
		r.addProperty("msg", msg);
		r.addProperty("message", msg);
		return r;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
