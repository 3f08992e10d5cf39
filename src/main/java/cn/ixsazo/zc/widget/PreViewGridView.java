/*
 * A GridView measured at the full height of its content, for use where an outer ScrollView does
 * the scrolling.
 */
package cn.ixsazo.zc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的 GridView：高度展开到全部内容，用在 ScrollView 中
 */
public class PreViewGridView extends GridView {

    public PreViewGridView(Context context) {
        super(context);
    }

    public PreViewGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreViewGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so the size is shifted right by two to
        // fit; with AT_MOST, GridView measures every row instead of stopping at the parent's
        // height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
