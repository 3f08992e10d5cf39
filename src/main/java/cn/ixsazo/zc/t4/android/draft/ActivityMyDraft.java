package cn.ixsazo.zc.t4.android.draft;

import android.os.Bundle;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;

/**
 * 草稿箱
 */
public class ActivityMyDraft extends QuaretoAbscractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateNoTitle(savedInstanceState);
		((TextView) findViewById(R.id.tv_title_center)).setText(getTitleCenter());
	}

	@Override
	public String getTitleCenter() {
		return "草稿箱";
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_my_draft;
	}
}
