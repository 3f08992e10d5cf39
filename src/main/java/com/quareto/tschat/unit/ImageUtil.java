/*
 * Returns the external storage root path when storage is mounted, or null otherwise, so callers
 * must check for null.
 */
package com.quareto.tschat.unit;

import android.os.Environment;

/**
 * 图片存储相关工具
 */
public class ImageUtil {

    /**
     * SD 卡根目录，未挂载时返回 null
     */
    public static String getSDPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }
}
