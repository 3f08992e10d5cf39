/*
 * Checked exception, message only, for a request without a logged-in user's token.
 */
package cn.ixsazo.zc.t4.exception;

/**
 * 身份验证失败：没有登录用户，请求无法带上 oauth_token
 */
public class VerifyErrorException extends Exception {

	public VerifyErrorException(String message) {
		super(message);
	}
}
