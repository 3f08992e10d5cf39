package cn.ixsazo.zc.t4.unit;

import android.content.Context;

/**
 * 单位换算
 */
public class UnitSociax {

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 窗口（屏幕）宽度，单位 px
     */
    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
