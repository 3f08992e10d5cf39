package cn.ixsazo.zc.android.homepage;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.android.fragment.FragmentHome;

/**
 * 首页标签页
 */
public class HomeFragment extends FragmentHome {

	@Override
	public int getLayoutId() {
		return R.layout.fragment_home;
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
