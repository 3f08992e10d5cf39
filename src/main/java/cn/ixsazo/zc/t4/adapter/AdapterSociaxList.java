package cn.ixsazo.zc.t4.adapter;

import android.widget.BaseAdapter;

/**
 * 列表 Adapter 基类：下拉刷新取最新一页，上拉加载取下一页
 */
public abstract class AdapterSociaxList extends BaseAdapter {

	/**
	 * 刷新：重新取第一页
	 */
	public abstract void doRefreshHeader();

	/**
	 * 加载更多：取下一页
	 */
	public abstract void doRefreshFooter();
}
