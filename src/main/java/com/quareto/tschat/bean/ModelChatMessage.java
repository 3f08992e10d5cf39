package com.quareto.tschat.bean;

/**
 * 聊天消息，字段名即聊天服务器包中的键（由 Gson 填充）
 */
public class ModelChatMessage {
	private int message_id;
	private int room_id;
	/** 消息类型，如 "text" */
	private String type;
	private String content;
	private int from_uid;
	private String from_uname;
	/** 发送时间（秒） */
	private long mtime;
	/** 扩展文本（服务、订单卡片），普通文本为 null */
	private ExtTextEntity ext;

	public int getRoom_id() {
		return room_id;
	}

	public String getContent() {
		return content;
	}

	public int getFrom_uid() {
		return from_uid;
	}

	public String getFrom_uname() {
		return from_uname;
	}

	public ExtTextEntity getExt() {
		return ext;
	}
}
