/*
 * A full-screen popup hosts a NumberCodeView for entering a payment password. The constructor
 * inflates it, wires it and shows it at the bottom of the activity window, so creating an instance
 * is enough to display it. Entered passwords and forget and close events are forwarded to the
 * caller's callback. A forget event also launches PaymentSecurityPhoneActivity to verify the
 * security phone.
 */
package cn.ixsazo.zc.android.payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.widget.NumberCodeView;

public class InputPasswordPopupwindow extends PopupWindow {
	/**
	 * Kept so that onForget can start the security-phone screen for a result.
	 */
	public Activity mContext;

	public InputPasswordPopupwindow(final Activity context, final int type, final NumberCodeView.OnInputNumberCodeCallback codeCallback) {
		super();
		mContext = context;
		View view = View.inflate(context, R.layout.popupwindow_payment_password, null);
		NumberCodeView numberCodeView = (NumberCodeView) view.findViewById(R.id.number_code_View);
		numberCodeView.setHintVisible(View.GONE);
		numberCodeView.setNumberCodeCallback(new NumberCodeView.OnInputNumberCodeCallback() {
			@Override
			public void onResult(String password) {
				// Only type 0 and MODIFY_PASSWORD (3) forward the password. Any other type drops
				// the input, and the popup stays open.
				switch (type) {
				case 0:
				case PaymentPasswordType.MODIFY_PASSWORD:
					if (codeCallback != null) {
						codeCallback.onResult(password);
					}
					break;
				}
			}

			@Override
			public void onForget() {
				//验证手机,重置密码
				if (codeCallback != null) {
					codeCallback.onForget();
				}
				Intent intent = new Intent(mContext, PaymentSecurityPhoneActivity.class);
				intent.putExtra(PaymentPasswordType.TYPE, PaymentPasswordType.CHECK_SECURITY_PHONE);
				// CHECK_SECURITY_PHONE (9) is the request code the host activity gets back with
				// the result.
				mContext.startActivityForResult(intent,PaymentPasswordType.CHECK_SECURITY_PHONE);
				InputPasswordPopupwindow.this.dismiss();
			}

			@Override
			public void onClose() {
				if (codeCallback != null) {
					codeCallback.onClose();
				}
				InputPasswordPopupwindow.this.dismiss();
			}
		});
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		// A non-null background, together with outside touchable, lets a touch outside the popup
		// or the back key dismiss it on older Android versions.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Shown from inside the constructor, so the activity's window must already be attached
		// when the popup is created.
		showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		update();
	}

	
}
