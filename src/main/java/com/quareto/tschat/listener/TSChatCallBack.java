package com.quareto.tschat.listener;

/**
 * 聊天客户端的回调（借用的最小副本（helper E 的类），只有 ActivityHome 调用的成员；合并时以 E 的为准）
 */
public interface TSChatCallBack {

	interface SocketCallBack {
		void onSuccess(Object object);

		void onFailure(Object error);
	}
}
