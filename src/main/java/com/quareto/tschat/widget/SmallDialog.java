/*
 * Waiting dialog that adds nothing to its parent class; the constructor passes the context and
 * text straight through.
 */
package com.quareto.tschat.widget;

import android.content.Context;

/**
 * 等待框（同 cn.ixsazo.zc.t4.component.SmallDialog）
 */
public class SmallDialog extends cn.ixsazo.zc.t4.component.SmallDialog {

    public SmallDialog(Context context, String content) {
        super(context, content);
    }
}
