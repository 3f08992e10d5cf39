package cn.ixsazo.zc.t4.android;

import android.app.Activity;

/**
 * 借用（本分支单独编译用；合并时以负责者的版本为准）：应用内浏览器，extra "data" 为 BrowerEntity
 */
public class BrowerActivity extends Activity {
}
