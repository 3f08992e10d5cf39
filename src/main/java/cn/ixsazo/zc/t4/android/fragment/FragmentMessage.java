/*
 * Message tab with three buttons that open SystemMessageActivity with type 1, 2 or 3, above a chat
 * room list. setUnReadUi writes the three unread counts whenever it is called. A receiver
 * registered in initData and removed in onDestroyView turns unread-change broadcasts into
 * chatDataChanged calls and new-message broadcasts into a reload. The list adapter is kept in the
 * inherited adapter field, so getAdapter returns it and onResume reloads through it.
 */
package cn.ixsazo.zc.t4.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.adapter.AdapterChatList;
import cn.ixsazo.zc.t4.android.chat.OnChatListener;
import cn.ixsazo.zc.t4.component.ListChat;
import cn.ixsazo.zc.t4.model.ModelNotification;
import cn.ixsazo.zc.unit.Anim;
import cn.ixsazo.zc_message.SystemMessageActivity;

import com.quareto.tschat.chat.TSChatManager;

/**
 * 消息标签页：订单消息、财富消息、系统消息三个入口（SystemMessageActivity 的 type 1、2、3，各带未读数），
 * 下面是聊天房间列表（ListChat）。房间已读或删去时（广播 update_unread_msg，count 如 "-3/"）把未读的变化
 * 告诉主界面；有新聊天消息时（广播 com.quareto.tschat.receive_new_msg）重新取房间列表。
 */
public class FragmentMessage extends FragmentSociax {
	private TextView tv_message_order_count;
	private TextView tv_message_wealth_count;
	private TextView tv_message_system_count;
	private ListChat lv_chat_list;
	private BroadcastReceiver chatReceiver;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_message;
	}

	@Override
	public void initView() {
		tv_message_order_count = (TextView) findViewById(R.id.tv_message_order_count);
		tv_message_wealth_count = (TextView) findViewById(R.id.tv_message_wealth_count);
		tv_message_system_count = (TextView) findViewById(R.id.tv_message_system_count);
		lv_chat_list = (ListChat) findViewById(R.id.lv_chat_list);
		adapter = new AdapterChatList(getActivity());
		lv_chat_list.setAdapter(adapter);
		// The host is hooked to the list only when it implements OnChatListener. Any other host
		// still gets the list, just without that listener.
		if (getActivity() instanceof OnChatListener) {
			lv_chat_list.addChatListener((OnChatListener) getActivity());
		}
	}

	@Override
	public void initIntentData() {
	}

	@Override
	public void initListener() {
		findViewById(R.id.ll_message_order).setOnClickListener(new OpenMessages(1));
		findViewById(R.id.ll_message_wealth).setOnClickListener(new OpenMessages(2));
		findViewById(R.id.ll_message_system).setOnClickListener(new OpenMessages(3));
	}

	@Override
	public void initData() {
		chatReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("update_unread_msg".equals(intent.getAction())) {
					String count = intent.getStringExtra("count");
					// count must hold an integer before a '/'. For example, "-3/" gives "-3", so
					// -3 is passed on. Without a '/', indexOf returns -1 and substring throws.
					lv_chat_list.chatDataChanged(Integer.parseInt(count.substring(0, count.indexOf('/'))));
				} else {
					// Any other action in the filter, which here is only the new-message one,
					// reloads the room list.
					adapter.doRefreshHeader();
				}
			}
		};
		IntentFilter filter = new IntentFilter("update_unread_msg");
		filter.addAction(TSChatManager.ACTION_RECEIVE_NEW_MSG);
		// From API 33 the overload with a flag is used. RECEIVER_NOT_EXPORTED keeps broadcasts
		// from other apps out, while this app's own broadcasts still arrive.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(chatReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(chatReceiver, filter);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		adapter.doRefreshHeader();
	}

	@Override
	public void onDestroyView() {
		// The receiver is removed per view because initData registers a new one each time a view
		// is created. Without this, receivers would pile up on the activity.
		getActivity().unregisterReceiver(chatReceiver);
		super.onDestroyView();
	}

	/**
	 * 显示未读通知的页面
	 */
	public FragmentMessage getFragMsg() {
		return this;
	}

	/**
	 * 三个入口的未读数：订单、财富、系统通知；页面还没建好时不做什么
	 */
	public void setUnReadUi(ModelNotification mdNotification) {
		// All three views are set together in initView, so checking one shows whether the view
		// exists yet.
		if (tv_message_order_count != null) {
			showCount(tv_message_order_count, mdNotification.getSys_notify_order());
			showCount(tv_message_wealth_count, mdNotification.getSys_notify_finance());
			showCount(tv_message_system_count, mdNotification.getSys_notify_msy());
		}
	}

	private static void showCount(TextView view, int count) {
		// A zero or negative count hides the badge. The text is still set, so 5 shows "5" once the
		// badge is visible.
		view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		view.setText(String.valueOf(count));
	}

	/**
	 * 打开 type 类的消息列表
	 */
	private class OpenMessages implements View.OnClickListener {
		private final int type;

		OpenMessages(int type) {
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), SystemMessageActivity.class);
			intent.putExtra("type", type);
			startActivity(intent);
			Anim.in(getActivity());
		}
	}
}
