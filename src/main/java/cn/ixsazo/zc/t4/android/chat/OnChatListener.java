package cn.ixsazo.zc.t4.android.chat;

/**
 * 聊天未读数变化的监听
 */
public interface OnChatListener {
	/**
	 * @param count 未读数的增量（已读时为负）
	 */
	void update(int count);
}
