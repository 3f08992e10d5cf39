package cn.ixsazo.zc.t4.android.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;

/**
 * 用户主页：显示传入的用户（extra "uid"）
 */
public class ActivityUserInfo_2 extends QuaretoAbscractActivity {

    @Override
    public String getTitleCenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info_2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreateNoTitle(savedInstanceState);
        int uid = getIntent().getIntExtra("uid", 0);
        ((TextView) findViewById(R.id.tv_user_info_uid)).setText("用户 " + uid);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
