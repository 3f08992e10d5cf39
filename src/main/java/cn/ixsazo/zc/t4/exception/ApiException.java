/*
 * Checked exception, with a message and an optional cause, for a request that cannot be made.
 */
package cn.ixsazo.zc.t4.exception;

/**
 * 接口调用失败：请求无法发出（如地址无法生成）
 */
public class ApiException extends Exception {

	public ApiException(String message) {
		super(message);
	}

	public ApiException(String message, Throwable cause) {
		super(message, cause);
	}
}
