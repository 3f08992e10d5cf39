/*
 * Base for the tab fragments. onCreateView inflates the layout from getLayoutId and then runs the
 * four init hooks in a fixed order.
 */
package cn.ixsazo.zc.t4.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ixsazo.zc.t4.adapter.AdapterSociaxList;

/**
 * Fragment 基类：依次 initIntentData、initView、initListener、initData
 */
public abstract class FragmentSociax extends Fragment {

	protected View view;
	/** 有列表的页面设置，没有时为 null */
	protected AdapterSociaxList adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// view is stored first because findViewById searches it. Calling findViewById before
		// onCreateView would hit a null view, and initListener relies on the widgets that initView
		// has already found.
		view = inflater.inflate(getLayoutId(), container, false);
		initIntentData();
		initView();
		initListener();
		initData();
		return view;
	}

	public View findViewById(int id) {
		return view.findViewById(id);
	}

	/**
	 * 页面列表的 Adapter，没有列表时为 null
	 */
	public AdapterSociaxList getAdapter() {
		return adapter;
	}

	public abstract int getLayoutId();

	public abstract void initView();

	public abstract void initIntentData();

	public abstract void initListener();

	public abstract void initData();
}
