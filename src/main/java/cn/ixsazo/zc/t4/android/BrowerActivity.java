package cn.ixsazo.zc.t4.android;

import android.app.Activity;

/**
 * 应用内浏览器（借用的最小副本，以所有者的版本为准）
 */
public class BrowerActivity extends Activity {
}
