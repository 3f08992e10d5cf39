package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 替身（后端 API 服务器的一部分）：消息中心 MessageExt。消息存在 State.messages 中，由订单、报价、提现、
 * 服务审核等事件经 {@link #add} 写入（种子里另有几条）。
 */
final class MessageActs {
	private MessageActs() {
	}

	/**
	 * 给 uid 写一条消息并返回它，调用者再按 function_name 加上点开要用的 order_id、message_id（报价、需求的 id）
	 * 或 state（pass / no_pass）。
	 *
	 * @param type         1 订单消息、2 财富消息、3 系统消息
	 * @param functionName order、withdraw、demand_receiving、demand、service_manage
	 */
	static JsonObject add(BackendServer srv, int uid, int type, String functionName, String title, String content) {
		JsonObject m = new JsonObject();
		m.addProperty("id", srv.state.nextId());
		m.addProperty("uid", uid);
		m.addProperty("type", type);
		m.addProperty("function_name", functionName);
		m.addProperty("title", title);
		m.addProperty("content", content);
		m.addProperty("ctime", System.currentTimeMillis() / 1000);
		m.addProperty("unread", true);
		srv.state.messages.add(m);
		return m;
	}

	/**
	 * #59 get_message_list：调用者 type 类的消息，新的在前；max_id 为 0 取第一页，否则取 id 小于它的；
	 * 每页 count 条，每条的 max_id 是它的 id。没有（更多）消息时 status 0（status 1 配空 data 会让界面崩溃）。
	 * 调用者这一类的消息都算已读。
	 */
	static JsonElement getMessageList(BackendServer srv, Map<String, String> p, int uid) {
		int type = num(p, "type", 0);
		int maxId = num(p, "max_id", 0);
		int count = num(p, "count", 20);
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonElement e : srv.state.messages) {
			JsonObject m = e.getAsJsonObject();
			if (m.get("uid").getAsInt() != uid || m.get("type").getAsInt() != type)
				continue;
			m.remove("unread");
			if (maxId == 0 || m.get("id").getAsInt() < maxId)
				mine.add(m);
		}
		if (mine.isEmpty())
			return BackendServer.fail(maxId == 0 ? "暂无消息" : "没有更多消息了");
		mine.sort((a, b) -> Integer.compare(b.get("id").getAsInt(), a.get("id").getAsInt()));
		JsonArray data = new JsonArray();
		for (JsonObject m : mine.subList(0, Math.min(count, mine.size()))) {
			JsonObject item = m.deepCopy();
			item.addProperty("max_id", m.get("id").getAsInt());
			data.add(item);
		}
		JsonObject r = new JsonObject();
		r.addProperty("status", 1);
		r.addProperty("msg", "");
		r.addProperty("message", "");
		r.add("data", data);
		return r;
	}

	/**
	 * 替身自起名的 get_unread_count：调用者未读的订单、财富、系统消息数（sys_notify_order、sys_notify_finance、
	 * sys_notify_msy），上次看自己的资料（User/show）以来的新粉丝数 follower；评论、赞、@我没有列表，为 0。
	 * 形状如 ModelNotification 所解析。
	 */
	static JsonElement getUnreadCount(BackendServer srv, int uid) {
		int[] byType = new int[4];
		for (JsonElement e : srv.state.messages) {
			JsonObject m = e.getAsJsonObject();
			if (m.get("uid").getAsInt() == uid && m.has("unread"))
				byType[m.get("type").getAsInt()]++;
		}
		int follower = 0;
		for (JsonElement e : srv.state.follows) {
			JsonObject f = e.getAsJsonObject();
			if (f.get("fid").getAsInt() == uid && f.has("unseen"))
				follower++;
		}
		JsonObject r = new JsonObject();
		r.addProperty("sys_notify_order", byType[1]);
		r.addProperty("sys_notify_finance", byType[2]);
		r.addProperty("sys_notify_msy", byType[3]);
		r.addProperty("follower", follower);
		r.addProperty("comment", 0);
		r.addProperty("digg", 0);
		r.addProperty("atme", 0);
		return r;
	}

	private static int num(Map<String, String> p, String key, int def) {
		String s = p.get(key);
		return s == null || s.isEmpty() ? def : (int) Double.parseDouble(s);
	}
}
