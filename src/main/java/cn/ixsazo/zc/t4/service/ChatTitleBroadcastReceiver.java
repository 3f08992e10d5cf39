package cn.ixsazo.zc.t4.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 聊天里点了卡片的广播（借用的最小副本（helper E 的类），只有 ActivityHome 调用的成员；合并时以 E 的为准）
 */
public class ChatTitleBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
