/*
 * Unit conversions and screen width taken from the system-wide display metrics, which need no
 * Context.
 */
package cn.ixsazo.zc.commonutils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与单位换算，使用系统的 DisplayMetrics，不需要 Context
 */
public class DisplayUtil {

    private static DisplayMetrics getMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /**
     * dp 转 px
     */
    public static int dip2px(float dipValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
        // 1.5 gives 15.5, which truncates to 15; 3 dp gives 5.0, which is 5.
        return (int) (dipValue * getMetrics().density + 0.5f);
    }

    /**
     * 屏幕宽度，单位 px
     */
    public static int getScreenWidth() {
        return getMetrics().widthPixels;
    }
}
