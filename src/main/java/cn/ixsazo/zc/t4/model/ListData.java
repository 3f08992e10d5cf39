package cn.ixsazo.zc.t4.model;

import java.util.ArrayList;

/**
 * 接口返回的一组数据
 */
public class ListData<T> extends ArrayList<T> {
}
