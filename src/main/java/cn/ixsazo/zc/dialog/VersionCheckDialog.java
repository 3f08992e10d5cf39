/*
 * Builds the update prompt through a Builder. The setters only record text, listeners and the
 * forced flag; create inflates the layout and applies them to a new dialog. A button without text
 * is hidden. A click on a shown button is forwarded to the caller's DialogInterface listener
 * together with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
package cn.ixsazo.zc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.ixsazo.zc.R;

/**
 * 版本更新提示框：更新说明、下载与取消两个按钮；强制更新时不能用返回键或点外面关闭，
 * 按钮是否关闭对话框由调用方的监听决定
 */
public class VersionCheckDialog extends Dialog {

	public VersionCheckDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Builder state is read only in create, so changes made afterwards do not reach a dialog that
	 * is already built.
	 */
	public static class Builder {
		private Context context;
		/**
		 * Defaults to 0, which leaves the dialog cancelable unless Msut(1) is called.
		 */
		private int must;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * @param must 1 为强制更新
		 */
		public Builder Msut(int must) {
			this.must = must;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * 按目前设置的内容新建一个对话框
		 */
		public VersionCheckDialog create() {
			// Each call makes a new dialog with fresh views, so one Builder can produce several
			// independent dialogs.
			final VersionCheckDialog dialog = new VersionCheckDialog(context, R.style.version_dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_version_check, null);
			((TextView) layout.findViewById(R.id.tv_version_message)).setText(message);
			Button btn_positive = (Button) layout.findViewById(R.id.btn_version_positive);
			Button btn_negative = (Button) layout.findViewById(R.id.btn_version_negative);
			// A null text hides the button. A listener set together with a null text then never
			// fires.
			if (positiveButtonText != null) {
				btn_positive.setText(positiveButtonText);
				btn_positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (positiveButtonClickListener != null) {
							// Only the listener is called, with no dismiss, so a forced update can
							// stay open after the tap.
							positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					}
				});
			} else {
				btn_positive.setVisibility(View.GONE);
			}
			if (negativeButtonText != null) {
				btn_negative.setText(negativeButtonText);
				btn_negative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With text set but a null listener, the button is visible but does
						// nothing.
						if (negativeButtonClickListener != null) {
							negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					}
				});
			} else {
				btn_negative.setVisibility(View.GONE);
			}
			dialog.setContentView(layout);
			// Only the value 1 blocks the back key. Any other value leaves the dialog cancelable.
			dialog.setCancelable(must != 1);
			// Taps outside are ignored for every dialog, forced or not.
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}
	}
}
