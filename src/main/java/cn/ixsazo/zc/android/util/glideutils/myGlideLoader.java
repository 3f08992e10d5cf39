/*
 * Static helpers that start a Glide load of a URL into an ImageView, caching on disk with
 * DiskCacheStrategy.ALL. One overload shows a placeholder and cross-fades the image in. The other
 * either crops the image to a circle or loads it unchanged.
 */
package cn.ixsazo.zc.android.util.glideutils;

import android.content.Context;
import android.widget.ImageView;

import cn.ixsazo.zc.commonutils.glideconfig.GlideCircleTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 列表里加载网络图片
 */
public class myGlideLoader {

    /** 圆形（如头像旁的身份小图标） */
    public static final int TYPE_CIRCLE = 2;

    /**
     * 加载 url 到 imageView，加载完之前显示 placeholder
     */
    public static void loadImage(Context context, String url, int placeholder, ImageView imageView) {
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(placeholder)
                .crossFade().into(imageView);
    }

    /**
     * 加载 url 到 imageView；type 为 TYPE_CIRCLE 时裁成圆形，否则原样
     */
    public static void loadImage(Context context, String url, ImageView imageView, int type) {
        // Any type other than TYPE_CIRCLE, for example 1, takes the plain branch, which has no
        // placeholder and no crop.
        if (type == TYPE_CIRCLE) {
            Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideCircleTransform(context)).into(imageView);
        } else {
            Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        }
    }
}
