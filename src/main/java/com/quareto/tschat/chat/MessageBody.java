/*
 * Base for the message kinds. The constructor stamps the sender fields from the chat manager's
 * current login user, and each subclass turns its content into a ModelChatMessage for a given
 * room.
 */
package com.quareto.tschat.chat;

import com.quareto.tschat.bean.ModelChatMessage;

import cn.ixsazo.zc.t4.model.ModelUser;

/**
 * 一种消息的内容（类型 msg_type），由 createMessageBody 做成放进房间 room_id 的 ModelChatMessage；
 * 发送者是聊天服务器的登录用户
 */
public abstract class MessageBody {
	protected String msg_type;
	/** 正文 */
	protected String content;
	protected int from_uid;
	protected String from_uname;
	protected String from_uface;
	/** 发出它的请求包号，未发出时为 0 */
	protected int pack_id;

	public MessageBody(String msg_type) {
		this.msg_type = msg_type;
		ModelUser user = TSChatManager.getInstance().getLoginUser();
		// With no login user, from_uid stays 0 and the name and face stay null.
		if (user != null) {
			from_uid = user.getUid();
			from_uname = user.getUserName();
			from_uface = user.getFace();
		}
	}

	public abstract ModelChatMessage createMessageBody(int room_id);
}
