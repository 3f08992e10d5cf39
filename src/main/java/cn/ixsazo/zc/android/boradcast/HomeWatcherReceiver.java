/*
 * Logs the reason extra of ACTION_CLOSE_SYSTEM_DIALOGS broadcasts, such as a Home key press, and
 * ignores every other action.
 */
package cn.ixsazo.zc.android.boradcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.ixsazo.zc.commonutils.Logger;

/**
 * 监听 Home 键：系统关闭系统对话框（ACTION_CLOSE_SYSTEM_DIALOGS）时记录原因（homekey、recentapps 等）
 */
public class HomeWatcherReceiver extends BroadcastReceiver {
    private static final String TAG = "HomeWatcherReceiver";
    /**
     * The extra under which the system gives the close reason. If the extra is missing, the log
     * shows "reason: null".
     */
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            Logger.i(TAG, "reason: " + intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY));
        }
    }
}
