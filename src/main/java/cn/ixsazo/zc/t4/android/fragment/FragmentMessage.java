package cn.ixsazo.zc.t4.android.fragment;

import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.model.ModelNotification;

/**
 * 消息标签页：显示未读的评论、赞、@我与系统通知数
 */
public class FragmentMessage extends FragmentSociax {
	private TextView tv_message_unread;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_message;
	}

	@Override
	public void initView() {
		tv_message_unread = (TextView) findViewById(R.id.tv_message_unread);
	}

	@Override
	public void initIntentData() {
	}

	@Override
	public void initListener() {
	}

	@Override
	public void initData() {
	}

	/**
	 * 显示未读通知的页面
	 */
	public FragmentMessage getFragMsg() {
		return this;
	}

	/**
	 * 更新未读数；页面还没建好时不做什么
	 */
	public void setUnReadUi(ModelNotification mdNotification) {
		if (tv_message_unread != null) {
			tv_message_unread.setText(getString(R.string.message_unread, mdNotification.getComment(),
					mdNotification.getDigg(), mdNotification.getAtme(),
					mdNotification.getSys_notify_finance() + mdNotification.getSys_notify_order()
							+ mdNotification.getSys_notify_msy()));
		}
	}
}
