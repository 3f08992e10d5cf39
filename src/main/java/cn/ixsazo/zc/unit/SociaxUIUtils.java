package cn.ixsazo.zc.unit;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 界面相关工具：网络状态、软键盘、屏幕尺寸
 */
public class SociaxUIUtils {

	/**
	 * 当前是否有可用的网络连接
	 */
	public boolean isNetworkConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 隐藏软键盘
	 *
	 * @param view 输入框；未加到窗口上（如 new EditText(this)）时改用 Activity 当前窗口
	 */
	public static void hideSoftKeyboard(Context context, View view) {
		if (context == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		IBinder token = view == null ? null : view.getWindowToken();
		if (token == null && context instanceof Activity) {
			Activity activity = (Activity) context;
			View focus = activity.getCurrentFocus();
			if (focus != null) {
				token = focus.getWindowToken();
			} else if (activity.getWindow() != null) {
				token = activity.getWindow().getDecorView().getWindowToken();
			}
		}
		if (token != null) {
			imm.hideSoftInputFromWindow(token, 0);
		}
	}

	/**
	 * 屏幕宽度，单位 px
	 */
	public static int getWindowWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * dp 转 px
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
