package com.quareto.tschat.chat;

import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.t4.model.ModelUser;

import com.quareto.tschat.listener.TSChatCallBack;
import com.quareto.tschat.notify.MessageNotifier;

/**
 * 聊天客户端（借用的最小副本（helper E 的类），只有 ActivityHome 调用的成员；合并时以 E 的为准）
 */
public class TSChatManager {
	/** 正在连接并登录 */
	public static volatile boolean isLogining = false;
	private static volatile boolean login = false;
	private static MessageNotifier notifier;

	public static boolean isLogin() {
		return login;
	}

	public static void login(ModelUser user, TSChatCallBack.SocketCallBack callBack) {
		callBack.onFailure("no chat server");
	}

	public static void retry(int delay) {
	}

	public static synchronized void close() {
		login = false;
		isLogining = false;
	}

	public static int getUnreadMsg() {
		return 0;
	}

	public static synchronized MessageNotifier getNotifier() {
		if (notifier == null) {
			notifier = new MessageNotifier(Quareto.getContext());
		}
		return notifier;
	}
}
