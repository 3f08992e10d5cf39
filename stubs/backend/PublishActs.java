package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 后端替身中发布与修改服务的接口：临时服务的建立与清除、图片上传、发布、修改、删除服务的一张图片。
 * 发布把调用者的临时服务（feed_id 为 0 时新建一个）变成正式服务，存下发来的每个字段（形状见 State.services）；
 * 新发布的直接上架（is_del 0，回复 state 0），修改过的回到审核中（is_del 2，回复 state 2）。
 */
final class PublishActs {
	private PublishActs() {
	}

	/** WeiboExt/service_temp_create：为调用者建一个临时服务（is_del "temp"，哪个列表都不出现），回复它的 feed_id */
	static JsonElement serviceTempCreate(BackendServer srv, int uid) {
		int feedId = srv.state.nextId();
		JsonObject f = new JsonObject();
		f.addProperty("feed_id", feedId);
		f.addProperty("uid", uid);
		f.addProperty("content", "");
		f.addProperty("type", "postimage");
		f.addProperty("ctime", now());
		f.addProperty("is_del", "temp");
		srv.state.services.put(feedId, f);
		JsonObject r = ServiceActs.ok("");
		r.addProperty("feed_id", feedId);
		return r;
	}

	/** WeiboExt/service_temp_clear（feed_id）：删去调用者仍是临时的那个服务 */
	static JsonElement serviceTempClear(BackendServer srv, Map<String, String> p, int uid) {
		int feedId = ServiceActs.intParam(p, "feed_id", 0);
		if (tempOf(srv, feedId, uid) == null)
			return BackendServer.fail("该临时服务不存在");
		srv.state.services.remove(feedId);
		return ServiceActs.ok("");
	}

	/**
	 * WeiboExt/upload_image（multipart 的 file[0]、file[1]……）：每个文件按顺序存为调用者的附件，
	 * 回复 attach_id 数组；没有文件时 status 1、空数组
	 */
	static JsonElement uploadImage(BackendServer srv, int uid) {
		JsonArray ids = new JsonArray();
		for (Map.Entry<String, BackendServer.Upload> e : srv.files.entrySet()) {
			if (!e.getKey().startsWith("file"))
				continue;
			JsonObject a = srv.saveAttachment(e.getValue(), uid);
			try {
				BufferedImage img = ImageIO.read(new ByteArrayInputStream(e.getValue().data));
				if (img != null) {
					a.addProperty("width", img.getWidth());
					a.addProperty("height", img.getHeight());
				}
			} catch (IOException ignored) {
				// 读不出尺寸的文件照样存着
			}
			ids.add(a.get("attach_id").getAsInt());
		}
		JsonObject r = ServiceActs.ok("上传成功");
		r.add("attach_id", ids);
		return r;
	}

	/**
	 * WeiboExt/service_publish_new：把调用者的临时服务 feed_id（为 0 时新建）发布为正式服务并上架。
	 * 只有认证通过的创客（user_verified_status 1）能发布
	 */
	static JsonElement servicePublishNew(BackendServer srv, Map<String, String> p, int uid) {
		JsonObject u = srv.state.users.get(uid);
		if (!u.has("user_verified_status") || u.get("user_verified_status").getAsInt() != 1)
			return BackendServer.fail("您还未通过创客认证，不能发布服务");
		int feedId = ServiceActs.intParam(p, "feed_id", 0);
		JsonObject f;
		if (feedId > 0) {
			f = tempOf(srv, feedId, uid);
			if (f == null)
				return BackendServer.fail("该服务不存在");
		} else {
			feedId = srv.state.nextId();
			f = new JsonObject();
			f.addProperty("feed_id", feedId);
			f.addProperty("uid", uid);
			f.addProperty("type", "postimage");
			srv.state.services.put(feedId, f);
		}
		String error = store(srv, f, p, uid);
		if (error != null)
			return BackendServer.fail(error);
		f.addProperty("ctime", now());
		f.addProperty("is_del", 0);
		JsonObject r = ServiceActs.ok("发布成功");
		r.addProperty("state", 0);
		return r;
	}

	/** WeiboExt/service_modify_new：用发来的字段覆盖调用者的服务 feed_id，之后回到审核中 */
	static JsonElement serviceModifyNew(BackendServer srv, Map<String, String> p, int uid) {
		JsonObject f = ownService(srv, ServiceActs.intParam(p, "feed_id", 0), uid);
		if (f == null)
			return BackendServer.fail("该服务不存在");
		String error = store(srv, f, p, uid);
		if (error != null)
			return BackendServer.fail(error);
		f.addProperty("is_del", 2);
		JsonObject r = ServiceActs.ok("修改成功");
		r.addProperty("state", 2);
		return r;
	}

