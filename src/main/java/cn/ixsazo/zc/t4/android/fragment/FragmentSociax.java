package cn.ixsazo.zc.t4.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类：依次 initIntentData、initView、initListener、initData
 */
public abstract class FragmentSociax extends Fragment {

	protected View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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

	public abstract int getLayoutId();

	public abstract void initView();

	public abstract void initIntentData();

	public abstract void initListener();

	public abstract void initData();
}
