/*
 * Opens the post editor and titles it by the type extra: 24 is picture, 25 is video, and 23 or any
 * other value is text. The left title button closes the screen.
 */
package cn.ixsazo.zc.t4.android.weibo;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;

/**
 * 发布动态：extra "type" 为 23 文字、24 图片、25 视频
 */
public class ActivityCreateWeibo extends QuaretoAbscractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateNoTitle(savedInstanceState);
		TextView tv_title_center = (TextView) findViewById(R.id.tv_title_center);
		// A missing extra falls back to 23, which only the default branch handles.
		switch (getIntent().getIntExtra("type", 23)) {
		case 24:
			tv_title_center.setText(R.string.create_weibo_pic);
			break;
		case 25:
			tv_title_center.setText(R.string.create_weibo_video);
			break;
		default:
			tv_title_center.setText(R.string.create_weibo_txt);
			break;
		}
		((ImageButton) findViewById(R.id.tv_title_left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public String getTitleCenter() {
		// Returns null because onCreate sets the title from the type extra.
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_create_weibo;
	}
}