	/** WeiboExt/service_pic_del（feed_id，attach_id）：从调用者的服务上取下一张图片 */
	static JsonElement servicePicDel(BackendServer srv, Map<String, String> p, int uid) {
		JsonObject f = ownService(srv, ServiceActs.intParam(p, "feed_id", 0), uid);
		if (f == null)
			return BackendServer.fail("该服务不存在");
		int attachId = ServiceActs.intParam(p, "attach_id", 0);
		if (f.has("attach")) {
			for (Iterator<JsonElement> it = f.getAsJsonArray("attach").iterator(); it.hasNext();) {
				if (it.next().getAsJsonObject().get("attach_id").getAsInt() == attachId) {
					it.remove();
					return ServiceActs.ok("删除成功");
				}
			}
		}
		return BackendServer.fail("该服务没有这张图片");
	}

	// ---- 辅助 ----

	/**
	 * 把发布或修改发来的字段存进服务 f：标题、详情、温馨提示、退订条款、标签（"11,21" → [11,21]）、from、
	 * 经纬度、地址、详细地址、地址类型、地区、担保、价格类型、服务类型、价格（价格记为整数分，没有 price_id 的给一个）、
	 * 图片与描述（file_remarks 中调用者的附件，按顺序）、封面图
	 *
	 * @return 出错时的提示，没错为 null
	 */
	private static String store(BackendServer srv, JsonObject f, Map<String, String> p, int uid) {
		int titlePic = ServiceActs.intParam(p, "title_pic", 0);
		if (!isOwnAttachment(srv, titlePic, uid))
			return "封面图不存在，请重新上传";
		JsonArray prices = new JsonArray();
		JsonArray attach = new JsonArray();
		try {
			for (JsonElement e : JsonParser.parseString(str(p, "prices", "[]")).getAsJsonArray()) {
				JsonObject in = e.getAsJsonObject();
				JsonObject pr = new JsonObject();
				String priceId = str(in, "price_id");
				pr.addProperty("price_id", priceId.isEmpty() ? srv.state.nextId() : (int) Double.parseDouble(priceId));
				pr.addProperty("title", str(in, "title"));
				pr.addProperty("price", Math.round(Double.parseDouble(str(in, "price"))));
				pr.addProperty("unit", str(in, "unit"));
				pr.addProperty("type", str(in, "type"));
				pr.addProperty("is_default", str(in, "is_default"));
				prices.add(pr);
			}
			for (JsonElement e : JsonParser.parseString(str(p, "file_remarks", "[]")).getAsJsonArray()) {
				JsonObject in = e.getAsJsonObject();
				int attachId = in.has("attach_id") ? in.get("attach_id").getAsInt() : 0;
				// 没传上去的图（attach_id -1）不算
				if (!isOwnAttachment(srv, attachId, uid))
					continue;
				JsonObject a = new JsonObject();
				a.addProperty("attach_id", attachId);
				a.addProperty("remark", str(in, "remark"));
				attach.add(a);
			}
		} catch (RuntimeException e) {
			return "价格或图片的格式不对";
		}
		JsonArray label = new JsonArray();
		for (String id : str(p, "label", "").split(",")) {
			if (id.trim().matches("\\d+"))
				label.add(Integer.parseInt(id.trim()));
		}
		f.addProperty("content", str(p, "content", ""));
		f.addProperty("description", str(p, "description", ""));
		f.addProperty("warm_prompt", str(p, "warm_prompt", ""));
		f.addProperty("unsubscribe_terms", str(p, "unsubscribe_terms", ""));
		f.add("label", label);
		f.addProperty("from", ServiceActs.intParam(p, "from", 2));
		f.addProperty("latitude", str(p, "latitude", "0.0"));
		f.addProperty("longitude", str(p, "longitude", "0.0"));
		f.addProperty("address", str(p, "address", ""));
		f.addProperty("detail_address", str(p, "detail_address", ""));
		f.addProperty("address_type", ServiceActs.intParam(p, "address_type", 1));
		f.addProperty("area_id", str(p, "area_id", ""));
		f.addProperty("is_pledge", str(p, "is_pledge", ""));
		f.addProperty("pledge_cash", str(p, "pledge_cash", ""));
		f.addProperty("price_type", ServiceActs.intParam(p, "price_type", 0));
		f.addProperty("service_type", ServiceActs.intParam(p, "service_type", 1));
		f.add("prices", prices);
		f.add("attach", attach);
		f.addProperty("title_pic", titlePic);
		return null;
	}

	/** 调用者仍是临时的服务 feed_id，没有时为 null */
	private static JsonObject tempOf(BackendServer srv, int feedId, int uid) {
		JsonObject f = srv.state.services.get(feedId);
		if (f == null || f.get("uid").getAsInt() != uid || !"temp".equals(f.get("is_del").getAsString()))
			return null;
		return f;
	}

	/** 调用者的（非临时的）服务 feed_id，没有时为 null */
	private static JsonObject ownService(BackendServer srv, int feedId, int uid) {
		JsonObject f = srv.state.services.get(feedId);
		if (f == null || f.get("uid").getAsInt() != uid || "temp".equals(f.get("is_del").getAsString()))
			return null;
		return f;
	}

	private static boolean isOwnAttachment(BackendServer srv, int attachId, int uid) {
		JsonObject a = srv.state.attachments.get(attachId);
		return a != null && a.get("uid").getAsInt() == uid;
	}

	private static String str(Map<String, String> p, String key, String def) {
		String v = p.get(key);
		return v == null ? def : v;
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
