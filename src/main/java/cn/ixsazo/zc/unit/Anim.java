package cn.ixsazo.zc.unit;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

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

	/**
	 * 关闭界面：不加动画，直接回到上一界面
	 */
	public static void exit(Activity activity) {
		activity.overridePendingTransition(0, 0);
	}

	/**
	 * 加载中：view 绕中心不停旋转，直到 clearAnimation
	 */
	public static void refresh(Context context, View view) {
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(800);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		view.startAnimation(rotate);
	}
}
