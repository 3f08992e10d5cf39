/*
 * Settings screen: the base activity's onCreateNoTitle builds the screen, getLayoutId supplies
 * activity_setting, and the centered title view is then filled with the text getTitleCenter
 * returns.
 */
package cn.ixsazo.zc.android.setting;

import android.os.Bundle;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;

/**
 * 设置
 */
public class ActivitySetting extends QuaretoAbscractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateNoTitle(savedInstanceState);
		((TextView) findViewById(R.id.tv_title_center)).setText(getTitleCenter());
	}

	@Override
	public String getTitleCenter() {
		return "设置";
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting;
	}
}
