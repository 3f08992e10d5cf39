package cn.ixsazo.zc.t4.android;

import android.app.Activity;

/**
 * 内置浏览器
 */
public class BrowerActivity extends Activity {
}
