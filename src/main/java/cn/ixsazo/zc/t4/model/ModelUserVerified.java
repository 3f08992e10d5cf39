/*
 * Certificate data with getters only; every field is a string.
 */
package cn.ixsazo.zc.t4.model;

import java.io.Serializable;

/**
 * 一个用户已通过的认证（证书上显示的内容）：usergroup_id 5 实名认证、6 机构认证，其他为未认证；
 * 证件号与手机号是完整的，显示时打码；verified_time 为认证通过的时间（秒）
 */
public class ModelUserVerified implements Serializable {
	/**
	 * Group id as text, so compare it with "5" and "6".
	 */
	private String usergroup_id;
	private String realname;
	private String idcard;
	private String phone;
	private String company;
	/**
	 * Seconds as text.
	 */
	private String verified_time;

	public String getUsergroup_id() {
		return usergroup_id;
	}

	public String getRealname() {
		return realname;
	}

	public String getIdcard() {
		return idcard;
	}

	public String getPhone() {
		return phone;
	}

	public String getCompany() {
		return company;
	}

	public String getVerified_time() {
		return verified_time;
	}
}
