package cn.ixsazo.zc.t4.model;

import java.io.Serializable;

/**
 * 列表中的一项（用户、草稿等）
 */
public abstract class SociaxItem implements Serializable {
}
