/*
 * Launcher config holding update flags, the demand-tab switch and a nested splash ad, read through
 * getters.
 */
package cn.ixsazo.zc.t4.model;

import java.io.Serializable;

/**
 * 启动配置（Public/init_launcher）：版本更新、需求开关、闪屏广告
 */
public class ModelVersion implements Serializable {
	/** 1 强制更新 */
	private int update_ismust;
	/** 1 有新版本 */
	private int update_version;
	/** 更新说明 */
	private String update_detail;
	/** 新版本下载地址 */
	private String update_url;
	/** 0 时非认证用户不显示需求 */
	private int is_show_demand_tab;
	/** 闪屏广告 */
	private ModeSplashAD ad_info;

	public int getUpdate_ismust() {
		return update_ismust;
	}

	public int getUpdate_version() {
		return update_version;
	}

	public String getUpdate_detail() {
		return update_detail;
	}

	public String getUpdate_url() {
		return update_url;
	}

	public int getIs_show_demand_tab() {
		return is_show_demand_tab;
	}

	/**
	 * Null unless a parser filled ad_info; check it before calling storage2SP on it.
	 */
	public ModeSplashAD getAd_info() {
		return ad_info;
	}
}
