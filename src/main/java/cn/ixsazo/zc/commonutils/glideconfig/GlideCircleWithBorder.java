package cn.ixsazo.zc.commonutils.glideconfig;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 带边框的圆形图片（头像），默认 2dp 白色边框
 */
public class GlideCircleWithBorder extends BitmapTransformation {

    /**
     * 默认边框宽度，单位 dp
     */
    private static final float BORDER_WIDTH_DP = 2f;

    private static final int BORDER_COLOR = Color.WHITE;

    private final float mBorderWidth;

    private final Paint mBorderPaint;

    public GlideCircleWithBorder(Context context) {
        super(context);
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
        return circleCrop(pool, toTransform);
    }

    private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        // 图片画在边框以内，边框画在最外圈
        canvas.drawCircle(r, r, r - mBorderWidth / 2f, paint);
        canvas.drawCircle(r, r, r - mBorderWidth / 2f, mBorderPaint);
        return result;
    }

    @Override
    public String getId() {
        return getClass().getName();
    }
}
