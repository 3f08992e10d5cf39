/*
 * Watches touches on their way to its children without ever taking them. An upward drag longer
 * than the system touch slop calls animatorShow(false); no code here calls animatorShow(true).
 */
package cn.ixsazo.zc.android.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 包着列表的布局：手指在其中向上滑过一段距离时通知监听收起页头（animatorShow(false)），
 * 触摸照常交给里面的列表
 */
public class AnimatorCompatLayout extends FrameLayout {

	public interface OnAnimatorListener {
		/**
		 * @param show true 展开页头，false 收起
		 */
		void animatorShow(boolean show);
	}

	private OnAnimatorListener listener;
	private float downY;
	private final int touchSlop;

	public AnimatorCompatLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnAnimatorListener(OnAnimatorListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && downY - ev.getY() > touchSlop && listener != null) {
			listener.animatorShow(false);
		}
		// Always returns false, so the inner list keeps receiving the whole gesture.
		return false;
	}
}
