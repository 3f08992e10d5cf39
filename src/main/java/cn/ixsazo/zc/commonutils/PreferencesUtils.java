/*
 * Reads and writes strings in the app's default shared preferences, which are always reached
 * through the application context.
 */
package cn.ixsazo.zc.commonutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 默认 SharedPreferences 的读写
 */
public class PreferencesUtils {

    private static SharedPreferences getDefaultSP(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * 从默认 SharedPreferences 中读取字符串
     *
     * @return 没有保存过时返回 null
     */
    public static String getStringFromDefoultSP(Context context, String key) {
        return getDefaultSP(context).getString(key, null);
    }

    /**
     * 向默认 SharedPreferences 中写入字符串
     */
    public static boolean putString2DefoultSP(Context context, String key, String value) {
        // commit writes synchronously and returns whether the write reached storage, so it blocks
        // the calling thread until that is done.
        return getDefaultSP(context).edit().putString(key, value).commit();
    }
}
