/*
 * Turns the back key into a two-press exit. The first press shows a toast and opens a 2-second
 * window, and a second press inside that window closes every tracked activity through
 * Quareto.exitApp.
 */
package cn.ixsazo.zc.t4.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

/**
 * 连按两次返回键退出：第一次提示，2 秒内再按一次关闭所有界面
 */
public class DoubleClickExitHelper {
	private static final long EXIT_INTERVAL = 2000;

	private final Activity mActivity;
	/**
	 * True while the window is open; onBackTimeRunnable sets it back to false.
	 */
	private boolean isOnKeyBacking;
	private Handler mHandler;
	private Toast mBackToast;

	public DoubleClickExitHelper(Activity activity) {
		mActivity = activity;
		mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 处理返回键，其他键返回 false
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		if (isOnKeyBacking) {
			// Removing the pending reset stops it from running after the exit has begun.
			mHandler.removeCallbacks(onBackTimeRunnable);
			if (mBackToast != null) {
				mBackToast.cancel();
			}
			Quareto.exitApp();
		} else {
			isOnKeyBacking = true;
			if (mBackToast == null) {
				mBackToast = Toast.makeText(mActivity, "再按一次退出程序", Toast.LENGTH_SHORT);
			}
			mBackToast.show();
			mHandler.postDelayed(onBackTimeRunnable, EXIT_INTERVAL);
		}
		// Back is always consumed here, so the activity's own back handling does not run for it.
		return true;
	}

	private final Runnable onBackTimeRunnable = new Runnable() {
		@Override
		public void run() {
			isOnKeyBacking = false;
			if (mBackToast != null) {
				mBackToast.cancel();
			}
		}
	};
}
