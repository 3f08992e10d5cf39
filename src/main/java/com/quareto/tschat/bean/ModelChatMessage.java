/*
 * Holds one chat message, either parsed from a server packet or built locally through its setters.
 * Incoming messages fill the packet fields; locally built commodity messages also set title, url,
 * commodity_img and price. Gson matches packet keys to these field names, so renaming a field
 * stops it from being filled.
 */
package com.quareto.tschat.bean;

/**
 * 聊天消息，字段名即聊天服务器包中的键（由 Gson 填充）；本地构造的消息（如商品消息 CommodityMessageBody）由 setter 填
 */
public class ModelChatMessage {
	/**
	 * Has no setter, so a locally built message keeps 0 here.
	 */
	private int message_id;
	/**
	 * An int, so a packet without this key leaves it 0.
	 */
	private int room_id;
	/** 消息类型，如 "text"、"commodity" */
	private String type;
	private String content;
	/**
	 * 0 when the packet has no sender id.
	 */
	private int from_uid;
	private String from_uname;
	private String from_uface;
	/** 发出这条消息的请求包号 */
	private int packid;
	/** 发送时间（秒） */
	private long mtime;
	/** 扩展文本（服务、订单卡片），普通文本为 null */
	private ExtTextEntity ext;
	/** 商品消息：标题、链接、图片、价格 */
	private String title;
	private String url;
	private String commodity_img;
	/**
	 * A String like the price in ExtTextEntity, so it is shown exactly as given.
	 */
	private String price;

	public int getRoom_id() {
		return room_id;
	}

	public void setRoom_id(int room_id) {
		this.room_id = room_id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getFrom_uid() {
		return from_uid;
	}

	public void setFrom_uid(int from_uid) {
		this.from_uid = from_uid;
	}

	public String getFrom_uname() {
		return from_uname;
	}

	public void setFrom_uname(String from_uname) {
		this.from_uname = from_uname;
	}

	public void setFrom_uface(String from_uface) {
		this.from_uface = from_uface;
	}

	public void setPackid(int packid) {
		this.packid = packid;
	}

	public long getMtime() {
		return mtime;
	}

	public ExtTextEntity getExt() {
		return ext;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCommodity_img(String commodity_img) {
		this.commodity_img = commodity_img;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
