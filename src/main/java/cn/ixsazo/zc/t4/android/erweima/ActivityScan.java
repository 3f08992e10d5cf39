/*
 * Fills the QR business-card screen from the starting Intent's extras: four texts and a round,
 * bordered avatar. A missing text extra gives null, which TextView shows as empty text, so the
 * screen still opens.
 */
package cn.ixsazo.zc.t4.android.erweima;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.commonutils.GlideUtils;
import cn.ixsazo.zc.commonutils.Logger;
import cn.ixsazo.zc.commonutils.glideconfig.GlideCircleWithBorder;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;

/**
 * 我的二维码名片：头像、名字、简介、提示语和名片链接（extras userImg、userName、userIntro、
 * hint、cmdFunction）
 */
public class ActivityScan extends QuaretoAbscractActivity {
	private static final String TAG = ActivityScan.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateNoTitle(savedInstanceState);
		Intent intent = getIntent();
		((TextView) findViewById(R.id.tv_title_center)).setText(getTitleCenter());
		((TextView) findViewById(R.id.tv_scan_name)).setText(intent.getStringExtra("userName"));
		((TextView) findViewById(R.id.tv_scan_intro)).setText(intent.getStringExtra("userIntro"));
		((TextView) findViewById(R.id.tv_scan_hint)).setText(intent.getStringExtra("hint"));
		((TextView) findViewById(R.id.tv_scan_link)).setText(intent.getStringExtra("cmdFunction"));
		// The avatar load sits in a try so that a failure from the image helper is only logged and
		// the texts above stay shown. The default_user drawable is shown until the image arrives.
		try {
			GlideUtils.createGlideImpl(intent.getStringExtra("userImg"), this)
					.transform(new GlideCircleWithBorder(this))
					.placeholder(R.drawable.default_user)
					.into((ImageView) findViewById(R.id.iv_scan_head));
		} catch (Exception e) {
			Logger.e(TAG, "", e);
		}
	}

	@Override
	public String getTitleCenter() {
		return "我的二维码";
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_scan;
	}
}
