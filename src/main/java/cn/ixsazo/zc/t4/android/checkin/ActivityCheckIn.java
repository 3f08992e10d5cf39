/*
 * Check-in screen with its own title bar: it sets the title text from a string resource and
 * finishes when the back button is tapped.
 */
package cn.ixsazo.zc.t4.android.checkin;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;

/**
 * 签到
 */
public class ActivityCheckIn extends QuaretoAbscractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateNoTitle(savedInstanceState);
		((TextView) findViewById(R.id.tv_title_center)).setText(R.string.create_weibo_sign);
		((ImageButton) findViewById(R.id.tv_title_left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public String getTitleCenter() {
		// Null, so the base class sets no window title and the layout's title view is used
		// instead.
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_check_in;
	}
}
