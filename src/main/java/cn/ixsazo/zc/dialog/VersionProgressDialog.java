/*
 * A non-cancelable download progress dialog built through a Builder. After create, the progress
 * bar and text are exposed as public Builder fields, so the download code updates them directly.
 * The single button forwards clicks to the caller's listener. Its text is set at create and set
 * again from the Builder's current value each time the dialog shows.
 */
package cn.ixsazo.zc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixsazo.zc.R;

/**
 * 新版本下载进度框：进度条、进度文字和一个按钮（如“后台下载”）
 */
public class VersionProgressDialog extends Dialog {

	public VersionProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String negativeButtonText;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		/** create 之后可用 */
		public ProgressBar version_progress;
		/** create 之后可用 */
		public TextView version_pro_text;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Overwrites version_progress and version_pro_text on each call, so they point at the
		 * views of the most recently created dialog.
		 */
		public VersionProgressDialog create() {
			final VersionProgressDialog dialog = new VersionProgressDialog(context, R.style.version_dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_version_progress, null);
			version_progress = (ProgressBar) layout.findViewById(R.id.version_progress);
			version_pro_text = (TextView) layout.findViewById(R.id.version_pro_text);
			final Button btn_negative = (Button) layout.findViewById(R.id.btn_version_negative);
			// The text may still be null at this point; it is read again when the dialog shows.
			btn_negative.setText(negativeButtonText);
			btn_negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read from the Builder at click time, so one set after create
					// is still used.
					if (negativeButtonClickListener != null) {
						negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				}
			});
			// setNegativeButton 可在 create 之后调用
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface d) {
					// Reads the field at show time rather than a value captured at create, so text
					// given to setNegativeButton after create appears on the next show.
					btn_negative.setText(negativeButtonText);
				}
			});
			dialog.setContentView(layout);
			// The back key cannot close it; only the caller can dismiss it.
			dialog.setCancelable(false);
			return dialog;
		}
	}
}
