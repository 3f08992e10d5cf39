package cn.ixsazo.zc.t4.android.fragment;

/**
 * 主页标签页的基类（ActivityHome 的首页标签放的是它的子类 HomeFragment）
 */
public abstract class FragmentHome extends FragmentSociax {
}
