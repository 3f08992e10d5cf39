package cn.ixsazo.zc.t4.android.data;

import java.io.File;

import cn.ixsazo.zc.t4.android.Quareto;

/**
 * 应用内的固定值
 */
public class StaticInApp {
    /**
     * 上传前压缩图片的保存目录（应用缓存目录下）
     */
    public static final String FILEPATH = new File(Quareto.getContext().getCacheDir(), "upload").getAbsolutePath();
}
