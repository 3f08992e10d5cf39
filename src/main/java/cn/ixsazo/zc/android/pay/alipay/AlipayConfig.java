/*
 * Empty class with no fields or methods.
 */
package cn.ixsazo.zc.android.pay.alipay;

public class AlipayConfig {
}
