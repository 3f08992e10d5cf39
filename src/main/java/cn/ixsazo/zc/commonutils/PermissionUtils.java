/*
 * Checks whether this process, or its caller during an IPC call, holds the permission to write
 * external storage. A null context counts as not granted.
 */
package cn.ixsazo.zc.commonutils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 权限检查工具类
 */
public class PermissionUtils {

    /**
     * 是否有写外部存储的权限
     */
    public static boolean hasExternalStoragePermission(Context context) {
        if (context == null) {
            return false;
        }
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
