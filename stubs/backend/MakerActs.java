package backend;

import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * 后端替身中的创客认证：每个用户一条认证记录（State.verifyInfo；没有记录，或 verified 0 待审核、
 * 1 已通过、-1 已驳回并带 reject_reason），认证可选的服务类型（State.serviceTags），认证资料图片的上传
 * （存为附件），提交与注销。用户的 user_verified_status 随记录变化（没有记录时没有这个字段）。
 * 审核是后台的事，不是应用的接口：{@link #review}。
 */
public final class MakerActs {
	private MakerActs() {
	}

	/** UserExt/get_verify_info：调用者的认证记录，附件带上地址；没有记录时回复 null */
	static JsonElement getVerifyInfo(BackendServer srv, int uid) {
		JsonObject v = srv.state.verifyInfo.get(uid);
		if (v == null)
			return JsonNull.INSTANCE;
		JsonObject r = v.deepCopy();
		JsonArray attachment = new JsonArray();
		for (JsonElement e : v.getAsJsonArray("attachment")) {
			JsonObject a = srv.state.attachments.get(e.getAsJsonObject().get("id").getAsInt());
			JsonObject item = new JsonObject();
			item.addProperty("id", a.get("attach_id").getAsInt());
			item.addProperty("url", srv.url(a.get("path").getAsString()));
			attachment.add(item);
		}
		r.add("attachment", attachment);
		return r;
	}

	/** UserExt/get_verify_category：认证可选的服务类型，分组的数组 {id, title, child[{id, title}]} */
	static JsonElement getVerifyCategory(BackendServer srv) {
		return srv.state.serviceTags.deepCopy();
	}

	/** UserExt/upload_verify_photo（multipart 的文件）：存为调用者的附件，回复 {status:1, list:[attach_id…]} */
	static JsonElement uploadVerifyPhoto(BackendServer srv, int uid) {
		if (srv.files.isEmpty())
			return BackendServer.fail("请选择图片");
		JsonArray list = new JsonArray();
		for (BackendServer.Upload f : srv.files.values())
			list.add(srv.saveAttachment(f, uid).get("attach_id").getAsInt());
		JsonObject r = ok("上传成功");
		r.add("list", list);
		return r;
	}

	/**
	 * UserExt/commit_verify：新建或替换调用者的认证记录，待审核（verified 0），用户的 user_verified_status 随之为 0。
	 * attach_ids 形如 "|12|15|"，只能是调用者上传的附件；user_verified_category_id 是逗号隔开的服务类型 id。
	 */
	static JsonElement commitVerify(BackendServer srv, Map<String, String> p, int uid) {
		String group = str(p, "usergroup_id");
		if (!group.equals("5") && !group.equals("6"))
			return BackendServer.fail("认证类型不正确");
		JsonArray attachment = new JsonArray();
		for (String id : str(p, "attach_ids").split("\\|")) {
			if (id.trim().isEmpty())
				continue;
			JsonObject a = id.trim().matches("\\d{1,9}") ? srv.state.attachments.get(Integer.parseInt(id.trim())) : null;
			if (a == null || a.get("uid").getAsInt() != uid)
				return BackendServer.fail("认证资料不存在，请重新上传");
			JsonObject item = new JsonObject();
			item.addProperty("id", a.get("attach_id").getAsInt());
			attachment.add(item);
		}
		JsonArray tags = new JsonArray();
		for (String id : str(p, "user_verified_category_id").split(",")) {
			JsonObject tag = findTag(srv.state.serviceTags, id.trim());
			if (tag != null)
				tags.add(tag);
		}
		JsonObject v = new JsonObject();
		v.addProperty("uid", uid);
		v.addProperty("verified", 0);
		v.addProperty("reject_reason", "");
		v.addProperty("verified_time", "");
		v.addProperty("usergroup_id", Integer.parseInt(group));
		v.addProperty("user_verified_category_id", str(p, "user_verified_category_id"));
		for (String k : new String[] { "realname", "idcard", "phone", "email", "address", "area_id", "info", "reason",
				"company" })
			v.addProperty(k, str(p, k));
		v.addProperty("area_name", areaName(srv.state.areas, str(p, "area_id")));
		v.add("tags", tags);
		v.add("attachment", attachment);
		srv.state.verifyInfo.put(uid, v);
		srv.state.users.get(uid).addProperty("user_verified_status", 0);
		return ok("提交成功，请等待审核");
	}

	/** UserExt/del_verify：注销调用者的认证，删去记录；用户不再有 user_verified_status */
	static JsonElement delVerify(BackendServer srv, int uid) {
		if (srv.state.verifyInfo.remove(uid) == null)
			return BackendServer.fail("您还没有提交认证");
		srv.state.users.get(uid).remove("user_verified_status");
		return ok("认证已注销");
	}

	/**
	 * 后台审核 uid 的认证记录：verified 1 通过，-1 驳回（reason 为驳回原因）；用户的 user_verified_status 随之改变
	 *
	 * @return uid 是否有认证记录
	 */
	public static boolean review(BackendServer srv, int uid, int verified, String reason) {
		synchronized (srv) {
			JsonObject v = srv.state.verifyInfo.get(uid);
			if (v == null)
				return false;
			v.addProperty("verified", verified);
			v.addProperty("reject_reason", verified == -1 ? reason : "");
			v.addProperty("verified_time", System.currentTimeMillis() / 1000);
			srv.state.users.get(uid).addProperty("user_verified_status", verified);
			return true;
		}
	}

	// ---- 辅助 ----

	private static JsonObject ok(String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("status", 1);
		r.addProperty("msg", msg);
		r.addProperty("message", msg);
		return r;
	}

	private static String str(Map<String, String> p, String k) {
		String s = p.get(k);
		return s == null ? "" : s.trim();
	}

	/** 服务类型中 id 的小类，作为认证记录的标签 {tag_id, tag_name} */
	private static JsonObject findTag(JsonArray groups, String id) {
		for (JsonElement g : groups) {
			for (JsonElement c : g.getAsJsonObject().getAsJsonArray("child")) {
				JsonObject child = c.getAsJsonObject();
				if (child.get("id").getAsString().equals(id)) {
					JsonObject tag = new JsonObject();
					tag.addProperty("tag_id", child.get("id").getAsInt());
					tag.addProperty("tag_name", child.get("title").getAsString());
					return tag;
				}
			}
		}
		return null;
	}

	/** 地区 id 在地区树中的路径，各级名称以空格隔开，如 "广东省 广州市"；找不到为 "" */
	private static String areaName(JsonArray areas, String id) {
		for (JsonElement e : areas) {
			JsonObject a = e.getAsJsonObject();
			if (a.get("uu_service_area_id").getAsString().equals(id))
				return a.get("title").getAsString();
			if (a.has("child")) {
				String below = areaName(a.getAsJsonArray("child"), id);
				if (!below.isEmpty())
					return a.get("title").getAsString() + " " + below;
			}
		}
		return "";
	}

}
