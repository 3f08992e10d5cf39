/*
 * Carries a maker's verification record, whether it was read from the server or kept as a local
 * draft. The record holds the review status and reject reason, the user group, the chosen
 * service-type ids and tags, personal and contact details, the area, free texts and proof images.
 * Every field the user fills in has a setter, while verified and reject_reason have only getters,
 * so changing a draft cannot change the review result. AttachmentEntity lets its url be rewritten
 * but not its id.
 */
package cn.ixsazo.zc.entity;

import cn.ixsazo.zc.t4.model.ModelMyTag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 创客认证信息（认证状态、资料、服务类型、认证图片）；也作为本地草稿保存
 */
public class VerifyInfoEntity implements Serializable {
	/** 认证状态：-1 已驳回，0 待审核，1 已通过 */
	private int verified;
	/** 驳回原因 */
	private String reject_reason;
	/** 5 个人创客，6 机构创客 */
	private int usergroup_id;
	/** 服务类型 id，逗号分隔 */
	private String user_verified_category_id;
	private String realname;
	private String idcard;
	private String phone;
	private String email;
	private String address;
	/**
	 * Paired with area_name; each has its own setter, so a caller that changes the area must set
	 * both to keep them matching.
	 */
	private String area_id;
	private String area_name;
	private String info;
	private String reason;
	private String company;
	/** 服务类型 */
	private ArrayList<ModelMyTag> tags;
	/** 认证资料图片 */
	private List<AttachmentEntity> attachment;

	public int getVerified() {
		return verified;
	}

	public String getReject_reason() {
		return reject_reason;
	}

	public int getUsergroup_id() {
		return usergroup_id;
	}

	/**
	 * Accepts any int; only 5 and 6 are documented above.
	 */
	public void setUsergroup_id(int usergroup_id) {
		this.usergroup_id = usergroup_id;
	}

	public String getUser_verified_category_id() {
		return user_verified_category_id;
	}

	/**
	 * Must stay in step with tags, because both describe the chosen service types; for example,
	 * tags with ids 3 and 7 pair with "3,7".
	 */
	public void setUser_verified_category_id(String user_verified_category_id) {
		this.user_verified_category_id = user_verified_category_id;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getArea_id() {
		return area_id;
	}

	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}

	public String getArea_name() {
		return area_name;
	}

	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public ArrayList<ModelMyTag> getTags() {
		return tags;
	}

	/**
	 * Stores the given list itself, so later changes the caller makes to that list show here too.
	 */
	public void setTags(ArrayList<ModelMyTag> tags) {
		this.tags = tags;
	}

	public List<AttachmentEntity> getAttachment() {
		return attachment;
	}

	/**
	 * Keeps the caller's list reference; it is not copied.
	 */
	public void setAttachment(List<AttachmentEntity> attachment) {
		this.attachment = attachment;
	}

	/**
	 * 认证资料图片：附件 id 与地址
	 */
	public class AttachmentEntity implements Serializable {
		/**
		 * Has no setter, so the id cannot change once the object is filled.
		 */
		private int id;
		private String url;

		public int getId() {
			return id;
		}

		public String getUrl() {
			return url;
		}

		/**
		 * The only setter in AttachmentEntity; the url can be replaced while the id stays the
		 * same.
		 */
		public void setUrl(String url) {
			this.url = url;
		}
	}
}
