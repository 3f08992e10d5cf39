/*
 * User record that serves both as a query key and as a parsed profile: the constructor sets only
 * the identity, credential and phone fields, and getters read the profile fields.
 */
package cn.ixsazo.zc.t4.model;

import java.io.Serializable;
import java.util.List;

/**
 * 用户：字段名即接口（User/show）返回的 JSON 键
 */
public class ModelUser extends SociaxItem implements Serializable {
	private int uid;
	private String uname;
	/**
	 * Token pair returned by getToken and getSecretToken.
	 */
	private String oauth_token;
	private String oauth_token_secret;
	private String phone;
	/** 头像地址 */
	private String face;
	/** 简介 */
	private String intro;
	/** 认证状态：1 已认证（掌柜），0 审核中，-1 驳回，其他为未认证 */
	private int user_verified_status;
	/** 粉丝数：关注该用户的人数 */
	private int followers_count;
	/** 关注数：该用户关注的人数 */
	private int followed_count;
	/** 动态（微博）数 */
	private int weibo_count;
	/** 性别：1 男，2 女 */
	private int sex;
	/** 最近登录时间（秒） */
	private long last_login;
	/** 用户的标签（发现页附近的人） */
	private List<ModelMyTag> tags;

	/**
	 * Fields not passed here keep their defaults: counts and status are 0, which the status
	 * comment reads as under review, and face, intro and tags are null. ActivityUserInfo_2 builds
	 * a query with only uid in this way.
	 */
	public ModelUser(int uid, String uname, String token, String secretToken, String phone) {
		this.uid = uid;
		this.uname = uname;
		this.oauth_token = token;
		this.oauth_token_secret = secretToken;
		this.phone = phone;
	}

	public int getUid() {
		return uid;
	}

	public String getToken() {
		return oauth_token;
	}

	public String getSecretToken() {
		return oauth_token_secret;
	}

	public String getUserPhone() {
		return phone;
	}

	public String getUserName() {
		return uname;
	}

	public String getFace() {
		return face;
	}

	public String getIntro() {
		return intro;
	}

	public int getUser_verified_status() {
		return user_verified_status;
	}

	public int getFollowersCount() {
		return followers_count;
	}

	public int getFollowedCount() {
		return followed_count;
	}

	public int getWeiboCount() {
		return weibo_count;
	}

	public int getSex() {
		return sex;
	}

	public long getLast_login() {
		return last_login;
	}

	public List<ModelMyTag> getTags() {
		return tags;
	}
}
