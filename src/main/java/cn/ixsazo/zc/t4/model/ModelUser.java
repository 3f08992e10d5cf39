package cn.ixsazo.zc.t4.model;

import java.io.Serializable;

/**
 * 用户
 */
public class ModelUser implements Serializable {
	private int uid;
	private String uname;
	private String oauth_token;
	private String oauth_token_secret;
	private String phone;
	/** 认证状态：1 已认证，0 审核中，-1 被驳回，其他为未认证 */
	private int user_verified_status;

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

	public int getUser_verified_status() {
		return user_verified_status;
	}
}
