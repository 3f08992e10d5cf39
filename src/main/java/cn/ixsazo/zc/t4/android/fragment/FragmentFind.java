/*
 * Tab that only hosts the nearby-people list as a child fragment in fl_find_content.
 */
package cn.ixsazo.zc.t4.android.fragment;

import cn.ixsazo.zc.R;

/**
 * 发现标签页：页头下是附近的人（FragmentFindPeopleNearBy）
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
		// Uses replace rather than add, so each newly created view gets exactly one list fragment
		// in the container.
		getChildFragmentManager().beginTransaction()
				.replace(R.id.fl_find_content, new FragmentFindPeopleNearBy()).commit();
	}
}
