package chat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 替身：应用自带聊天客户端（com.quareto.tschat.chat.TSChatManager）的聊天服务器（真正的服务器无法获得）。
 * 本机回环上的 TCP 服务器，每行一个 UTF-8 JSON 包。用户与 token 取自后端替身的种子 /backend/seed.json；
 * 房间、成员、消息与每人每房间的未读数都在内存中。
 * <p>
 * 请求都带 type 与 packid，回复带回 packid、status（1 成功；0 失败并有 msg），需要时带 unread（该用户的未读总数）：
 * <ul>
 * <li>login：uid、oauth_token、oauth_token_secret → uid、uname、unread；之后的请求都以此用户发出</li>
 * <li>create_single_room：to_uid → room（已有两人的房间则取回它）</li>
 * <li>room_messages：room_id → list（全部消息），该房间的未读清零 → unread</li>
 * <li>send：room_id、msg_type、content、ext（可无）→ message；房间其他成员未读加一，在线的收到
 * {type:"push", room, message, unread}</li>
 * <li>read：room_id → 该房间的未读清零 → unread</li>
 * <li>room_list → result.list：该用户的房间（删去的除外），最后一条消息最新的在前</li>
 * <li>delete_room：room_id → 从该用户的房间列表删去，该房间的未读清零 → unread；有人再发消息时房间又列出</li>
 * </ul>
 * room 是从该用户看的房间：room_id、is_group（1 两人会话，ConvertUtils 与 ListChat 这样读）、
 * member_list（uid、uname、message_new）、self_index（该用户在 member_list 中的位置）、last_message。
 * message：message_id、room_id、type、content、from_uid、from_uname、mtime、ext。
 */
public class ChatServer {
	private final ServerSocket server;
	/** uid → 种子用户 */
	private final Map<Integer, JsonObject> users = new LinkedHashMap<Integer, JsonObject>();
	private final Map<Integer, Room> rooms = new LinkedHashMap<Integer, Room>();
	private final List<Session> sessions = new ArrayList<Session>();
	private int nextRoomId = 1;
	private int nextMessageId = 1;

	private static class Room {
		int id;
		List<Integer> members = new ArrayList<Integer>();
		List<JsonObject> messages = new ArrayList<JsonObject>();
		/** uid → 未读数 */
		Map<Integer, Integer> unread = new LinkedHashMap<Integer, Integer>();
		/** 从自己的房间列表删去了它的成员 */
		Set<Integer> deleted = new HashSet<Integer>();
	}

