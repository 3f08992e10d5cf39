/*
 * Builds and shows a confirmation dialog using the alert_dialog style and the popup_alert_dialog
 * layout. Builder collects the title, message, text sizes, button labels and listeners. create()
 * makes a fresh dialog, applies those values, wires each button through bindButton and shows it at
 * once. A button click dismisses the dialog before its listener runs, and a button with null text
 * is hidden.
 */
package cn.ixsazo.zc.t4.android.popupwindow;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cn.ixsazo.zc.R;

/**
 * 确认对话框：标题（可无）、提示文字和“确定/取消”两个按钮，点按钮后关闭
 */
public class PopUpWindowAlertDialog extends Dialog {

    public PopUpWindowAlertDialog(Context context) {
        super(context, R.style.alert_dialog);
    }

    /**
     * 一个 Builder 可反复使用：每次设置文字与按钮后 create() 弹出新的对话框
     */
    public static class Builder {
        private Context context;
        /**
         * Null, the value before setTitle is called, hides the title view in create().
         */
        private String title;
        /**
         * 0, the value when no size was set, keeps the text size from the layout.
         */
        private int titleSize;
        private String message;
        /**
         * Same rule as titleSize: only a positive value overrides the layout size.
         */
        private int messageSize;
        /**
         * Null hides the button, so a dialog built with only setPositiveButton shows a single
         * button.
         */
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * @param textSize 字号，单位 sp；不大于 0 时用默认字号
         */
        public Builder setMessage(String message, int textSize) {
            this.message = message;
            this.messageSize = textSize;
            return this;
        }

        /**
         * @param title 为 null 时不显示标题
         */
        public Builder setTitle(String title, int textSize) {
            this.title = title;
            this.titleSize = textSize;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * 建好并弹出对话框
         */
        public PopUpWindowAlertDialog create() {
            // Each call makes a new dialog from the builder's current fields, so one builder can
            // show the same dialog again.
            final PopUpWindowAlertDialog dialog = new PopUpWindowAlertDialog(context);
            dialog.setContentView(R.layout.popup_alert_dialog);
            TextView tv_title = (TextView) dialog.findViewById(R.id.tv_alert_title);
            TextView tv_message = (TextView) dialog.findViewById(R.id.tv_alert_message);
            TextView tv_positive = (TextView) dialog.findViewById(R.id.tv_alert_positive);
            TextView tv_negative = (TextView) dialog.findViewById(R.id.tv_alert_negative);
            if (title == null) {
                tv_title.setVisibility(View.GONE);
            } else {
                tv_title.setText(title);
                if (titleSize > 0) {
                    tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
                }
            }
            // Unlike the title, the message view is never hidden, even when the message is null.
            tv_message.setText(message);
            if (messageSize > 0) {
                tv_message.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageSize);
            }
            bindButton(dialog, tv_positive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, tv_negative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            // create() both builds and shows the dialog, so the caller gets back a dialog that is
            // already visible.
            dialog.show();
            return dialog;
        }

        private void bindButton(final Dialog dialog, TextView button, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs. The which argument is
                    // BUTTON_POSITIVE or BUTTON_NEGATIVE, so one listener can tell the two buttons
                    // apart.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
