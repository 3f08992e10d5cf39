package cn.ixsazo.zc.android.server.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.ixsazo.zc.t4.model.ModelWeibo;

/**
 * 借用（本分支单独编译用；合并时以负责者的版本为准）：服务预览
 */
public class ServicePreviewActivity extends Activity {

    public static void callActivity(Context context, ModelWeibo weibo) {
        Intent intent = new Intent(context, ServicePreviewActivity.class);
        intent.putExtra("weibo", weibo);
        context.startActivity(intent);
    }
}
