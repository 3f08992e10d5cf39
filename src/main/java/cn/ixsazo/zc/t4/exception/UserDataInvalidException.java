/*
 * Checked exception, message only, for a user missing from local storage.
 */
package cn.ixsazo.zc.t4.exception;

/**
 * 本地用户表中没有要取的用户
 */
public class UserDataInvalidException extends Exception {

	public UserDataInvalidException(String message) {
		super(message);
	}
}
