/*
 * Splash ad data: image address, target link and function name. storage2SP writes all three to the
 * default preferences.
 */
package cn.ixsazo.zc.t4.model;

import android.content.Context;
import android.text.TextUtils;

import cn.ixsazo.zc.android.config.Config;
import cn.ixsazo.zc.commonutils.PreferencesUtils;

import java.io.Serializable;

/**
 * 闪屏广告：图片地址、点击跳转的链接与跳转方式
 */
public class ModeSplashAD implements Serializable {
	private String img_url;
	private String url;
	private String function_name;

	public String getImg_url() {
		return img_url;
	}

	/**
	 * 存到默认 SharedPreferences，供闪屏页使用：图片名（由图片地址得出，换图即换名，
	 * 图片存在广告目录下的这个文件名里；没有图片时为 null）、跳转链接、跳转方式
	 */
	public void storage2SP(Context context) {
		// The name is the hex form of the address's hashCode. For example, hashCode 255 gives
		// ff.jpg, and a negative hash gives eight hex digits. The same address always maps to the
		// same name.
		String imgName = TextUtils.isEmpty(img_url) ? null : Integer.toHexString(img_url.hashCode()) + ".jpg";
		PreferencesUtils.putString2DefoultSP(context, Config.SpalshAdConfig.SP_KEY_SplashImgName, imgName);
		PreferencesUtils.putString2DefoultSP(context, Config.SpalshAdConfig.SP_KEY_SplashAdUrl, url);
		PreferencesUtils.putString2DefoultSP(context, Config.SpalshAdConfig.SP_KEY_SplashFunctionName, function_name);
	}
}
