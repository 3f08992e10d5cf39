/*
 * Bottom popup with three actions for a chosen location. Each action dismisses the popup first.
 * Relocate and delete then notify the listener set through setListener, if there is one, while
 * cancel only dismisses. show() anchors the popup at the bottom of the window that holds the
 * parent view given in the constructor.
 */
package cn.ixsazo.zc.t4.android.popupwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.ixsazo.zc.R;

/**
 * 已选位置的操作菜单：重新定位、删除位置、取消
 */
public class PopupWindowLocation extends PopupWindow {

    /**
     * Callback for the two actions that change the location; cancel has no callback.
     */
    public interface OnLocationClickListener {
        void onReLocationClick();

        void onDelLocationClick();
    }

    private View parent;
    private OnLocationClickListener listener;

    public PopupWindowLocation(Activity context, View parent) {
        super(context);
        this.parent = parent;
        View view = LayoutInflater.from(context).inflate(R.layout.popup_location, null);
        view.findViewById(R.id.tv_relocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The listener is optional and is read at click time, so setListener can be called
                // before or after show().
                if (listener != null) {
                    listener.onReLocationClick();
                }
            }
        });
        view.findViewById(R.id.tv_del_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onDelLocationClick();
                }
            }
        });
        view.findViewById(R.id.tv_location_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        // Full width and as tall as its content, at the bottom of the screen.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Focusable and outside-touchable, so a tap outside or the back key closes the popup.
        // PopupWindow needs a background drawable for outside touches to dismiss it on older
        // Android versions, which is why a transparent one is set.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void setListener(OnLocationClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
