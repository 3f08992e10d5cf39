package cn.ixsazo.zc.t4.android.img;

import android.content.Context;
import android.widget.ImageView;

import cn.ixsazo.zc.commonutils.GlideUtils;
import cn.ixsazo.zc.commonutils.Logger;

/**
 * 网络图片加载到 ImageView
 */
public class UIImageLoader {
    private static final String TAG = UIImageLoader.class.getSimpleName();
    private Context context;

    private UIImageLoader(Context context) {
        this.context = context;
    }

    public static UIImageLoader getInstance(Context context) {
        return new UIImageLoader(context);
    }

    public void displayImage(String url, ImageView imageView) {
        try {
            GlideUtils.createGlideImpl(url, context).into(imageView);
        } catch (Exception e) {
            Logger.e(TAG, "", e);
        }
    }
}
