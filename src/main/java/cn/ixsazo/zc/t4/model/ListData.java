package cn.ixsazo.zc.t4.model;

import java.util.ArrayList;

/**
 * 列表数据（借用的最小副本，以所有者的版本为准）
 */
public class ListData<T> extends ArrayList<T> {
}
