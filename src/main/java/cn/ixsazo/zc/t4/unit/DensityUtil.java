package cn.ixsazo.zc.t4.unit;

import android.content.Context;

/**
 * dp 与 px 换算（按 context 的屏幕密度）
 */
public class DensityUtil {

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        return UnitSociax.dip2px(context, dpValue);
    }
}
