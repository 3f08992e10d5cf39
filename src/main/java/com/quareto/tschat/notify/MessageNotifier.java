/*
 * Posts every new chat message under one fixed id, so the notification is replaced rather than
 * stacked. Distinct senders and the message count keep adding up until cancel resets them, and
 * both counts feed the summary text. The notifier is not tied to a screen; it works from the
 * application context.
 */
package com.quareto.tschat.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.quareto.tschat.bean.ModelChatMessage;
import com.quareto.tschat.bean.ModelChatUserList;

import java.util.HashSet;
import java.util.Set;

/**
 * 新聊天消息的通知栏提醒。标题、文字、图标和点开的 Intent 向 NotificationInfoProvider 要，
 * 它给 null（图标给 0）时用默认的：对方名字、“名字: 内容”、应用图标；没有 Intent 则点开无动作。
 */
public class MessageNotifier {
	private static final int NOTIFY_ID = 341;
	private static final String CHANNEL_ID = "tschat";

	public interface NotificationInfoProvider {
		/** 状态栏滚动显示的文字 */
		String getDisplayedText(ModelChatUserList message);

		/** 通知的正文；fromUsersNum 个联系人共发来 messageNum 条未读消息 */
		String getLatestText(ModelChatUserList message, int fromUsersNum, int messageNum);

		String getTitle(ModelChatUserList message);

		int getSmallIcon(ModelChatUserList message);

		Intent getLaunchIntent(ModelChatUserList message);
	}

	private final Context context;
	private NotificationInfoProvider provider;
	/** 上次清空以来提醒过的发送者与消息数 */
	private final Set<Integer> fromUsers = new HashSet<Integer>();
	private int messageNum;

	public MessageNotifier(Context context) {
		// Only the application context is kept, so a notifier held by the chat manager does not
		// retain an Activity.
		this.context = context.getApplicationContext();
	}

	public void setNotificationInfoProvider(NotificationInfoProvider provider) {
		this.provider = provider;
	}

	/**
	 * 提醒房间 chat 来了新消息（chat.getLast_message()）
	 */
	public void onNewMsg(ModelChatUserList chat) {
		ModelChatMessage msg = chat.getLast_message();
		// last_message must not be null here. A repeated sender does not grow the set, so two
		// messages from one uid count as 1 sender and 2 messages.
		fromUsers.add(msg.getFrom_uid());
		messageNum++;

		String title = provider == null ? null : provider.getTitle(chat);
		if (title == null) {
			title = msg.getFrom_uname();
		}
		String ticker = provider == null ? null : provider.getDisplayedText(chat);
		if (ticker == null) {
			ticker = msg.getFrom_uname() + ": " + msg.getContent();
		}
		String text = provider == null ? null : provider.getLatestText(chat, fromUsers.size(), messageNum);
		if (text == null) {
			// Example: messages from uids 5, 5 and 9 give messageNum 3 and 2 senders, so the text
			// is the two-contacts, three-messages summary; the first message after a reset shows
			// only its content.
			text = messageNum > 1 ? fromUsers.size() + "个联系人发来" + messageNum + "条消息" : msg.getContent();
		}
		int icon = provider == null ? 0 : provider.getSmallIcon(chat);
		if (icon == 0) {
			// Falls back to the app's own icon, or to the platform chat icon if the app declares
			// none.
			icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
					: android.R.drawable.stat_notify_chat;
		}
		Intent intent = provider == null ? null : provider.getLaunchIntent(chat);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Android 8.0 and later need a channel; creating it again for the same id does not add
			// a second channel.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "聊天消息",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(icon).setContentTitle(title).setContentText(text).setTicker(ticker)
				.setAutoCancel(true).setWhen(System.currentTimeMillis());
		if (intent != null) {
			builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		nm.notify(NOTIFY_ID, builder.build());
	}

	/**
	 * 消息都已读：撤掉提醒并重新计数
	 */
	public void cancel() {
		// The counters reset with the notification, so the next message starts a fresh summary.
		fromUsers.clear();
		messageNum = 0;
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
	}
}
