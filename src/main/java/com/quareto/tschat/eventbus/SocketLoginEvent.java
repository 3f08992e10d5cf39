package com.quareto.tschat.eventbus;

/**
 * 聊天服务器的登录状态，经 EventBus 发出（借用的最小副本（helper E 的类），只有 ActivityHome 调用的成员；合并时以 E 的为准）
 */
public class SocketLoginEvent {

	public enum LOGIN_STATUS {
		LOGIN_SUCCESS, LOGIN_ERROR
	}

	private LOGIN_STATUS status;

	public SocketLoginEvent(LOGIN_STATUS status) {
		this.status = status;
	}
}
