package cn.ixsazo.zc.t4.android.popupwindow;

import android.app.Activity;
import android.view.View;

import cn.ixsazo.zc.t4.android.temp.SelectImageListener;

/**
 * 选择图片的弹出菜单（借用的最小副本，以所有者的版本为准）
 */
public class PopupWindowSelectImage {

    public PopupWindowSelectImage(Activity activity, View parent, SelectImageListener listener) {
    }
}
