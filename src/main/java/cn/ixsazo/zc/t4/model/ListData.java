package cn.ixsazo.zc.t4.model;

import java.util.ArrayList;

/**
 * 列表数据：接口返回的一组数据项
 */
public class ListData<T> extends ArrayList<T> {
}
