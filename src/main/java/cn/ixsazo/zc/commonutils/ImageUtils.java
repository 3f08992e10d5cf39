/*
 * Image helpers that read dimensions and shrink images to a size limit given in KB. Every
 * compressing path goes through compressToBytes, which lowers JPEG quality in steps of 10 until
 * the bytes fit or quality reaches 10, so the result can still be over the limit.
 * compressImageFileByLimitSize copies files that are already small enough. Otherwise it decodes
 * with power-of-two sampling so the long side is at most MAX_SIDE, then compresses.
 */
package cn.ixsazo.zc.commonutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具类：读取尺寸、按大小压缩
 * <p>
 * 压缩大小的单位都是 KB，传入 -1（或不大于 0 的值）时使用默认上限 DEFAULT_MAX_SIZE_KB
 * </p>
 */
public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();

    /**
     * 默认压缩上限，单位 KB
     */
    public static final int DEFAULT_MAX_SIZE_KB = 500;

    /**
     * 压缩前长边的最大像素，超过时先按 2 的倍数采样，避免内存溢出
     */
    private static final int MAX_SIDE = 1920;

    /**
     * 读取图片原始宽高
     *
     * @return {宽, 高}
     * @throws IOException 文件不存在或不是图片
     */
    public static int[] getImageOriginalInfo(String path) throws IOException {
        if (path == null || !new File(path).isFile()) {
            throw new IOException("图片文件不存在:" + path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, so no pixel memory is allocated. For a non-image, outWidth
        // and outHeight stay at -1 or 0, and the next check rejects them.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("无法读取图片尺寸:" + path);
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * 把 Bitmap 压缩为 JPEG 流，大小不超过 maxSizeKb
     */
    public static InputStream compressImageToInputStream(Bitmap bitmap, int maxSizeKb) throws IOException {
        if (bitmap == null) {
            throw new IOException("bitmap is null");
        }
        return new ByteArrayInputStream(compressToBytes(bitmap, maxSizeKb));
    }

    /**
     * 把 Bitmap 压缩为 JPEG 保存到 path，大小不超过 targetSizeKb
     *
     * @return 保存成功返回 true
     */
    public static boolean compressBitmap2DiscBelowTargetSize(Bitmap bitmap, String path, int targetSizeKb) throws IOException {
        if (bitmap == null || path == null) {
            return false;
        }
        byte[] data = compressToBytes(bitmap, targetSizeKb);
        File file = new File(path);
        File parent = file.getParentFile();
        // Missing parent directories are created before writing. true means a non-empty file now
        // exists at path.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        writeFile(file, data);
        return file.length() > 0;
    }

    /**
     * 把图片文件压缩到 limitSizeKb 以内，保存为 dir/fileName
     * <p>
     * 原图已不超过上限时直接复制
     * </p>
     *
     * @return 保存的文件
     */
    public static File compressImageFileByLimitSize(String srcPath, int limitSizeKb, String dir, String fileName) throws IOException {
        File src = srcPath == null ? null : new File(srcPath);
        if (src == null || !src.isFile()) {
            throw new IOException("图片文件不存在:" + srcPath);
        }
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File saveFile = new File(dirFile, fileName);
        // A limit of 0 or less falls back to 500 KB. For example, limitSizeKb 200 gives 204,800
        // bytes, and a 150 KB source is then copied unchanged.
        long limit = (limitSizeKb > 0 ? limitSizeKb : DEFAULT_MAX_SIZE_KB) * 1024L;
        if (src.length() <= limit) {
            if (!FileUtils.fastCopyFile(src, saveFile)) {
                throw new IOException("复制图片失败:" + srcPath);
            }
            return saveFile;
        }
        Bitmap bitmap = decodeSampled(srcPath);
        if (bitmap == null) {
            throw new IOException("无法解码图片:" + srcPath);
        }
        try {
            writeFile(saveFile, compressToBytes(bitmap, limitSizeKb));
        } finally {
            // This method owns the decoded bitmap, so it is recycled even when writing fails.
            bitmap.recycle();
        }
        return saveFile;
    }

    /**
     * 逐步降低 JPEG 质量直到不超过上限（质量最低降到 10）
     */
    private static byte[] compressToBytes(Bitmap bitmap, int maxSizeKb) {
        long limit = (maxSizeKb > 0 ? maxSizeKb : DEFAULT_MAX_SIZE_KB) * 1024L;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Example with a 500 KB limit: a 900 KB first pass at quality 100 is retried at 90, then
        // 80, and so on. The loop stops at the first size at or below the limit, or after quality
        // 10 whatever the size.
        while (baos.size() > limit && quality > 10) {
            quality -= 10;
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        Logger.d(TAG, "compress quality=" + quality + " size=" + baos.size());
        return baos.toByteArray();
    }

    private static Bitmap decodeSampled(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        int longSide = Math.max(options.outWidth, options.outHeight);
        // Doubles the sample size until the long side divided by it is at most 1920. A 5000-pixel
        // side gives 2500 at 2 and 1250 at 4, so the sample is 4. If bounds cannot be read, the
        // side is -1, no sampling happens and the decode returns null.
        while (longSide / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private static void writeFile(File file, byte[] data) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(data);
            fos.flush();
        } finally {
            fos.close();
        }
    }
}
