package cn.ixsazo.zc.commonutils;

import android.content.Context;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

/**
 * Glide 加载入口
 */
public class GlideUtils {

    /**
     * 创建一个加载 url 的请求，调用方再设置 transform、placeholder 等后 into
     * <p>
     * context 是已销毁的 Activity 时 Glide 会抛出 IllegalArgumentException，调用方需捕获
     * </p>
     */
    public static DrawableTypeRequest<String> createGlideImpl(String url, Context context) {
        return Glide.with(context).load(url);
    }
}
