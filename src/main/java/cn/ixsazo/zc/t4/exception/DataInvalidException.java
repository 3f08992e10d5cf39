/*
 * Checked exception, message only, for invalid input to an API call.
 */
package cn.ixsazo.zc.t4.exception;

/**
 * 传给接口的数据无效（如要查询的用户为空）
 */
public class DataInvalidException extends Exception {

	public DataInvalidException(String message) {
		super(message);
	}
}
