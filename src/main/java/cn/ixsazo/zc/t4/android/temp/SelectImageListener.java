package cn.ixsazo.zc.t4.android.temp;

import android.app.Activity;

/**
 * 选图弹窗的处理（借用的最小副本（helper B 的类），只有创客认证页（ActivitySelectedMarkerType 及其 ActivityCreateMarker）调用的成员；合并时以 B 的为准）：记下拍照得到的图片路径
 */
public class SelectImageListener {
	private final Activity activity;
	private String imagePath;

	public SelectImageListener(Activity activity) {
		this.activity = activity;
	}

	public String getImagePath() {
		return imagePath;
	}
}
