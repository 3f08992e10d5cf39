/*
 * Sets the status bar color of the given activity's window.
 */
package cn.ixsazo.zc.android.util;

import android.app.Activity;

/**
 * 状态栏颜色
 */
public class StatusBarUtil {

    public static void setColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }
}
