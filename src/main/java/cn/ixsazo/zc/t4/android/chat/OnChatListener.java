package cn.ixsazo.zc.t4.android.chat;

/**
 * 聊天未读数变化的监听（借用的最小副本（helper E 的类），只有 ActivityHome 调用的成员；合并时以 E 的为准）
 */
public interface OnChatListener {
	void update(int count);
}
