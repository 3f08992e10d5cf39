package cn.ixsazo.zc.t4.model;

import java.io.Serializable;

/**
 * 服务类型标签（借用的最小副本，helper B 的类）
 */
public class ModelMyTag implements Serializable {
	private int tag_id;
	private String tag_name;
}