	/** @param port 端口，0 为任一空闲端口 */
	public ChatServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		try (Reader r = new InputStreamReader(ChatServer.class.getResourceAsStream("/backend/seed.json"),
				StandardCharsets.UTF_8)) {
			JsonObject seed = JsonParser.parseReader(r).getAsJsonObject();
			for (String list : new String[] { "users", "other_users", "feed_users", "unverified_users" }) {
				for (JsonElement e : seed.getAsJsonArray(list)) {
					JsonObject u = e.getAsJsonObject();
					users.put(u.get("uid").getAsInt(), u);
				}
			}
		}
	}

	public void start() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						Session s = new Session(server.accept());
						synchronized (ChatServer.this) {
							sessions.add(s);
						}
						Thread st = new Thread(s, "chat-session");
						st.setDaemon(true);
						st.start();
					}
				} catch (IOException e) {
					// 已停止
				}
			}
		}, "chat-accept");
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		synchronized (this) {
			for (Session s : sessions) {
				s.close();
			}
		}
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** uid 在各房间的未读总数 */
	public synchronized int getUnread(int uid) {
		int n = 0;
		for (Room room : rooms.values()) {
			Integer u = room.unread.get(uid);
			n += u == null ? 0 : u;
		}
		return n;
	}

	/** 一个客户端连接 */
	private class Session implements Runnable {
		private final Socket socket;
		private final Writer out;
		/** 登录后的用户，0 为未登录 */
		int uid;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
		}

		@Override
		public void run() {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
					StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null;) {
					JsonObject p = JsonParser.parseString(line).getAsJsonObject();
					JsonObject reply;
					synchronized (ChatServer.this) {
						reply = handle(this, p);
					}
					reply.add("type", p.get("type"));
					reply.add("packid", p.get("packid"));
					write(reply);
				}
			} catch (Exception e) {
				// 连接断开
			}
			synchronized (ChatServer.this) {
				sessions.remove(this);
			}
			close();
		}

		synchronized void write(JsonObject o) {
			try {
				out.write(o.toString() + "\n");
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// 已关闭
			}
		}
	}

	private JsonObject handle(Session s, JsonObject p) {
		String type = str(p, "type");
		if ("login".equals(type)) {
			JsonObject u = users.get(num(p, "uid"));
			if (u == null || !u.get("oauth_token").getAsString().equals(str(p, "oauth_token"))
					|| !u.get("oauth_token_secret").getAsString().equals(str(p, "oauth_token_secret")))
				return fail("登录失败");
			s.uid = num(p, "uid");
			JsonObject r = ok();
			r.addProperty("uid", s.uid);
			r.addProperty("uname", u.get("uname").getAsString());
			r.addProperty("unread", getUnread(s.uid));
			return r;
		}
		if (s.uid == 0)
			return fail("请先登录");
		if ("room_list".equals(type)) {
			List<Room> mine = new ArrayList<Room>();
			for (Room r : rooms.values()) {
				if (r.members.contains(s.uid) && !r.deleted.contains(s.uid))
					mine.add(r);
			}
			// 最后一条消息最新的在前（消息号随时间递增），没有消息的在后
			mine.sort((a, b) -> Integer.compare(lastMessageId(b), lastMessageId(a)));
			JsonArray list = new JsonArray();
			for (Room r : mine)
				list.add(roomJson(r, s.uid));
			JsonObject result = new JsonObject();
			result.add("list", list);
			JsonObject r = ok();
			r.add("result", result);
			return r;
		}
		if ("create_single_room".equals(type)) {
			int to = num(p, "to_uid");
			if (!users.containsKey(to))
				return fail("用户不存在");
			Room room = null;
			for (Room r : rooms.values()) {
				if (r.members.size() == 2 && r.members.contains(s.uid) && r.members.contains(to))
					room = r;
			}
			if (room == null) {
				room = new Room();
				room.id = nextRoomId++;
				room.members.add(s.uid);
				room.members.add(to);
				room.unread.put(s.uid, 0);
				room.unread.put(to, 0);
				rooms.put(room.id, room);
			}
			JsonObject r = ok();
			r.add("room", roomJson(room, s.uid));
			return r;
		}
		Room room = rooms.get(num(p, "room_id"));
		if (room == null || !room.members.contains(s.uid))
			return fail("房间不存在");
		switch (type) {
		case "room_messages": {
			room.unread.put(s.uid, 0);
			JsonArray list = new JsonArray();
			for (JsonObject m : room.messages)
				list.add(m);
			JsonObject r = ok();
			r.add("list", list);
			r.addProperty("unread", getUnread(s.uid));
			return r;
		}
		case "send": {
			JsonObject m = new JsonObject();
			m.addProperty("message_id", nextMessageId++);
			m.addProperty("room_id", room.id);
			m.addProperty("type", str(p, "msg_type"));
			m.addProperty("content", str(p, "content"));
			m.addProperty("from_uid", s.uid);
			m.addProperty("from_uname", users.get(s.uid).get("uname").getAsString());
			m.addProperty("mtime", System.currentTimeMillis() / 1000);
			if (p.has("ext"))
				m.add("ext", p.get("ext"));
			room.messages.add(m);
			room.deleted.clear();
			for (int member : room.members) {
				if (member == s.uid)
					continue;
				room.unread.put(member, room.unread.get(member) + 1);
				for (Session other : new ArrayList<Session>(sessions)) {
					if (other.uid == member) {
						JsonObject push = new JsonObject();
						push.addProperty("type", "push");
						push.add("room", roomJson(room, member));
						push.add("message", m);
						push.addProperty("unread", getUnread(member));
						other.write(push);
					}
				}
			}
			JsonObject r = ok();
			r.add("message", m);
			return r;
		}
		case "delete_room": {
			room.deleted.add(s.uid);
			room.unread.put(s.uid, 0);
			JsonObject r = ok();
			r.addProperty("unread", getUnread(s.uid));
			return r;
		}
		case "read": {
			room.unread.put(s.uid, 0);
			JsonObject r = ok();
			r.addProperty("unread", getUnread(s.uid));
			return r;
		}
		default:
			return fail("不支持的请求：" + type);
		}
	}

	private static int lastMessageId(Room room) {
		return room.messages.isEmpty() ? 0 : room.messages.get(room.messages.size() - 1).get("message_id").getAsInt();
	}

	private JsonObject roomJson(Room room, int uid) {
		JsonObject r = new JsonObject();
		r.addProperty("room_id", room.id);
		r.addProperty("is_group", room.members.size() == 2 ? 1 : 0);
		JsonArray members = new JsonArray();
		for (int member : room.members) {
			JsonObject m = new JsonObject();
			m.addProperty("uid", member);
			m.addProperty("uname", users.get(member).get("uname").getAsString());
			m.addProperty("message_new", room.unread.get(member));
			members.add(m);
		}
		r.add("member_list", members);
		r.addProperty("self_index", room.members.indexOf(uid));
		if (!room.messages.isEmpty())
			r.add("last_message", room.messages.get(room.messages.size() - 1));
		return r;
	}

	private static JsonObject ok() {
		JsonObject r = new JsonObject();
		r.addProperty("status", 1);
		return r;
	}

	private static JsonObject fail(String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("status", 0);
		r.addProperty("msg", msg);
		return r;
	}

	private static String str(JsonObject p, String key) {
		return p.has(key) && !p.get(key).isJsonNull() ? p.get(key).getAsString() : null;
	}

	private static int num(JsonObject p, String key) {
		return p.has(key) ? p.get(key).getAsInt() : 0;
	}
}
