/*
 * Declares the pair of result methods the chat client calls; what the Object argument holds
 * depends on the call.
 */
package com.quareto.tschat.listener;

/**
 * 聊天客户端的回调，都在主线程调用
 */
public interface TSChatCallBack {

	/**
	 * 一次请求的结果（登录、建会话、取消息、发消息），或打开的房间收到的新消息
	 */
	interface SocketCallBack {
		void onSuccess(Object object);

		void onFailure(Object error);
	}
}
