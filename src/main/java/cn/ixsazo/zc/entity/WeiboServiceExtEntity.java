package cn.ixsazo.zc.entity;

import java.io.Serializable;

/**
 * 服务（借用的最小副本（helper B 的类），只有创客认证页（ActivitySelectedMarkerType 及其 ActivityCreateMarker）调用的成员；合并时以 B 的为准）
 */
public class WeiboServiceExtEntity implements Serializable {

	/**
	 * 服务标签
	 */
	public static class LableEntity implements Serializable {
	}
}
