/*
 * Reads this app's version name from the package manager.
 */
package cn.ixsazo.zc.commonutils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息工具类
 */
public class ApplicationUtils {

    private static final String TAG = ApplicationUtils.class.getSimpleName();

    /**
     * 当前应用的版本名（versionName），取不到时返回 ""
     */
    public static String getVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A missing versionName and an unknown package both give an empty string, so the
            // method never returns null.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "获取版本号失败", e);
            return "";
        }
    }
}
