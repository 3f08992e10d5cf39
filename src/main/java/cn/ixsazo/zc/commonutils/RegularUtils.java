/*
 * Checks whether a string is a valid push tag or alias.
 */
package cn.ixsazo.zc.commonutils;

import java.util.regex.Pattern;

/**
 * 正则校验工具类
 */
public class RegularUtils {

    /**
     * 极光推送 tag / alias 允许的字符：中文、字母、数字、下划线和 !@#$&*+=.|
     */
    private static final Pattern TAG_ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");

    /**
     * 极光推送 tag / alias 最长 40 字节（UTF-8）
     */
    private static final int TAG_ALIAS_MAX_BYTES = 40;

    /**
     * 校验极光推送的 tag 或 alias 是否合法
     */
    public static boolean isValidTagAndAlias(String s) {
        if (s == null || s.length() == 0) {
            return false;
        }
        try {
            // Length is counted in UTF-8 bytes, not characters, and each allowed Chinese character
            // takes 3 bytes. So 14 of them (42 bytes) fail, while 13 (39 bytes) pass.
            if (s.getBytes("UTF-8").length > TAG_ALIAS_MAX_BYTES) {
                return false;
            }
        } catch (java.io.UnsupportedEncodingException e) {
            return false;
        }
        return TAG_ALIAS.matcher(s).matches();
    }
}
