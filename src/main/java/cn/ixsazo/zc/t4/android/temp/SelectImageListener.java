package cn.ixsazo.zc.t4.android.temp;

import android.app.Activity;

/**
 * 拍照或从相册选图的结果（借用的最小副本，以所有者的版本为准）
 */
public class SelectImageListener {
    private Activity activity;
    private String imagePath;

    public SelectImageListener(Activity activity) {
        this.activity = activity;
    }

    public String getImagePath() {
        return imagePath;
    }
}
