package cn.ixsazo.zc.commonutils;

import android.content.Context;

/**
 * 参数检查工具类
 */
public class StackTraceUtils {

    /**
     * 检查 Context 不为空
     *
     * @throws IllegalArgumentException context 为 null 时抛出
     */
    public static void checkContext(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context 不能为空");
        }
    }
}
