package cn.ixsazo.zc.t4.android.fragment;

import android.support.v4.app.Fragment;

/**
 * 我的好友页（ActivityHome 留有它的位置，尚未放进标签）
 */
public class FragmentMyFriends extends Fragment {
}
