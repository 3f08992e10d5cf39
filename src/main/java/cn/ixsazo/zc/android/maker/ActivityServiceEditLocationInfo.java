package cn.ixsazo.zc.android.maker;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;

/**
 * 选择城市（认证联系方式的“线下认证的城市”）
 */
public class ActivityServiceEditLocationInfo extends QuaretoAbscractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateNoTitle(savedInstanceState);
		((TextView) findViewById(R.id.tv_title_center)).setText(R.string.location_title);
		findViewById(R.id.tv_title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public String getTitleCenter() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_service_edit_location_info;
	}
}
