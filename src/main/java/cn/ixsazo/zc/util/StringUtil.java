package cn.ixsazo.zc.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 字符串工具类：判空、金额、时间、格式校验
 */
public class StringUtil {

	/** 手机号：1 开头的 11 位数字 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/** 18 位身份证：地区 6 位 + 年 4 位 + 月日 + 顺序码 3 位 + 校验位 */
	private static final Pattern ID_18 = Pattern
			.compile("^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9Xx]$");

	/**
	 * 是否为空：null、空串，以及拼接 null 得到的 "null" 都算空；全空白不算空（要去掉空白的调用方自己 trim）
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0 || "null".equals(str);
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 金额转换：服务端金额以分为单位（整数，也可能是 "1250.0" 这样的小数串），
	 * 返回以元为单位的文本，去掉末尾多余的 0，如 1250 → "12.5"，1200 → "12"。
	 * 空值或无法解析时返回 "0"，调用方可直接 Double.parseDouble。
	 */
	public static String getMsyPrice(String money) {
		if (isEmpty(money)) {
			return "0";
		}
		try {
			BigDecimal yuan = new BigDecimal(money.trim()).divide(new BigDecimal(100));
			return subZeroAndDot(yuan.toPlainString());
		} catch (NumberFormatException e) {
			return "0";
		}
	}

	/**
	 * 去掉小数末尾的 0 和多余的小数点，如 "12.50" → "12.5"，"12.0" → "12"
	 */
	public static String subZeroAndDot(String s) {
		if (s == null) {
			return "";
		}
		if (s.indexOf(".") > 0 && s.indexOf("E") < 0 && s.indexOf("e") < 0) {
			s = s.replaceAll("0+?$", "");// 去掉多余的 0
			s = s.replaceAll("[.]$", "");// 如最后一位是 . 则去掉
		}
		return s;
	}

	/**
	 * 时间戳（秒，字符串）转为显示文本
	 *
	 * @param time     unix 秒
	 * @param showTime true 显示到分钟 "yyyy-MM-dd HH:mm"，false 只显示日期 "yyyy-MM-dd"
	 * @return 空值或非数字时返回 ""
	 */
	public static String getTime(String time, boolean showTime) {
		if (isEmpty(time)) {
			return "";
		}
		long seconds;
		try {
			seconds = Long.parseLong(time.trim());
		} catch (NumberFormatException e) {
			return "";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(showTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd");
		return sdf.format(new Date(seconds * 1000L));
	}

	/**
	 * 手机号校验
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && MOBILE.matcher(mobiles.trim()).matches();
	}

	/**
	 * 邮箱校验
	 */
	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/**
	 * 身份证号校验（18 位，出生月日须合法，末位数字或 X）
	 */
	public static boolean isId(String id) {
		if (id == null) {
			return false;
		}
		String s = id.trim();
		return ID_18.matcher(s).matches();
	}

	/**
	 * 把 TextView 文本中的 str（如必填标记 "*"）标成红色
	 */
	public static void setTextColorRed(TextView textView, String str) {
		if (textView == null || isEmpty(str)) {
			return;
		}
		CharSequence text = textView.getText();
		if (text == null) {
			return;
		}
		String content = text.toString();
		SpannableString span = new SpannableString(text);
		int index = content.indexOf(str);
		while (index >= 0) {
			span.setSpan(new ForegroundColorSpan(Color.RED), index, index + str.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			index = content.indexOf(str, index + str.length());
		}
		textView.setText(span);
	}

	/**
	 * 文字显示宽度，单位 dp
	 *
	 * @param textSize 字号，单位 sp
	 */
	public static float getStringWidth(Context context, String str, int textSize) {
		if (str == null || str.length() == 0) {
			return 0;
		}
		float density = context.getResources().getDisplayMetrics().density;
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		Paint paint = new Paint();
		paint.setTextSize(textSize * scaledDensity);
		return paint.measureText(str) / density;
	}
}
