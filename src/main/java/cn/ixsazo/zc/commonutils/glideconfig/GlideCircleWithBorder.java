/*
 * Builds a circular avatar bitmap with a ring on its edge. The parent transform does the crop, and
 * this subclass then strokes a circle onto that same bitmap. The ring width is converted to pixels
 * once in the constructor and kept in a reused Paint.
 */
package cn.ixsazo.zc.commonutils.glideconfig;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * Glide 带边框的圆形图片（头像）：GlideCircleTransform 裁成的圆，最外圈再画默认 2dp 白色边框
 */
public class GlideCircleWithBorder extends GlideCircleTransform {

    /**
     * 默认边框宽度，单位 dp
     */
    private static final float BORDER_WIDTH_DP = 2f;

    private static final int BORDER_COLOR = Color.WHITE;

    private final float mBorderWidth;

    private final Paint mBorderPaint;

    public GlideCircleWithBorder(Context context) {
        super(context);
        // Converts dp to px. On a screen with density 3.0, the ring is 6 px wide.
        mBorderWidth = context.getResources().getDisplayMetrics().density * BORDER_WIDTH_DP;
        mBorderPaint = new Paint();
        mBorderPaint.setDither(true);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(BORDER_COLOR);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap result = super.transform(pool, toTransform, outWidth, outHeight);
        // A null result from the parent is returned untouched.
        if (result != null) {
            float r = result.getWidth() / 2f;
            // A stroke is centred on its path, so the radius is reduced by half the width to keep
            // the whole ring inside the bitmap. For example, width 120 and ring 6 give radius 57,
            // drawn from 54 to 60. Both centre coordinates use the width, so the ring is centred
            // only on a square result.
            new Canvas(result).drawCircle(r, r, r - mBorderWidth / 2f, mBorderPaint);
        }
        return result;
    }
}
