// 替身：极光推送 SDK（cn.jpush.android.api，无处可取）的 TagAliasCallback，只有应用调用的成员。
package cn.jpush.android.api;

import java.util.Set;

/**
 * 设置别名与标签的结果回调；code 0 为成功，6002 为超时
 */
public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
