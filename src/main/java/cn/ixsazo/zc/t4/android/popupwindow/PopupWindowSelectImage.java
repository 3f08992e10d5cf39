package cn.ixsazo.zc.t4.android.popupwindow;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import cn.ixsazo.zc.t4.android.temp.SelectImageListener;

/**
 * 选图弹窗：拍照或从相册选（借用的最小副本（helper B 的类），只有创客认证页（ActivitySelectedMarkerType 及其 ActivityCreateMarker）调用的成员；合并时以 B 的为准）
 */
public class PopupWindowSelectImage extends PopupWindow {

	public PopupWindowSelectImage(Context context, View parent, SelectImageListener listener) {
		this(context, parent, listener, 0);
	}

	/**
	 * @param selectedCount 已占用的张数
	 */
	public PopupWindowSelectImage(Context context, View parent, SelectImageListener listener, int selectedCount) {
		super(context);
	}
}
