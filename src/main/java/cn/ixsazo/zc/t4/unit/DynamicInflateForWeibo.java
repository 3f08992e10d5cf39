package cn.ixsazo.zc.t4.unit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import cn.ixsazo.zc.commonutils.GlideUtils;
import cn.ixsazo.zc.commonutils.Logger;
import cn.ixsazo.zc.entity.ImageAttachEntity;

import java.util.List;

/**
 * 列表项中服务图片的显示：ViewStub 第一次使用时展开，之后复用展开的视图
 */
public class DynamicInflateForWeibo {
    private static final String TAG = DynamicInflateForWeibo.class.getSimpleName();

    /**
     * 单张图片（stub 的布局是一个 ImageView）
     */
    public static void addServiceImage(Context context, ViewStub stub, List<ImageAttachEntity> images) {
        View view = inflate(stub);
        ImageView imageView = (ImageView) view;
        loadImage(context, imageView, images.get(0));
    }

    /**
     * 多张图片（stub 的布局是一组 ImageView），多出的图片不显示，空位隐藏
     */
    public static void addServiceImageGroup(Context context, ViewStub stub, List<ImageAttachEntity> images) {
        ViewGroup group = (ViewGroup) inflate(stub);
        for (int i = 0; i < group.getChildCount(); i++) {
            ImageView imageView = (ImageView) group.getChildAt(i);
            if (i < images.size()) {
                imageView.setVisibility(View.VISIBLE);
                loadImage(context, imageView, images.get(i));
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private static View inflate(ViewStub stub) {
        View view;
        if (stub.getParent() != null) {
            view = stub.inflate();
            stub.setTag(view);
        } else {
            view = (View) stub.getTag();
        }
        view.setVisibility(View.VISIBLE);
        return view;
    }

    private static void loadImage(Context context, ImageView imageView, ImageAttachEntity image) {
        try {
            GlideUtils.createGlideImpl(image.getAttach_middle(), context).into(imageView);
        } catch (Exception e) {
            Logger.e(TAG, "", e);
        }
    }
}
