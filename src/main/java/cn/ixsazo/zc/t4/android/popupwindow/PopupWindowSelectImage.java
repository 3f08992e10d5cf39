/*
 * Bottom menu for getting pictures; it shows itself at the bottom of the parent's window as soon
 * as it is constructed. Camera and album clicks dismiss the menu, call replace() on the
 * IUploadDelImage if one was given, then hand off to SelectImageListener. The delete item calls
 * delete() on that IUploadDelImage and is visible only when one was given. Every shorter
 * constructor delegates to the seven-argument one with no title and no delete item.
 */
package cn.ixsazo.zc.t4.android.popupwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.InterfaceMyself.IUploadDelImage;
import cn.ixsazo.zc.t4.android.temp.SelectImageListener;

/**
 * 底部弹出的取图菜单：拍照、从相册选择、取消；给了 IUploadDelImage 时另有“删除图片”。
 * 创建即弹出，选择后收起。
 */
public class PopupWindowSelectImage extends PopupWindow {
    /** 一次最多选的图片数 */
    private static final int MAX_SELECT = 9;

    private SelectImageListener listener;
    private IUploadDelImage uploadDelImage;
    /**
     * A cover picture forces a single album selection, and the flag is passed to both listener
     * calls.
     */
    private boolean isHeadPic;
    /** 从相册最多选的张数 */
    private int maxSelect = MAX_SELECT;

    /**
     * 选多张图片
     */
    public PopupWindowSelectImage(Activity context, View parent, SelectImageListener listener) {
        this(context, parent, null, listener, false, null, false);
    }

    /**
     * 选服务图片（多张）
     */
    public PopupWindowSelectImage(Activity context, View parent, SelectImageListener listener, boolean isService) {
        this(context, parent, null, listener, isService, null, false);
    }

    /**
     * @param selectedCount 已占用的张数：从相册最多再选 9 - selectedCount 张
     */
    public PopupWindowSelectImage(Activity context, View parent, SelectImageListener listener, int selectedCount) {
        this(context, parent, null, listener, false, null, false);
        // Example: with 3 images already chosen, the album allows 9 - 3 = 6 more. The popup is
        // already showing when this runs, which works because maxSelect is read only when the
        // album item is clicked.
        maxSelect = MAX_SELECT - selectedCount;
    }

    /**
     * @param isHeadPic 为 true 时选的是封面图：只选一张
     */
    public PopupWindowSelectImage(Activity context, View parent, SelectImageListener listener, boolean isService, boolean isHeadPic) {
        this(context, parent, null, listener, isService, null, isHeadPic);
    }

    /**
     * @param title          菜单标题，为 null 时不显示
     * @param uploadDelImage 不为 null 时菜单中有“删除图片”，点后回调 delete()
     */
    public PopupWindowSelectImage(Activity context, View parent, String title, SelectImageListener listener,
                                  boolean isService, IUploadDelImage uploadDelImage, boolean isHeadPic) {
        super(context);
        this.listener = listener;
        this.uploadDelImage = uploadDelImage;
        this.isHeadPic = isHeadPic;
        View view = LayoutInflater.from(context).inflate(R.layout.popup_select_image, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_select_image_title);
        TextView tv_camera = (TextView) view.findViewById(R.id.tv_select_image_camera);
        TextView tv_album = (TextView) view.findViewById(R.id.tv_select_image_album);
        TextView tv_delete = (TextView) view.findViewById(R.id.tv_select_image_delete);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_select_image_cancel);
        if (title == null) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setText(title);
        }
        // The delete item is shown only when an IUploadDelImage was given.
        tv_delete.setVisibility(uploadDelImage == null ? View.GONE : View.VISIBLE);
        tv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // When an IUploadDelImage was given, its replace() runs before the picture is
                // requested.
                if (PopupWindowSelectImage.this.uploadDelImage != null) {
                    PopupWindowSelectImage.this.uploadDelImage.replace();
                }
                PopupWindowSelectImage.this.listener.cameraImage(PopupWindowSelectImage.this.isHeadPic);
            }
        });
        tv_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (PopupWindowSelectImage.this.uploadDelImage != null) {
                    PopupWindowSelectImage.this.uploadDelImage.replace();
                }
                // A cover picture forces a count of 1, which SelectImageListener turns into
                // single-select mode; otherwise the count is maxSelect, 9 by default.
                PopupWindowSelectImage.this.listener.localImage(PopupWindowSelectImage.this.isHeadPic ? 1 : PopupWindowSelectImage.this.maxSelect,
                        PopupWindowSelectImage.this.isHeadPic);
            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // This click is reachable only when uploadDelImage is non-null, because the item
                // is hidden otherwise, so no null check is needed.
                PopupWindowSelectImage.this.uploadDelImage.delete();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        // The popup is shown at the end of construction, after its content and window settings are
        // applied, so callers never call show themselves.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
