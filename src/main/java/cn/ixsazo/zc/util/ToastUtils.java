package cn.ixsazo.zc.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import cn.ixsazo.zc.t4.android.Quareto;

/**
 * Toast 工具类
 * <p>
 * 不传 Context 的方法使用应用的 Context；可在子线程调用，会切回主线程显示。
 * showToast 显示在屏幕中间，showToastBottom 显示在底部。
 * </p>
 */
public class ToastUtils {

	private static Toast mToast;

	private static Handler mHandler;

	public static void showToast(String msg) {
		show(null, msg, Toast.LENGTH_SHORT, Gravity.CENTER);
	}

	public static void showToast(int resId) {
		show(null, getString(resId), Toast.LENGTH_SHORT, Gravity.CENTER);
	}

	/**
	 * @param context 为 null 时使用应用的 Context
	 */
	public static void showToast(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT, Gravity.CENTER);
	}

	/**
	 * @param duration Toast.LENGTH_SHORT(0) 或 Toast.LENGTH_LONG(1)
	 */
	public static void showToast(Context context, int duration, String msg) {
		show(context, msg, duration, Gravity.CENTER);
	}

	public static void showLongToast(String msg) {
		show(null, msg, Toast.LENGTH_LONG, Gravity.CENTER);
	}

	public static void showToastBottom(String msg) {
		show(null, msg, Toast.LENGTH_SHORT, Gravity.BOTTOM);
	}

	public static void showToastBottom(int resId) {
		show(null, getString(resId), Toast.LENGTH_SHORT, Gravity.BOTTOM);
	}

	public static void showLongToastBottom(String msg) {
		show(null, msg, Toast.LENGTH_LONG, Gravity.BOTTOM);
	}

	private static String getString(int resId) {
		Context context = Quareto.getContext();
		return context == null ? null : context.getString(resId);
	}

	private static void show(Context context, final String msg, final int duration, final int gravity) {
		final Context ctx = context != null ? context.getApplicationContext() : Quareto.getContext();
		if (ctx == null || msg == null || msg.length() == 0) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			makeToast(ctx, msg, duration, gravity);
		} else {
			// 子线程回调里调用时切回主线程
			synchronized (ToastUtils.class) {
				if (mHandler == null) {
					mHandler = new Handler(Looper.getMainLooper());
				}
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					makeToast(ctx, msg, duration, gravity);
				}
			});
		}
	}

	private static void makeToast(Context context, String msg, int duration, int gravity) {
		// 取消上一个，避免连续提示排队
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(context, msg, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		if (gravity == Gravity.CENTER) {
			mToast.setGravity(Gravity.CENTER, 0, 0);
		}
		mToast.show();
	}
}
