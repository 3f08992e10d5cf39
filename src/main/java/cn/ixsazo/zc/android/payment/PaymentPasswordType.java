/*
 * Shared constants for the payment-password and security-phone screens. They hold string keys for
 * Intent extras, and int codes used both as the "type" extra and as startActivityForResult request
 * codes.
 */
package cn.ixsazo.zc.android.payment;

/**
 * The int codes are not unique: ADD_SECURITY_PHONE and MODIFY_SECURITY_PHONE reuse 6 and 7 from
 * the two FORGET_ codes. A switch or request-code check on these values therefore matches both
 * names.
 */
public interface PaymentPasswordType {
	/**
	 * intent传值的key值：type
	 */
	public static final String TYPE="type";
	/**
	 * intent传值的key值：password
	 */
	public static final String PASSWORD="password";
	/**
	 * intent传值的key值：code
	 */
	public static final String CODE="code";
	/**
	 * intent传值的key值：old_password
	 */
	public static final String OLD_PASSWORD="old_password";
	/**
	 * 添加密码(即就是发送一个验证码)
	 */
	public static final int ADD_PASSWORD=1;
	/**
	 * 确认密码：确认支付密码
	 */
	public static final int CONFIRM_PASSWORD=2;
	/**
	 * 正在修改密码
	 */
	public static final int MODIFY_PASSWORD=3;
	/**
	 * 正在设置新的支付密码
	 */
	public static final int SET_NEW_PASSWORD=4;
	/**
	 * 正在确认提交设置新的支付密码
	 */
	public static final int CONFIRM_SET_NEW_PASSWORD=5;
	/**
	 * 忘记密码时正在设置新的支付密码
	 */
	public static final int FORGET_SET_NEW_PASSWORD=6;
	/**
	 * 忘记密码时正在确认设置新的支付密码
	 */
	public static final int FORGET_CONFIRM_SET_NEW_PASSWORD=7;
	/**
	 * 添加密保手机（输入手机将发送验证码）
	 */
	public static final int ADD_SECURITY_PHONE=6;
	/**
	 * 修改密保手机（输入验证码，将验证成功的验证码发送给下面一个界面）
	 */
	public static final int MODIFY_SECURITY_PHONE=7;
	/**
	 * 重置密保手机：重置密保手机，输入手机号和验证码，修改密保手机成功
	 */
	public static final int RESET_SECURITY_PHONE=8;
	/**
	 * 验证密保手机：验证密保手机，输入验证码后跳转到设置密码界面
	 */
	public static final int CHECK_SECURITY_PHONE=9;
}
