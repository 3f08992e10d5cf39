package cn.ixsazo.zc.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 交易密码的加密：DES（ECB，PKCS5 填充），密文以 Base64 发给服务器。
 * 同一明文总得到同一密文；服务器用同一密钥解密后核对。
 */
public class DESUtil {
	/** 与服务器约定的 8 字节密钥 */
	private static final String KEY = "zc2016pw";

	/**
	 * @return 明文的 DES 密文（Base64，不换行）
	 */
	public static String encrypt(String data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8))));
		return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}
}
