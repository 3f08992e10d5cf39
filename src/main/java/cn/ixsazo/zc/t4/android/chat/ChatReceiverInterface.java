/*
 * Lets chat listeners register for unread-count changes and receive each change.
 */
package cn.ixsazo.zc.t4.android.chat;

/**
 * 聊天列表：登记未读数变化的监听，并把变化告诉它们
 */
public interface ChatReceiverInterface {
	void addChatListener(OnChatListener listener);

	/**
	 * @param count 未读数的增量（已读时为负）
	 */
	void chatDataChanged(int count);
}
