/*
 * Runs the chat client as process-wide static state around a single current Connection. login
 * builds a login packet and replaces any earlier connection. The request-based calls (rooms,
 * messages, send, delete) go out only after the server accepts that login. Each request gets a
 * packet id, and the reader thread matches each reply to its stored callback and posts the result
 * to the main looper; packets without an id and with type push go to onPush instead. A push for
 * the room registered with enterRoom goes to that room's callback and is marked read; any other
 * push updates the unread total and raises a notification.
 */
package com.quareto.tschat.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.commonutils.Logger;
import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.t4.model.ModelUser;
import cn.ixsazo.zc.util.ToastUtils;

import com.google.gson.Gson;
import com.quareto.tschat.bean.ExtTextEntity;
import com.quareto.tschat.bean.ModelChatMessage;
import com.quareto.tschat.bean.ModelChatUserList;
import com.quareto.tschat.bean.ModelMemberList;
import com.quareto.tschat.eventbus.SocketLoginEvent;
import com.quareto.tschat.listener.TSChatCallBack;
import com.quareto.tschat.notify.MessageNotifier;
import com.quareto.tschat.ui.ActivityChatDetail;
import com.quareto.tschat.utils.ConvertUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 聊天客户端：登录用户与聊天服务器（地址是 res 的 tschat_server：[0] 主机，[1] 端口）之间的一条 TCP 长连接，
 * 每行一个 JSON 包。请求带 packid，服务器的回复带回同一 packid 与 status（1 成功，否则 msg 说明原因）；
 * 别人发来的消息由服务器以 type "push" 推来。回复里的 unread 是登录用户的未读消息总数，
 * 每次变化都以广播 com.quareto.tschat.receive_new_msg（extra com.quareto.tschat.new_msg_count）告知。
 * 回调都在主线程调用。
 */
public class TSChatManager {
	private static final String TAG = TSChatManager.class.getSimpleName();
	public static final String ACTION_RECEIVE_NEW_MSG = "com.quareto.tschat.receive_new_msg";
	public static final String EXTRA_NEW_MSG_COUNT = "com.quareto.tschat.new_msg_count";

	/** 正在连接并登录 */
	public static volatile boolean isLogining = false;
	/**
	 * Becomes true only in the login packet's success reply; request() refuses to send while it is
	 * false.
	 */
	private static volatile boolean login = false;
	/**
	 * Kept across close() so retry() can reconnect as the same user.
	 */
	private static ModelUser loginUser;
	private static Connection connection;
	/**
	 * Last unread total taken from a server reply or push; written on the main thread by
	 * setUnread.
	 */
	private static int unreadMsg = 0;
	private static MessageNotifier notifier;
	/** 正打开的房间及其新消息回调 */
	private static int openRoomId;
	private static TSChatCallBack.SocketCallBack openRoomCallBack;
	private static final TSChatManager instance = new TSChatManager();

	public static TSChatManager getInstance() {
		return instance;
	}

	/**
	 * 登录（或正在登录）聊天服务器的用户，没登录过时为 null
	 */
	public ModelUser getLoginUser() {
		return loginUser;
	}

	public static boolean isLogin() {
		return login;
	}

	/**
	 * 以 user 的 uid 与 token 连接并登录聊天服务器
	 */
	public static void login(ModelUser user, TSChatCallBack.SocketCallBack callBack) {
		// loginUser must be set before connect, which reads its uid and tokens into the login
		// packet.
		loginUser = user;
		connect(callBack);
	}

