package cn.ixsazo.zc.entity;

import java.io.Serializable;

/**
 * 内置浏览器要打开的页面
 */
public class BrowerEntity implements Serializable {
	private String url;

	public void setUrl(String url) {
		this.url = url;
	}
}
