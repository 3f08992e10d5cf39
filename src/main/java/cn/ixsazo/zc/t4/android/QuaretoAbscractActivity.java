/*
 * Base for screens that draw their own title bar. Subclasses call onCreateNoTitle from onCreate,
 * which removes the window title, sets the layout from getLayoutId and then calls setStatusBar.
 */
package cn.ixsazo.zc.t4.android;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Window;

import cn.ixsazo.zc.component.CustomTitle;

/**
 * 界面基类：由 getLayoutId 给出布局，标题由布局自带
 */
public abstract class QuaretoAbscractActivity extends FragmentActivity {

	protected FragmentManager fragmentManager;

	/**
	 * 不使用系统标题栏创建界面
	 */
	protected void onCreateNoTitle(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		fragmentManager = getSupportFragmentManager();
		// A non-null getTitleCenter becomes the window title; null leaves the title as it is.
		if (getTitleCenter() != null) {
			setTitle(getTitleCenter());
		}
		setContentView(getLayoutId());
		setStatusBar();
	}

	/**
	 * 设置状态栏，界面需要时重写
	 */
	protected void setStatusBar() {
	}

	/**
	 * 自定义标题栏，没有时返回 null
	 */
	protected CustomTitle setCustomTitle() {
		return null;
	}

	public abstract String getTitleCenter();

	protected abstract int getLayoutId();

	/**
	 * 启动本界面时传入的数据，没有时为 null
	 */
	protected Bundle getIntentData() {
		return getIntent().getExtras();
	}
}