	/**
	 * 过 delay 毫秒后以上次登录的用户重新连接（已登录或正在登录则不做）
	 */
	public static void retry(int delay) {
		// The checks run when the delay ends, not when retry is called, so a login that succeeded
		// or started in the meantime suppresses this reconnect.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (loginUser != null && !login && !isLogining) {
					connect(null);
				}
			}
		}, delay);
	}

	/**
	 * 断开连接
	 */
	public static synchronized void close() {
		// Closing the connection fails its pending callbacks; clearing the field makes later
		// requests report that the user is not logged in.
		if (connection != null) {
			connection.close();
			connection = null;
		}
		login = false;
		isLogining = false;
	}

	/**
	 * 未读消息总数
	 */
	public static int getUnreadMsg() {
		return unreadMsg;
	}

	public static synchronized MessageNotifier getNotifier() {
		// Created lazily with the application context the first time a notification is raised or
		// cancelled.
		if (notifier == null) {
			notifier = new MessageNotifier(Quareto.getContext());
		}
		return notifier;
	}

	/**
	 * 建立（或找回）与 to_uid 的两人会话并打开 chatActivity；ext 不为 null 时先把它作为一条消息发进会话。
	 * to_name 是房间标题（to_face 是对方头像，房间界面不显示头像）。连不上聊天服务器时提示。
	 */
	public static void createSingleChat(final int to_uid, final String to_name, String to_face,
			final ExtTextEntity ext, final Class<? extends Activity> chatActivity) {
		JSONObject p = packet("create_single_room");
		put(p, "to_uid", to_uid);
		request(p, new TSChatCallBack.SocketCallBack() {
			@Override
			public void onSuccess(Object object) {
				ModelChatUserList chat = parseRoom(((JSONObject) object).optJSONObject("room"));
				// A non-empty to_name replaces the member name parseRoom found, and the detail
				// screen uses it as its title when opened without extras.
				if (!TextUtils.isEmpty(to_name)) {
					chat.setTo_name(to_name);
				}
				if (ext != null) {
					// The card is sent without a callback, so its outcome is not reported. It
					// still reaches the single writer thread before the room_messages request the
					// opened screen makes later.
					sendText(chat.getRoom_id(), ext.getContent(), ext, null);
				}
				// Must precede startActivity, because the detail screen reads this static room in
				// onCreate when the intent has no room_id.
				ActivityChatDetail.initChatInfo(chat);
				Context context = Quareto.getContext();
				Intent intent = new Intent(context, chatActivity);
				// NEW_TASK is needed because the activity is started from the application context,
				// not from an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}

			@Override
			public void onFailure(Object error) {
				Logger.e(TAG, "创建会话失败: " + error);
				ToastUtils.showToast("连接聊天服务器失败，请稍候重试..");
			}
		});
	}

	/**
	 * 取房间的全部消息（List&lt;ModelChatMessage&gt;），房间的未读随之清零
	 */
	public static void getMessages(int room_id, final TSChatCallBack.SocketCallBack callBack) {
		JSONObject p = packet("room_messages");
		put(p, "room_id", room_id);
		request(p, new TSChatCallBack.SocketCallBack() {
			@Override
			public void onSuccess(Object object) {
				List<ModelChatMessage> list = new ArrayList<ModelChatMessage>();
				JSONArray array = ((JSONObject) object).optJSONArray("list");
				// A reply without a list yields an empty list, not a failure.
				for (int i = 0; array != null && i < array.length(); i++) {
					list.add(parseMessage(array.optJSONObject(i)));
				}
				callBack.onSuccess(list);
			}

			@Override
			public void onFailure(Object error) {
				callBack.onFailure(error);
			}
		});
	}

	/**
	 * 发一条文本消息，ext 为随之发出的卡片（可为 null）；成功时回调得到存下的 ModelChatMessage
	 */
	public static void sendText(int room_id, String content, ExtTextEntity ext,
			final TSChatCallBack.SocketCallBack callBack) {
		JSONObject p = packet("send");
		put(p, "room_id", room_id);
		put(p, "msg_type", "text");
		put(p, "content", content);
		if (ext != null) {
			try {
				// ext goes through Gson to JSON text and then into a JSONObject, so it nests in
				// the packet as an object rather than as a quoted string.
				p.put("ext", new JSONObject(new Gson().toJson(ext)));
			} catch (JSONException e) {
				Logger.e(TAG, "", e);
			}
		}
		request(p, new TSChatCallBack.SocketCallBack() {
			@Override
			public void onSuccess(Object object) {
				if (callBack != null) {
					callBack.onSuccess(parseMessage(((JSONObject) object).optJSONObject("message")));
				}
			}

			@Override
			public void onFailure(Object error) {
				if (callBack != null) {
					callBack.onFailure(error);
				}
			}
		});
	}

	/**
	 * 取登录用户的房间列表：服务器回复 result.list，由 ConvertUtils 解析（并存进本地缓存），成功时回调得到
	 * ListData&lt;Entity&gt;（列表为空串时为 null）
	 */
	public static void getRoomList(final TSChatCallBack.SocketCallBack callBack) {
		request(packet("room_list"), new TSChatCallBack.SocketCallBack() {
			@Override
			public void onSuccess(Object object) {
				try {
					// A parse error turns the success into onFailure with the exception's message.
					callBack.onSuccess(ConvertUtils.parseRoomResponseList((JSONObject) object));
				} catch (JSONException e) {
					Logger.e(TAG, "房间列表解析失败", e);
					callBack.onFailure(e.getMessage());
				}
			}

			@Override
			public void onFailure(Object error) {
				callBack.onFailure(error);
			}
		});
	}

	/**
	 * 从登录用户的房间列表删去房间（它的未读随之清零）；对方再发来消息时房间又会出现
	 */
	public static void deleteRoom(int room_id, TSChatCallBack.SocketCallBack callBack) {
		JSONObject p = packet("delete_room");
		put(p, "room_id", room_id);
		// On success the callback receives the whole reply JSONObject.
		request(p, callBack);
	}

	/**
	 * 房间 room_id 打开期间，它的新消息交给 callBack（即时已读，不计未读、不提醒）
	 */
	public static void enterRoom(int room_id, TSChatCallBack.SocketCallBack callBack) {
		// Only one room is tracked; entering another replaces both the id and the callback.
		openRoomId = room_id;
		openRoomCallBack = callBack;
	}

	public static void leaveRoom(int room_id) {
		// The id check keeps a late leave from an old screen from clearing a room that another
		// screen has entered since.
		if (openRoomId == room_id) {
			openRoomId = 0;
			openRoomCallBack = null;
		}
	}

	// ---- 连接 ----

	private static synchronized void connect(final TSChatCallBack.SocketCallBack callBack) {
		JSONObject p = packet("login");
		put(p, "uid", loginUser.getUid());
		put(p, "oauth_token", loginUser.getToken());
		put(p, "oauth_token_secret", loginUser.getSecretToken());
		// Closing the old connection fails its pending callbacks with the disconnect message
		// before the new one starts.
		if (connection != null) {
			connection.close();
		}
		// Raised before the socket exists so that retry() sees a login in progress and does
		// nothing.
		isLogining = true;
		login = false;
		// The resource array must hold a host at index 0 and a numeric port at index 1; anything
		// else throws here.
		String[] server = Quareto.getContext().getResources().getStringArray(R.array.tschat_server);
		final Connection c = new Connection(server[0], Integer.parseInt(server[1]));
		connection = c;
		// start queues the socket connect on the writer thread, so the login write queued just
		// after runs once the connect has finished or failed.
		c.start();
		c.send(p, new TSChatCallBack.SocketCallBack() {
			@Override
			public void onSuccess(Object object) {
				// A reply that arrives for a connection that has since been replaced is dropped,
				// leaving the newer login's state untouched.
				if (connection != c) {
					return;
				}
				login = true;
				isLogining = false;
				EventBus.getDefault().post(new SocketLoginEvent(SocketLoginEvent.LOGIN_STATUS.LOGIN_SUCCESS));
				if (callBack != null) {
					callBack.onSuccess(object);
				}
			}

			@Override
			public void onFailure(Object error) {
				// Only the current connection is torn down, but LOGIN_ERROR and the callback still
				// fire for an older one.
				if (connection == c) {
					close();
				}
				EventBus.getDefault().post(new SocketLoginEvent(SocketLoginEvent.LOGIN_STATUS.LOGIN_ERROR));
				if (callBack != null) {
					callBack.onFailure(error);
				}
			}
		});
	}

	/** 登录后才发得出的请求 */
	private static void request(JSONObject p, TSChatCallBack.SocketCallBack callBack) {
		Connection c = connection;
		// The connection is read once into c, so a concurrent close cannot null it between the
		// check and the send; the refusal is posted to the main thread like a real reply.
		if (!login || c == null) {
			post(callBack, false, "未登录聊天服务器");
			return;
		}
		c.send(p, callBack);
	}

	/** 主线程：服务器推来的新消息 */
	private static void onPush(JSONObject o) {
		ModelChatUserList chat = parseRoom(o.optJSONObject("room"));
		if (openRoomCallBack != null && openRoomId == chat.getRoom_id()) {
			// The open room gets the message directly. Instead of changing the unread total here,
			// a read packet asks the server to mark the room read; the reply's unread field, if
			// present, then updates the total through the reader.
			openRoomCallBack.onSuccess(chat.getLast_message());
			JSONObject p = packet("read");
			put(p, "room_id", openRoomId);
			request(p, null);
		} else {
			// The push's unread field is the new total for the user, not a count to add.
			setUnread(o.optInt("unread"));
			getNotifier().onNewMsg(chat);
		}
	}

	/** 主线程：记下未读总数并广播 */
	private static void setUnread(int count) {
		unreadMsg = count;
		// A total of zero also clears the notification and its counters; the broadcast goes out
		// for every value, zero included.
		if (count == 0) {
			getNotifier().cancel();
		}
		Intent intent = new Intent(ACTION_RECEIVE_NEW_MSG);
		intent.putExtra(EXTRA_NEW_MSG_COUNT, count);
		Quareto.getContext().sendBroadcast(intent);
	}

	/** 两人会话的对方取自成员中不在 self_index 的那位 */
	private static ModelChatUserList parseRoom(JSONObject o) {
		ModelChatUserList chat = new ModelChatUserList(o);
		List<ModelMemberList> memList = chat.getMemList();
		// is_group 1 marks a two-person room. With exactly two members the peer is at the other
		// index: self_index 0 picks member 1, and any other self_index picks member 0. Other rooms
		// keep to_uid 0 and to_name null.
		if (chat.getIs_group() == 1 && memList.size() == 2) {
			ModelMemberList to = memList.get(chat.getSelf_index() == 0 ? 1 : 0);
			chat.setTo_uid(to.getUid());
			chat.setTo_name(to.getUname());
		}
		return chat;
	}

	private static ModelChatMessage parseMessage(JSONObject o) {
		return new Gson().fromJson(o.toString(), ModelChatMessage.class);
	}

	private static JSONObject packet(String type) {
		JSONObject p = new JSONObject();
		// Each packet starts with its type; Connection.send adds the packid just before queuing
		// it.
		put(p, "type", type);
		return p;
	}

	private static void put(JSONObject p, String key, Object value) {
		try {
			p.put(key, value);
		} catch (JSONException e) {
			// Rethrown unchecked so that building a packet needs no try block at each put.
			throw new IllegalArgumentException(e);
		}
	}

	private static void post(final TSChatCallBack.SocketCallBack callBack, final boolean ok, final Object result) {
		// A null callback means the caller wants no result, so nothing is posted.
		if (callBack == null) {
			return;
		}
		// Results are handed to callbacks on the main looper, whichever thread produced them.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (ok) {
					callBack.onSuccess(result);
				} else {
					callBack.onFailure(result);
				}
			}
		});
	}

	/**
	 * 一条连接：读线程逐行收包，写在单独的线程里；连接断开时，尚未回复的请求都以失败回调
	 */
	private static class Connection {
		private final String host;
		private final int port;
		/**
		 * One daemon thread runs the connect and every write in submission order, so packets never
		 * interleave on the socket.
		 */
		private final ExecutorService writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "tschat-write");
				t.setDaemon(true);
				return t;
			}
		});
		/**
		 * Packet ids count from 1 on each new connection.
		 */
		private final AtomicInteger packid = new AtomicInteger();
		/**
		 * Pending callbacks by packet id. Callers add to it, the reader removes one per reply, and
		 * failAll empties it.
		 */
		private final Map<Integer, TSChatCallBack.SocketCallBack> callBacks = new ConcurrentHashMap<Integer, TSChatCallBack.SocketCallBack>();
		private volatile Socket socket;
		private volatile boolean closed;
		/**
		 * Assigned and used only on the writer thread.
		 */
		private Writer out;

		Connection(String host, int port) {
			this.host = host;
			this.port = port;
		}

		/** 在写线程上连接（先于之后排队的写） */
		void start() {
			writer.execute(new Runnable() {
				@Override
				public void run() {
					try {
						// The connect blocks the writer thread, so writes queued behind it wait
						// until it succeeds or fails.
						Socket s = new Socket(host, port);
						socket = s;
						out = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
						final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(),
								StandardCharsets.UTF_8));
						// The reader runs on its own daemon thread until the stream ends or
						// errors.
						Thread reader = new Thread(new Runnable() {
							@Override
							public void run() {
								read(in);
							}
						}, "tschat-read");
						reader.setDaemon(true);
						reader.start();
					} catch (IOException e) {
						Logger.e(TAG, "连接聊天服务器失败", e);
						// A failed connect closes the connection, which fails the pending login
						// callback; that callback's onFailure then resets the manager state.
						close();
					}
				}
			});
		}

		void send(final JSONObject p, TSChatCallBack.SocketCallBack callBack) {
			// The id is written into the caller's JSONObject itself.
			final int id = packid.incrementAndGet();
			put(p, "packid", id);
			if (callBack != null) {
				// The callback is registered before the write is queued, so even a fast reply
				// finds it.
				callBacks.put(id, callBack);
			}
			// On a closed connection, the callback just registered fails at once along with any
			// others.
			if (closed) {
				failAll();
				return;
			}
			try {
				writer.execute(new Runnable() {
					@Override
					public void run() {
						try {
							// out is still null when the connect failed; the write then fails and
							// closes the connection again.
							if (out == null) {
								throw new IOException("未连接");
							}
							// Each packet ends with a newline, matching the line-by-line reader on
							// the server's replies.
							out.write(p.toString() + "\n");
							out.flush();
						} catch (IOException e) {
							Logger.e(TAG, "发送失败", e);
							close();
						}
					}
				});
			} catch (RejectedExecutionException e) {
				// execute is rejected once close has shut the writer down, and the pending
				// callback then fails.
				failAll();
			}
		}

		private void read(BufferedReader in) {
			try {
				for (String line; (line = in.readLine()) != null;) {
					final JSONObject o = new JSONObject(line);
					if (o.has("packid")) {
						// The callback is removed by id, so a duplicate or unknown packid finds
						// none, and post then does nothing.
						TSChatCallBack.SocketCallBack callBack = callBacks.remove(o.getInt("packid"));
						final boolean ok = o.optInt("status") == 1;
						// unread from a successful reply is posted before the callback, so the
						// main thread applies the new total first.
						if (ok && o.has("unread")) {
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									setUnread(o.optInt("unread"));
								}
							});
						}
						// Success passes the whole reply; failure passes the server's msg, or an
						// empty string when it is absent.
						post(callBack, ok, ok ? o : o.optString("msg"));
					} else if ("push".equals(o.optString("type"))) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if (connection == Connection.this) {
									onPush(o);
								}
							}
						});
					}
				}
			} catch (IOException | JSONException e) {
				// After close() a socket error is expected, so it is not logged; a line that is
				// not valid JSON also ends the loop.
				if (!closed) {
					Logger.e(TAG, "聊天连接中断", e);
				}
			}
			// However the loop ends, the connection is closed and its pending callbacks fail.
			close();
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Takes the same class lock as connect and close, and resets state only if
					// this is still the current connection, so a newer login is not undone.
					synchronized (TSChatManager.class) {
						if (connection == Connection.this) {
							connection = null;
							login = false;
							isLogining = false;
						}
					}
				}
			});
		}

		void close() {
			// closed is set first, so a send racing with close fails its callback instead of
			// waiting in the queue; close may run several times, from the reader, the writer and
			// the manager.
			closed = true;
			Socket s = socket;
			if (s != null) {
				try {
					s.close();
				} catch (IOException e) {
					Logger.e(TAG, "", e);
				}
			}
			writer.shutdown();
			failAll();
		}

		private void failAll() {
			// The loop walks a copy of the ids. remove returns null for an id the reader has
			// already taken, and post ignores that null.
			for (Integer id : new ArrayList<Integer>(callBacks.keySet())) {
				post(callBacks.remove(id), false, "聊天连接已断开");
			}
		}
	}
}
