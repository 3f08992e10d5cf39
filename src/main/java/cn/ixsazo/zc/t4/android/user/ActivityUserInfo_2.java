package cn.ixsazo.zc.t4.android.user;

import android.app.Activity;

/**
 * 用户主页
 */
public class ActivityUserInfo_2 extends Activity {
}
