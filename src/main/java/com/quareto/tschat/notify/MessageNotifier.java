package com.quareto.tschat.notify;

import android.content.Context;
import android.content.Intent;

import com.quareto.tschat.bean.ModelChatUserList;

/**
 * 新聊天消息的通知栏提醒（借用的最小副本（helper E 的类），只有 ActivityHome 调用的成员；合并时以 E 的为准）
 */
public class MessageNotifier {

	public interface NotificationInfoProvider {
		String getDisplayedText(ModelChatUserList message);

		String getLatestText(ModelChatUserList message, int fromUsersNum, int messageNum);

		String getTitle(ModelChatUserList message);

		int getSmallIcon(ModelChatUserList message);

		Intent getLaunchIntent(ModelChatUserList message);
	}

	private NotificationInfoProvider provider;

	public MessageNotifier(Context context) {
	}

	public void setNotificationInfoProvider(NotificationInfoProvider provider) {
		this.provider = provider;
	}
}
