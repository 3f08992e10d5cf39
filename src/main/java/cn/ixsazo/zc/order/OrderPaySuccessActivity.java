package cn.ixsazo.zc.order;

import android.app.Activity;

/**
 * 借用（本分支单独编译用；合并时以负责者的版本为准）：支付成功
 */
public class OrderPaySuccessActivity extends Activity {
}
