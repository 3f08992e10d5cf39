package cn.ixsazo.zc.t4.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * 加载中（借用的最小副本（helper C 的类），只有创客认证页调用的成员；合并时以 C 的为准）
 */
public class LoadingView extends ProgressBar {

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 加载时显示自己、隐藏 content
	 */
	public void show(View content) {
		setVisibility(VISIBLE);
		if (content != null) {
			content.setVisibility(GONE);
		}
	}
}
