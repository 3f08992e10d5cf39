/*
 * Shows one room's conversation. The room is fixed in onCreate; each onResume registers it as the
 * open room with the chat manager and reloads its full history, and onPause unregisters it. Pushed
 * messages for the room and the user's own sent messages are appended to the same list the adapter
 * draws, and a fresh history load replaces that list.
 */
package com.quareto.tschat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.util.ToastUtils;

import com.quareto.tschat.bean.ExtTextEntity;
import com.quareto.tschat.bean.ModelChatMessage;
import com.quareto.tschat.bean.ModelChatUserList;
import com.quareto.tschat.chat.TSChatManager;
import com.quareto.tschat.listener.TSChatCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天房间：标题是对方名字，列出房间的消息，底部输入框发送文本。
 * 打开哪个房间由 extras（room_id、is_group、to_name 或 title，房间列表这样传）给出，没有时由 initChatInfo 事先设定。
 * 点带卡片的消息发出广播 "extText"（extra "extText" 为卡片）。
 */
public class ActivityChatDetail extends Activity {
	/**
	 * Static so a caller can set it before the activity exists; it is read only when the intent
	 * has no room_id extra.
	 */
	private static ModelChatUserList chatInfo;

	private int room_id;
	private ListView lv_chat;
	private EditText et_chat_content;
	private final List<ModelChatMessage> messages = new ArrayList<ModelChatMessage>();
	private MessageAdapter adapter;

	/**
	 * 设定下一个打开的房间
	 */
	public static void initChatInfo(ModelChatUserList chat) {
		chatInfo = chat;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_detail);
		Bundle extras = getIntent().getExtras();
		String title;
		if (extras != null && extras.containsKey("room_id")) {
			// 从房间列表（ListChat）打开：两人会话的标题是对方名字，其余是房间名
			room_id = extras.getInt("room_id");
			title = extras.getInt("is_group") == 1 ? extras.getString("to_name") : extras.getString("title");
		} else {
			// chatInfo must already have been set through initChatInfo on this path.
			room_id = chatInfo.getRoom_id();
			title = chatInfo.getTo_name();
		}
		((TextView) findViewById(R.id.tv_chat_title)).setText(title);
		lv_chat = (ListView) findViewById(R.id.lv_chat);
		et_chat_content = (EditText) findViewById(R.id.et_chat_content);
		adapter = new MessageAdapter();
		lv_chat.setAdapter(adapter);
		lv_chat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes messages directly because the list has no header rows.
				ExtTextEntity ext = messages.get(position).getExt();
				if (ext != null) {
					Intent intent = new Intent("extText");
					intent.putExtra("extText", ext);
					sendBroadcast(intent);
				}
			}
		});
		findViewById(R.id.btn_chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering before loading the history means a push that arrives first is appended, then
		// removed when the history reply clears the list; what remains is the reply's list.
		TSChatManager.enterRoom(room_id, new TSChatCallBack.SocketCallBack() {
			@Override
			public void onSuccess(Object object) {
				addMessage((ModelChatMessage) object);
			}

			@Override
			public void onFailure(Object error) {
			}
		});
		// Runs on every resume, so returning to the screen reloads the whole conversation.
		TSChatManager.getMessages(room_id, new TSChatCallBack.SocketCallBack() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object object) {
				messages.clear();
				messages.addAll((List<ModelChatMessage>) object);
				adapter.notifyDataSetChanged();
				lv_chat.setSelection(messages.size() - 1);
			}

			@Override
			public void onFailure(Object error) {
				ToastUtils.showToast("连接聊天服务器失败，请稍候重试..");
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// After this, pushes for the room count as unread and raise notifications again.
		TSChatManager.leaveRoom(room_id);
	}

	private void send() {
		String content = et_chat_content.getText().toString().trim();
		// Blank or whitespace-only input sends nothing.
		if (TextUtils.isEmpty(content)) {
			return;
		}
		TSChatManager.sendText(room_id, content, null, new TSChatCallBack.SocketCallBack() {
			@Override
			public void onSuccess(Object object) {
				// The input box is cleared only on success, so the text of a failed send stays for
				// another try.
				et_chat_content.setText("");
				// The message added is the server's stored copy from the reply, not the typed
				// text.
				addMessage((ModelChatMessage) object);
			}

			@Override
			public void onFailure(Object error) {
				ToastUtils.showToast("发送失败");
			}
		});
	}

	private void addMessage(ModelChatMessage message) {
		messages.add(message);
		adapter.notifyDataSetChanged();
		lv_chat.setSelection(messages.size() - 1);
	}

	/**
	 * 一行一条消息：发送者名字与正文，卡片的标题、价格接在正文下；自己发的靠右
	 */
	private class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled, and every field is set on each call so a reused row shows
			// nothing stale.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.listitem_chat_message, parent, false);
			}
			ModelChatMessage message = messages.get(position);
			String text = message.getContent();
			ExtTextEntity ext = message.getExt();
			if (ext != null) {
				// Example: content "hi" with a card titled "Shoe" priced "99" shows three lines; a
				// null price leaves two.
				text += "\n" + ext.getTitle();
				if (ext.getPrice() != null) {
					text += "\n" + ext.getPrice();
				}
			}
			((TextView) convertView.findViewById(R.id.tv_chat_uname)).setText(message.getFrom_uname());
			((TextView) convertView.findViewById(R.id.tv_chat_content)).setText(text);
			// Rows from the logged-in user align to the end and other rows to the start, which
			// requires the row's root view to be a LinearLayout.
			boolean mine = message.getFrom_uid() == Quareto.getMy().getUid();
			((LinearLayout) convertView).setGravity(mine ? Gravity.END : Gravity.START);
			return convertView;
		}
	}
}
