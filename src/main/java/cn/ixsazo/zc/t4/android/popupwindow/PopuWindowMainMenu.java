package cn.ixsazo.zc.t4.android.popupwindow;

import android.widget.PopupWindow;

/**
 * 主界面的弹出菜单（ActivityHome 留有它的位置，尚未使用）
 */
public class PopuWindowMainMenu extends PopupWindow {
}
