/*
 * ScrollView that passes every scroll-position change to one optional listener, along with itself
 * and the new and old offsets, so a title bar can fade as the content scrolls.
 */
package cn.ixsazo.zc.android.util.GradientActionBar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 把滚动位置的变化告诉监听者的 ScrollView（标题栏随滚动渐变）
 */
public class PullableScrollView extends ScrollView {

	private OnScrollChangedListener onScrollChangedListener;

	/**
	 * 滚动位置变化：l、t 为新的横、纵滚动位置，oldl、oldt 为原来的
	 */
	public interface OnScrollChangedListener {
		void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt);
	}

	public PullableScrollView(Context context) {
		super(context);
	}

	public PullableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		onScrollChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The base handling runs first, then the listener sees the new offsets. With no listener
		// set, nothing else happens.
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangedListener != null) {
			onScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
