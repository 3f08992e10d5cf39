package cn.ixsazo.zc.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类：服务端时间都是 unix 秒（字符串）
 * <p>
 * 日期选择框和界面上的日期文本为 "yyyy年MM月dd日"，getTime(String) 与 getStrTime(String) 互为逆运算
 * </p>
 */
public class DateUtil {

	/** 界面日期文本格式 */
	private static final String DATE_PATTERN = "yyyy年MM月dd日";

	/** getTime(String) 能识别的日期文本格式，先试带时间的 */
	private static final String[] PARSE_PATTERNS = { "yyyy年MM月dd日 HH:mm:ss", "yyyy年MM月dd日 HH:mm",
			DATE_PATTERN, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	/**
	 * 日期文本转时间戳
	 *
	 * @param date 如 "2017年05月20日"
	 * @return unix 秒的字符串；空值或无法解析时返回 "0"（服务端约定 "0" 表示未设置）
	 */
	public static String getTime(String date) {
		if (date == null || date.trim().length() == 0) {
			return "0";
		}
		String text = date.trim();
		for (String pattern : PARSE_PATTERNS) {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			sdf.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = sdf.parse(text, pos);
			// 必须整串解析完，避免 "yyyy年MM月dd日" 吃掉带时间文本的前半段
			if (d != null && pos.getIndex() == text.length()) {
				return String.valueOf(d.getTime() / 1000L);
			}
		}
		return "0";
	}

	/**
	 * 时间戳转日期文本
	 *
	 * @param time unix 秒
	 * @return "yyyy年MM月dd日"；空值、"0" 或非数字时返回 ""
	 */
	public static String getStrTime(String time) {
		long seconds = parseSeconds(time);
		if (seconds <= 0) {
			return "";
		}
		return new SimpleDateFormat(DATE_PATTERN).format(new Date(seconds * 1000L));
	}

	/**
	 * 时间戳转显示文本
	 *
	 * @param time     unix 秒
	 * @param showTime true 显示到分钟 "yyyy-MM-dd HH:mm"，false 只显示日期 "yyyy-MM-dd"
	 * @return 空值或非数字时返回 ""
	 */
	public static String getTime(String time, boolean showTime) {
		long seconds = parseSeconds(time);
		if (seconds < 0) {
			return "";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(showTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd");
		return sdf.format(new Date(seconds * 1000L));
	}

	/**
	 * @return 秒数，空值或非数字时返回 -1
	 */
	private static long parseSeconds(String time) {
		if (time == null || time.trim().length() == 0) {
			return -1;
		}
		try {
			return Long.parseLong(time.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
