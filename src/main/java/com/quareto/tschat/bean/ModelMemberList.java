/*
 * Reads one room member with org.json's opt getters, so a missing uid or message_new becomes 0 and
 * a missing uname becomes an empty string.
 */
package com.quareto.tschat.bean;

import org.json.JSONObject;

/**
 * 聊天房间的成员：uid、uname 与他在该房间的未读数 message_new
 */
public class ModelMemberList {
	private int uid;
	private String uname;
	private int message_new;

	public ModelMemberList(JSONObject o) {
		uid = o.optInt("uid");
		uname = o.optString("uname");
		message_new = o.optInt("message_new");
	}

	public int getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public int getMessage_new() {
		return message_new;
	}
}
