package cn.ixsazo.zc.t4.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quareto.tschat.bean.ExtTextEntity;

/**
 * 聊天里点了卡片（广播 "extText"，extra "extText"）：服务卡片打开服务详情，订单卡片打开订单详情
 */
public class ChatTitleBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ExtTextEntity ext = (ExtTextEntity) intent.getSerializableExtra("extText");
		if (ext == null) {
			return;
		}
		Intent open = new Intent();
		if ("goods".equals(ext.getFunction_name())) {
			open.setClassName(context, "cn.ixsazo.zc.android.server.ui.ActivityServiceDetail");
			open.putExtra("weibo_id", Integer.parseInt(ext.getFeed_id()));
		} else if ("order".equals(ext.getFunction_name())) {
			open.setClassName(context, "cn.ixsazo.zc.android.server.ui.ActivityOrderDetail");
			open.putExtra("order_id", ext.getOrder_id());
		} else {
			return;
		}
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(open);
	}
}
