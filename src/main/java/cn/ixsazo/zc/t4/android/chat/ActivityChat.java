package cn.ixsazo.zc.t4.android.chat;

import android.app.Activity;

/**
 * 聊天界面（借用的最小副本，以所有者的版本为准）
 */
public class ActivityChat extends Activity {
}
