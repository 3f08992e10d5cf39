package cn.ixsazo.zc.t4.android.user;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 用户主页：显示传入的 uid（借用的最小副本，以所有者的版本为准）
 */
public class ActivityUserInfo_2 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("用户：" + getIntent().getIntExtra("uid", 0));
        setContentView(textView);
    }
}
