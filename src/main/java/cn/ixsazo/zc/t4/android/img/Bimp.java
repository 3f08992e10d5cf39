/*
 * Keeps the shared static lists of selected image paths and bitmaps that other screens read. It
 * also turns a local image file into a downscaled bitmap or an upload stream. revitionImageSize
 * reads only the image bounds first, picks a power-of-two sample size, then decodes the file.
 * getInputStreamFromLocal passes that bitmap to ImageUtils for compression.
 */
package cn.ixsazo.zc.t4.android.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.ixsazo.zc.commonutils.ImageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片的共享缓存：address 为图片路径，bmp 为对应的缩略图，max 为已解码到的位置
 */
public class Bimp {
    /** 缩略图长边的最大像素 */
    private static final int MAX_SIDE = 1000;

    public static int max = 0;
    /**
     * PhotoActivity indexes this list after the server images, so its order is the display order
     * of the local pictures.
     */
    public static List<Bitmap> bmp = new ArrayList<Bitmap>();
    public static List<String> address = new ArrayList<String>();

    /**
     * 按 2 的倍数采样解码图片，长边不超过 1000 像素
     */
    public static Bitmap revitionImageSize(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call fills outWidth and outHeight without allocating
        // pixels. A non-positive size means the file could not be read as an image.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("无法读取图片:" + path);
        }
        int sample = 1;
        // The sample doubles until both sides fit. For a 4000x3000 photo it goes 1, 2, then 4,
        // where 1000x750 no longer exceeds 1000, so the sample is 4.
        while ((options.outWidth / sample) > MAX_SIDE || (options.outHeight / sample) > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 本地图片解码（同 revitionImageSize）后压缩成 JPEG 流，用于上传；读不出时为 null
     */
    public static InputStream getInputStreamFromLocal(String path) {
        try {
            return ImageUtils.compressImageToInputStream(revitionImageSize(path), ImageUtils.DEFAULT_MAX_SIZE_KB);
        } catch (IOException e) {
            // Any read failure reaches callers as null rather than as an exception.
            return null;
        }
    }
}
