package cn.ixsazo.zc.t4.android.chat;

import android.app.Activity;

/**
 * 借用（本分支单独编译用；合并时以负责者的版本为准）：聊天界面
 */
public class ActivityChat extends Activity {
}
