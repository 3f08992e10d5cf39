package cn.ixsazo.zc.t4.android.fragment;

/**
 * 首页（借用的最小副本，以所有者的版本为准）
 */
public class FragmentHome {
}
