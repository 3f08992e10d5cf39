/*
 * A Serializable page description carried in an Intent. share has only a setter here.
 */
package cn.ixsazo.zc.entity;

import java.io.Serializable;

/**
 * 交给 BrowerActivity 打开的网页：地址（以 / 开头时为本站的相对地址）、是否可分享
 */
public class BrowerEntity implements Serializable {
	private String url;
	private boolean share;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setShare(boolean share) {
		this.share = share;
	}
}
