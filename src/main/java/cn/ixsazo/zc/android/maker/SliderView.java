/*
 * Shows a content view with a button area (holder) to its right and scrolls the whole row
 * horizontally between 0 and the holder's width. dispatchTouchEvent records where a touch starts,
 * onTouchEvent moves the row by the finger's movement, and adjust, isShow and reset snap or read
 * the scroll position.
 */
package cn.ixsazo.zc.android.maker;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.ixsazo.zc.R;

/**
 * 可左滑的一行：左边是内容，左滑露出右边的“修改”(R.id.update)、“删除”(R.id.delete)。
 * 触摸由使用者转来：移动时调用 onTouchEvent 跟手，抬起时 adjust 决定展开或收起。
 */
public class SliderView extends LinearLayout {
	private FrameLayout viewContent;
	private View holder;
	/**
	 * The last x seen, used to turn each move event into a distance.
	 */
	private float lastX;

	public SliderView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		View.inflate(context, R.layout.slider_view_merge, this);
		viewContent = (FrameLayout) findViewById(R.id.view_content);
		holder = findViewById(R.id.holder);
	}

	public void setContentView(View view) {
		viewContent.addView(view);
	}

	/** 记下按下的位置：使用者只转来移动事件 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = ev.getX();
		}
		return super.dispatchTouchEvent(ev);
	}

	/** 跟着手指横向滑动，最多露出整个按钮区 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Example: with scrollX 40 and the finger moving from 200 to 170, scroll becomes 70,
			// which is then clamped between 0 and the holder's width.
			int scroll = getScrollX() + (int) (lastX - x);
			scrollTo(Math.max(0, Math.min(scroll, holder.getWidth())), 0);
		}
		lastX = x;
		// Returning true consumes every event passed in, whatever its action.
		return true;
	}

	/** toLeft 为 true 展开按钮区，否则收起 */
	public void adjust(boolean toLeft) {
		scrollTo(toLeft ? holder.getWidth() : 0, 0);
	}

	/** 按钮区是否展开着 */
	public boolean isShow() {
		return getScrollX() > 0;
	}

	public void reset() {
		scrollTo(0, 0);
	}
}
