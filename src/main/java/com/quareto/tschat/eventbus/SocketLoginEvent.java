/*
 * Carries the outcome of one login attempt, success or error, which the chat manager posts when
 * the attempt ends.
 */
package com.quareto.tschat.eventbus;

/**
 * 聊天服务器的登录状态，经 EventBus 发出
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
