/*
 * Wraps a Context so callers can load an image from a URL into an ImageView through GlideUtils.
 * getInstance builds a new loader on each call.
 */
package cn.ixsazo.zc.t4.android.img;

import android.content.Context;
import android.widget.ImageView;

import cn.ixsazo.zc.commonutils.GlideUtils;

/**
 * 按地址把图片显示到 ImageView
 */
public class UIImageLoader {
	private final Context context;

	private UIImageLoader(Context context) {
		this.context = context;
	}

	public static UIImageLoader getInstance(Context context) {
		return new UIImageLoader(context);
	}

	public void displayImage(String url, ImageView imageView) {
		GlideUtils.createGlideImpl(url, context).into(imageView);
	}
}
