package cn.ixsazo.zc.t4.adapter;

import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * 列表 Adapter 基类：下拉刷新取最新一页，上拉加载取下一页
 */
public abstract class AdapterSociaxList extends BaseAdapter {

	/** 列表底部“加载更多”里正在转动的图标，加载完时停下并隐藏；没有时为 null */
	public ImageView animView;

	/**
	 * 刷新：重新取第一页
	 */
	public abstract void doRefreshHeader();

	/**
	 * 加载更多：取下一页
	 */
	public abstract void doRefreshFooter();
}
