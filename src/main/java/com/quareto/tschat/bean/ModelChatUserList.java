/*
 * Holds one chat room parsed from a server room packet with org.json. It keeps the raw packet text
 * so the local cache can rebuild the room later. The last message is mapped with Gson. The peer's
 * uid and name and the unread count stay at 0 or null until a caller works them out from the
 * member list and sets them.
 */
package com.quareto.tschat.bean;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天房间（会话列表的一项）。由服务器的房间包构造：room_id、is_group、member_list、self_index
 * （登录用户在 member_list 中的位置）、last_message、title（多人会话的名称）；对方 to_uid/to_name 与登录用户在
 * 该房间的未读数 isNew 由调用者按成员算出后设置。
 */
public class ModelChatUserList extends Entity {
	/** 构造它的房间包，本地缓存存的就是它 */
	private final String json;
	private int room_id;
	/** 1：两人会话 */
	private int is_group;
	private int self_index;
	private List<ModelMemberList> memList = new ArrayList<ModelMemberList>();
	private ModelChatMessage last_message;
	private String title;
	/**
	 * to_uid, to_name and isNew never come from the packet; only the setters change them.
	 */
	private int to_uid;
	private String to_name;
	private int isNew;

	public ModelChatUserList(JSONObject o) {
		// The packet is serialised before any field is read, so getJson returns everything the
		// constructor received, including keys this class ignores.
		json = o.toString();
		room_id = o.optInt("room_id");
		is_group = o.optInt("is_group");
		self_index = o.optInt("self_index");
		title = o.optString("title");
		JSONArray members = o.optJSONArray("member_list");
		// optJSONArray gives null when member_list is absent or not an array, which leaves memList
		// empty rather than null.
		if (members != null) {
			for (int i = 0; i < members.length(); i++) {
				memList.add(new ModelMemberList(members.optJSONObject(i)));
			}
		}
		JSONObject last = o.optJSONObject("last_message");
		// last_message stays null when the packet has none; the cache stores mtime 0 for such a
		// room.
		if (last != null) {
			last_message = new Gson().fromJson(last.toString(), ModelChatMessage.class);
		}
	}

	public int getRoom_id() {
		return room_id;
	}

	public int getIs_group() {
		return is_group;
	}

	public int getSelf_index() {
		return self_index;
	}

	public List<ModelMemberList> getMemList() {
		return memList;
	}

	public ModelChatMessage getLast_message() {
		return last_message;
	}

	public int getTo_uid() {
		return to_uid;
	}

	public void setTo_uid(int to_uid) {
		this.to_uid = to_uid;
	}

	public String getTo_name() {
		return to_name;
	}

	public void setTo_name(String to_name) {
		this.to_name = to_name;
	}

	public String getTitle() {
		return title;
	}

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public String getJson() {
		return json;
	}
}
