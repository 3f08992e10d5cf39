/*
 * Holds the data for one card sent with a text message, filled from the message's ext object in
 * the chat server's packet. Every field is a String, prices and times included, so nothing is
 * parsed or formatted here, and a field missing from the packet stays null. Being Serializable, a
 * card can be put into an Intent or Bundle as an extra.
 */
package com.quareto.tschat.bean;

import java.io.Serializable;

/**
 * 扩展文本：随一条文本消息发出的卡片（function_name 为 "goods" 的服务卡片或 "order" 的订单卡片），
 * content 是消息正文（如“[服务]”、“[订单]”），其余字段是卡片上的内容和点开卡片要用的 id。
 */
public class ExtTextEntity implements Serializable {
	/**
	 * Like every field here, its name is the packet key it is filled from, so renaming it leaves
	 * the field null.
	 */
	private String function_name;
	private String icon;
	private String feed_id;
	private String title;
	private String content;
	/**
	 * Kept as the server's text, so a value such as "99.00" keeps its trailing zeros for display.
	 */
	private String price;
	private String start_time;
	private String end_time;
	private String service_time;
	private String order_create_time;
	private String order_id;
	private String order_number;

	public String getFunction_name() {
		return function_name;
	}

	public void setFunction_name(String function_name) {
		this.function_name = function_name;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getFeed_id() {
		return feed_id;
	}

	public void setFeed_id(String feed_id) {
		this.feed_id = feed_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public void setService_time(String service_time) {
		this.service_time = service_time;
	}

	public void setOrder_create_time(String order_create_time) {
		this.order_create_time = order_create_time;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}
}
