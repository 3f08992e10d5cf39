/*
 * Sets the centre title from getTitleCenter and writes the uid extra into a text view.
 */
package cn.ixsazo.zc.t4.android.user;

import android.os.Bundle;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;

/**
 * 用户的关注或粉丝：extra "uid" 是用户，"type" 为 "following" 时是他关注的人，为 "follow" 时是他的粉丝
 */
public class ActivityFollowUser extends QuaretoAbscractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateNoTitle(savedInstanceState);
		((TextView) findViewById(R.id.tv_title_center)).setText(getTitleCenter());
		((TextView) findViewById(R.id.tv_follow_uid)).setText("用户 " + getIntent().getIntExtra("uid", 0));
	}

	@Override
	public String getTitleCenter() {
		// Any type other than "following", including a missing extra, gives "粉丝". Calling equals
		// on the literal means a null extra needs no separate check.
		return "following".equals(getIntent().getStringExtra("type")) ? "关注" : "粉丝";
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_follow_user;
	}
}
