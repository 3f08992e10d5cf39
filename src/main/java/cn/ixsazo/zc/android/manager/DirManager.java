/*
 * Resolves the app's cache directories, using external storage when it is mounted and write
 * permission is granted, otherwise the app's internal cache directory. init must run once with a
 * Context before any lookup: it records both base paths and sets hasInit, and every lookup returns
 * null until then. getDirByTarget maps a DirType to its relative path, and getDiscCacheDirByTarget
 * joins that path onto the chosen base. The returned File objects are only built here, not created
 * on disk.
 */
package cn.ixsazo.zc.android.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import cn.ixsazo.zc.commonutils.Logger;

import java.io.File;

/**
 * Description  :  文件目录管理 ,内部SD卡和外部SD卡相关的文件夹都放在这里
 */
public class DirManager {
    private static final String TAG = DirManager.class.getSimpleName();

    private DirManager() {}

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * lazily, once, under the JVM's class-initialization locking.
     */
    private static class SingletonHolder {
        private static final DirManager INSTANCE = new DirManager();
    }

    public static DirManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    //系统根目录
    public static String discRoot = "msyCache";

    //图片目录
    public static String discImageCacheDir = discRoot + File.separator + "img";

    //闪屏广告图片缓存
    public static String discSplashAdDir = discImageCacheDir + File.separator + "splashAd";

    //崩溃日志目录
    public static String discCrashLogDir = discRoot + File.separator + "crashLog";

    /**
     * 目录类别
     */
    public enum DirType {
        //闪屏广告图片
        IMAGE_AD_DIR(discSplashAdDir);

        /**
         * Relative path under the chosen base; for IMAGE_AD_DIR with a "/" separator it is
         * "msyCache/img/splashAd".
         */
        private final String path;

        DirType(String path) {
            this.path = path;
        }
    }


    /**
     * 外部存储路径
     */
    private String sdPath = "";

    /**
     * 内部cache路径
     */
    private String internalCachePath = "";

    /**
     * Set to true only by init; lookups log an error and return null while it is false.
     */
    public boolean hasInit = false;

    private static boolean hasExternalStoragePermission(Context context) {
        int perm = context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 初始化路径 在application中调用此方法
     */
    public void init(Context ctx) {
        // sdPath is filled only when storage is mounted and the permission check passes; otherwise
        // it stays "" and lookups fall back to the internal cache path.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (hasExternalStoragePermission(ctx)) {
                sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
        }

        if (ctx != null) {
            internalCachePath = ctx.getCacheDir().getAbsolutePath();
        }
        // Set even when both paths stay empty, in which case every lookup returns null.
        hasInit = true;
    }

    /**
     * 按类别获取缓存目录
     */
    public File getDirByTarget(DirType type) {
        return getDiscCacheDirByTarget(type.path);
    }

    /**
     * 获取缓存目录, 优先使用外部存储, 不可用时使用内部cache目录
     *
     * @param cacheDir 二级目录 比如img等
     * @return 目录, 未初始化或无可用路径时为null
     */
    public File getDiscCacheDirByTarget(String cacheDir) {
        return getDiscCacheDirByTarget(cacheDir, true);
    }

    /**
     * 获取缓存目录
     *
     * @param cacheDir       二级目录 比如img等
     * @param preferExternal 是否优先使用外部存储; 外部存储不可用或为false时使用内部cache目录
     * @return 目录, 未初始化或无可用路径时为null
     */
    public File getDiscCacheDirByTarget(String cacheDir, boolean preferExternal) {

        if (!hasInit) {
            Logger.e(TAG, "需要现在application中初始化,否则无法获取app的目录环境");
            return null;
        }

        // Example: with sdPath "/storage/emulated/0" and cacheDir "msyCache/img", this returns
        // "/storage/emulated/0/msyCache/img"; with preferExternal false the internal cache path is
        // used as the base instead.
        if (preferExternal) {
            if (!TextUtils.isEmpty(sdPath)) {
                return new File(sdPath, cacheDir);
            }
            Logger.w(TAG, "can't get sd path,make sure the sd exist or the WRITE_EXTERNAL_STORAGE permission is allow");
        }
        if (!TextUtils.isEmpty(internalCachePath)) {
            return new File(internalCachePath, cacheDir);
        } else {
            Logger.w(TAG, "can't get sd path,make sure the sd exist or the WRITE_EXTERNAL_STORAGE permission is allow");
        }
        return null;
    }


}
