/*
 * Image view that clips what it draws to an oval filling its bounds, so square bounds give a
 * circle.
 */
package com.quareto.tschat.widget.roundimageview;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * 圆形显示的 ImageView
 */
public class RoundedImageView extends ImageView {

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The oval is read from the view's current width and height each time the outline is asked
        // for, so it follows resizes.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        // Without clipping to the outline, the oval would only shape shadows and the image would
        // still draw as a rectangle.
        setClipToOutline(true);
    }
}
