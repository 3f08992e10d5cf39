package cn.ixsazo.zc.t4.android.popupwindow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认框（借用的最小副本（helper B 的类），只有创客认证页（ActivitySelectedMarkerType 及其 ActivityCreateMarker）调用的成员；合并时以 B 的为准）
 */
public class PopUpWindowAlertDialog {

	public static class Builder {
		private final AlertDialog.Builder builder;

		public Builder(Context context) {
			builder = new AlertDialog.Builder(context);
		}

		/**
		 * @param textSize 文字大小（sp）
		 */
		public Builder setMessage(String message, int textSize) {
			builder.setMessage(message);
			return this;
		}

		/**
		 * @param textSize 文字大小（sp）；title 为 null 时没有标题
		 */
		public Builder setTitle(String title, int textSize) {
			builder.setTitle(title);
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(text, listener);
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			builder.setNegativeButton(text, listener);
			return this;
		}

		/**
		 * 建好并显示
		 */
		public AlertDialog create() {
			AlertDialog dialog = builder.create();
			dialog.show();
			return dialog;
		}
	}
}
