// 替身：极光推送 SDK（cn.jpush.android.api，无处可取）的 JPushInterface，只有应用调用的成员。
// 本机没有推送服务：别名与标签记在应用的 SharedPreferences 里，结果在主线程回调。
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
	private static final String SP = "jpush";

	/**
	 * 设置别名与标签（null 表示不改），结果交给 callback
	 */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		android.content.SharedPreferences.Editor editor = context.getSharedPreferences(SP, Context.MODE_PRIVATE).edit();
		if (alias != null) {
			editor.putString("alias", alias);
		}
		if (tags != null) {
			editor.putStringSet("tags", new HashSet<String>(tags));
		}
		editor.commit();
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Always reports success with code 0; the real SDK registers the alias and
					// tags with its server and can report failures such as 6002.
					callback.gotResult(0, alias, tags);
				}
			});
		}
	}
}
