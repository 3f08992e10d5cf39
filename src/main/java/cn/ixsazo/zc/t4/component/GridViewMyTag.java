/*
 * Grid that reports its full content height so that it can sit inside a scrolling parent.
 */
package cn.ixsazo.zc.t4.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在列表头里的标签网格：按内容撑开高度，不自己滚动
 */
public class GridViewMyTag extends GridView {

	public GridViewMyTag(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a very large size lets the grid measure every row. Shifting right by 2
		// keeps the size inside the bits that MeasureSpec leaves beside its two mode bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
