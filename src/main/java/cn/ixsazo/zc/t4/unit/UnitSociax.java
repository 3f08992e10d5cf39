package cn.ixsazo.zc.t4.unit;

import android.content.Context;

/**
 * 界面尺寸换算（借用的最小副本，以所有者的版本为准）
 */
public class UnitSociax {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
