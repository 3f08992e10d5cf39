package cn.ixsazo.zc.unit;

import android.graphics.Bitmap;

import cn.ixsazo.zc.commonutils.ImageUtils;
import cn.ixsazo.zc.commonutils.Logger;
import cn.ixsazo.zc.t4.android.img.Bimp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

/**
 * 上传前压缩图片
 */
public class Compress {
    private static final String TAG = Compress.class.getSimpleName();

    /**
     * 把图片压缩为不超过 ImageUtils.DEFAULT_MAX_SIZE_KB 的 JPEG 流；读不出图片时为空流
     */
    public static InputStream compressPic(File file) {
        try {
            Bitmap bitmap = Bimp.revitionImageSize(file.getAbsolutePath());
            return ImageUtils.compressImageToInputStream(bitmap, ImageUtils.DEFAULT_MAX_SIZE_KB);
        } catch (Exception e) {
            Logger.e(TAG, "压缩图片失败:" + file, e);
            return new ByteArrayInputStream(new byte[0]);
        }
    }
}
