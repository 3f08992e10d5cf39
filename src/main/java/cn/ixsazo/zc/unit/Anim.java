package cn.ixsazo.zc.unit;

import android.app.Activity;

import cn.ixsazo.zc.R;

/**
 * 界面切换动画
 */
public class Anim {

	/**
	 * 打开新界面：新界面从右边滑入
	 */
	public static void in(Activity activity) {
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
