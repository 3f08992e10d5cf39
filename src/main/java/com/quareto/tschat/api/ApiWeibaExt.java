/*
 * Holds the module name and action name constants for WeibaExt calls.
 */
package com.quareto.tschat.api;

public interface ApiWeibaExt {

	/**
	 * 模块名
	 */
	public static final String MOD_NAME = "WeibaExt";

	/**
	 * 获取贴吧帖子的外链信息(含商品，投票)
	 */
	public static final String GET_RELATE_INFO = "getWeibaListRelate";

}
