package cn.ixsazo.zc.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * 获取验证码按钮的倒计时（全应用一个）：start 后按钮不可点，每秒显示一次剩余秒数，
 * 到时或 stop 后恢复原来的文字并可再点。
 */
public class Countdown {
	/** 倒计时的秒数 */
	public static final int SECONDS = 60;

	private static Countdown instance;

	private Handler handler;
	private TextView textView;
	private String format;
	private CharSequence originalText;
	private CountdownListener listener;
	private int remaining;
	private boolean running;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			remaining--;
			if (remaining <= 0) {
				stop();
				return;
			}
			show();
			if (listener != null) {
				listener.onUpdate(remaining);
			}
			handler.postDelayed(this, 1000);
		}
	};

	public interface CountdownListener {
		void onUpdate(int remainingSeconds);

		void onTimeStart();

		void onFinish();
	}

	private Countdown() {
	}

	public static synchronized Countdown getInstance() {
		if (instance == null) {
			instance = new Countdown();
		}
		return instance;
	}

	/**
	 * 倒计时显示在 textView 上
	 *
	 * @param format 剩余秒数的格式，如 "%s秒"
	 */
	public void setCountdown(TextView textView, String format) {
		stop();
		this.textView = textView;
		this.format = format;
	}

	public void setCountdownListener(CountdownListener listener) {
		this.listener = listener;
	}

	public void start() {
		if (running) {
			return;
		}
		running = true;
		handler = new Handler(Looper.getMainLooper());
		remaining = SECONDS;
		originalText = textView.getText();
		textView.setEnabled(false);
		show();
		if (listener != null) {
			listener.onTimeStart();
		}
		handler.postDelayed(tick, 1000);
	}

	public void stop() {
		if (!running) {
			return;
		}
		running = false;
		handler.removeCallbacks(tick);
		textView.setText(originalText);
		textView.setEnabled(true);
		if (listener != null) {
			listener.onFinish();
		}
	}

	private void show() {
		textView.setText(String.format(format, remaining));
	}
}
