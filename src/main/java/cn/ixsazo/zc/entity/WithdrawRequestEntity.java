/*
 * Holds the withdraw submit reply: an int status and a message, read only through getters.
 */
package cn.ixsazo.zc.entity;

/**
 * 提交提现的回复：status 1 为成功，提示在 message
 */
public class WithdrawRequestEntity {
	private int status;
	private String message;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
