/*
 * Waiting dialog in the small_dialog style that shows the message given to the constructor.
 */
package cn.ixsazo.zc.t4.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import cn.ixsazo.zc.R;

/**
 * 小的等待框：一个转圈和一行提示文字，如“请稍候...”
 */
public class SmallDialog extends Dialog {

	/**
	 * Held until onCreate, because the text view exists only after setContentView.
	 */
	private String content;

	public SmallDialog(Context context, String content) {
		super(context, R.style.small_dialog);
		this.content = content;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.small_dialog);
		TextView tv_content = (TextView) findViewById(R.id.tv_small_dialog_content);
		tv_content.setText(content);
	}
}
