package com.quareto.tschat.ui;

import android.app.Activity;

import com.quareto.tschat.bean.ModelChatUserList;

/**
 * 聊天房间界面（借用的最小副本（helper E 的类），只有 ActivityHome 调用的成员；合并时以 E 的为准）
 */
public class ActivityChatDetail extends Activity {
	private static ModelChatUserList chatInfo;

	public static void initChatInfo(ModelChatUserList chat) {
		chatInfo = chat;
	}
}
