/*
 * Collects a six-character code in an EditText and reports each completed code to a callback,
 * along with taps on close and forget. The constructor inflates the layout into this view, then
 * wires the close and forget labels and a TextWatcher on the input. When the text reaches exactly
 * six characters, the watcher copies it, clears the field and hands the copy to onResult, so the
 * field is ready for the next attempt. Each of the three callbacks is skipped while no callback is
 * set.
 */
package cn.ixsazo.zc.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixsazo.zc.R;

/**
 * 6 位数字交易密码的输入框：输满 6 位即把密码交给 OnInputNumberCodeCallback.onResult 并清空，
 * 可再输入；“忘记交易密码”交给 onForget，“关闭”交给 onClose
 */
public class NumberCodeView extends LinearLayout {
	/** 交易密码的位数 */
	public static final int CODE_LENGTH = 6;

	/**
	 * Kept so that the setters below can change text and visibility after construction.
	 */
	private TextView tv_hint;
	private TextView tv_forget;
	private EditText et_code;
	private OnInputNumberCodeCallback callback;

	public interface OnInputNumberCodeCallback {
		void onResult(String password);

		void onClose();

		void onForget();
	}

	public NumberCodeView(Context context) {
		this(context, null);
	}

	public NumberCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// attachToRoot true adds the layout's views under this LinearLayout, so the findViewById
		// calls below search them.
		LayoutInflater.from(context).inflate(R.layout.number_code_view, this, true);
		tv_hint = (TextView) findViewById(R.id.tv_number_code_hint);
		tv_forget = (TextView) findViewById(R.id.tv_number_code_forget);
		et_code = (EditText) findViewById(R.id.et_number_code);
		findViewById(R.id.tv_number_code_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onClose();
				}
			}
		});
		tv_forget.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onForget();
				}
			}
		});
		et_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only a length of exactly six triggers; text that jumps past six in one edit,
				// such as a paste of seven characters, is not reported until it is edited back to
				// six.
				if (s.length() == CODE_LENGTH) {
					// The string is taken first, because clearing the Editable empties s.
					String password = s.toString();
					// Clearing re-enters afterTextChanged with length 0, which the check above
					// ignores; the field is cleared even when no callback is set.
					s.clear();
					if (callback != null) {
						callback.onResult(password);
					}
				}
			}
		});
	}

	public void setNumberCodeCallback(OnInputNumberCodeCallback callback) {
		this.callback = callback;
	}

	public void setHintText(String text) {
		tv_hint.setText(text);
	}

	/**
	 * Takes a View visibility constant such as View.GONE.
	 */
	public void setHintVisible(int visibility) {
		tv_hint.setVisibility(visibility);
	}

	public void setForgetText(String text) {
		tv_forget.setText(text);
	}

	public void setForgetVisible(int visibility) {
		tv_forget.setVisibility(visibility);
	}
}
