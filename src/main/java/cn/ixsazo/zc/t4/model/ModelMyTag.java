package cn.ixsazo.zc.t4.model;

import java.io.Serializable;

/**
 * 服务类型标签（借用的最小副本（helper B 的类），只有创客认证页（ActivitySelectedMarkerType 及其 ActivityCreateMarker）调用的成员；合并时以 B 的为准）
 */
public class ModelMyTag implements Serializable {
	private int tag_id;
	private String tag_name;

	public int getTag_id() {
		return tag_id;
	}

	public void setTag_id(int tag_id) {
		this.tag_id = tag_id;
	}

	public String getTag_name() {
		return tag_name;
	}

	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}
}
