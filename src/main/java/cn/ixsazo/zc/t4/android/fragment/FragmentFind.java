package cn.ixsazo.zc.t4.android.fragment;

import cn.ixsazo.zc.R;

/**
 * 发现标签页
 */
public class FragmentFind extends FragmentSociax {

	@Override
	public int getLayoutId() {
		return R.layout.fragment_find;
	}

	@Override
	public void initView() {
	}

	@Override
	public void initIntentData() {
	}

	@Override
	public void initListener() {
	}

	@Override
	public void initData() {
	}
}
