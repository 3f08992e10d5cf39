/*
 * A notice dialog that the user can leave only through its confirm view. The confirm view's click
 * handler comes from the caller through setConfirmClickListener.
 */
package cn.ixsazo.zc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.ixsazo.zc.R;

/**
 * 服务已提交、等待审核的提示框；“确定”的动作由发布界面给出
 */
public class CommitedServiceDialog extends Dialog {
    private View.OnClickListener confirmClickListener;

    public CommitedServiceDialog(Context context) {
        super(context, R.style.alert_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_commited_service);
        // The back key and taps outside do nothing, so the confirm view is the only exit.
        setCancelable(false);
        TextView tv_confirm = (TextView) findViewById(R.id.tv_commited_confirm);
        // The listener is attached only here, when the dialog is created, so it must be set before
        // the first show. The dialog does not dismiss itself here; the supplied listener has to do
        // that.
        tv_confirm.setOnClickListener(confirmClickListener);
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        this.confirmClickListener = listener;
    }
}
