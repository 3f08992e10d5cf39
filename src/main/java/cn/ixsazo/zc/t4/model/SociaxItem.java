package cn.ixsazo.zc.t4.model;

import java.io.Serializable;

/**
 * 列表数据项的基类：用户、服务、草稿等都放在 ListData&lt;SociaxItem&gt; 中传递
 */
public abstract class SociaxItem implements Serializable {
}
