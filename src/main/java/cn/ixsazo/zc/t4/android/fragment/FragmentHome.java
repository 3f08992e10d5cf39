package cn.ixsazo.zc.t4.android.fragment;

import android.os.Bundle;

/**
 * 主页标签页的基类（ActivityHome 的首页标签放的是它的子类 HomeFragment）。
 * 首页里的列表页通过 getInstance() 找到首页，滚动时收起或放下首页的头部
 */
public abstract class FragmentHome extends FragmentSociax {
	private static FragmentHome instance;

	/**
	 * 最近创建的首页
	 */
	public static FragmentHome getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	/**
	 * 收起头部（上移到屏幕外）
	 */
	public abstract void animatorHide();

	/**
	 * 放下头部
	 *
	 * @param isAnimation 是否带动画；为 false 时直接回到原位
	 */
	public abstract void animatorShow(boolean isAnimation);
}
