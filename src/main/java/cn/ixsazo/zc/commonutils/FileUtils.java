/*
 * Two file helpers, recursive deletion and channel-based copying, that report success as a boolean
 * instead of throwing. The copy logs IOExceptions and closes both streams quietly in its finally
 * block.
 */
package cn.ixsazo.zc.commonutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * 文件操作工具类
 */
public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * 删除目录下的所有文件
     *
     * @param dir        目录（也可以是单个文件）
     * @param deleteSelf 是否连目录本身一起删除；false 时只清空目录
     * @return 全部删除成功返回 true
     */
    public static boolean deleteDir(File dir, boolean deleteSelf) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        boolean result = true;
        // Each child is deleted first, with deleteSelf true. A failed child is recorded but does
        // not stop the others, and a directory that still has children cannot be deleted itself.
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (!deleteDir(child, true)) {
                        result = false;
                    }
                }
            }
        }
        // A plain file is deleted whatever deleteSelf says, but a directory only when deleteSelf
        // is true, so deleteDir(dir, false) empties it and keeps it.
        if (deleteSelf || !dir.isDirectory()) {
            if (!dir.delete()) {
                result = false;
            }
        }
        return result;
    }

    /**
     * 用 FileChannel 复制文件，目标文件已存在时覆盖
     *
     * @return 复制成功返回 true
     */
    public static boolean fastCopyFile(File from, File to) {
        if (from == null || to == null || !from.isFile()) {
            return false;
        }
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            FileChannel inChannel = in.getChannel();
            FileChannel outChannel = out.getChannel();
            long size = inChannel.size();
            long position = 0;
            // transferTo may move fewer bytes than asked, so the loop continues until the whole
            // source size is copied. An empty source skips the loop but still leaves an empty
            // target file.
            while (position < size) {
                position += inChannel.transferTo(position, size - position, outChannel);
            }
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "复制文件失败", e);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
