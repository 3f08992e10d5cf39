package cn.ixsazo.zc.t4.android.gift;

import android.os.Bundle;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;

/**
 * 我的钱包
 */
public class ActivityMyMoney extends QuaretoAbscractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateNoTitle(savedInstanceState);
		((TextView) findViewById(R.id.tv_title_center)).setText(getTitleCenter());
	}

	@Override
	public String getTitleCenter() {
		return "我的钱包";
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_my_money;
	}
}
