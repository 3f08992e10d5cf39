/*
 * Downloads the update URL held by ActivityHome's modelversion to msy.apk on external storage, on
 * a background thread. Progress is published as a percentage in ActivityHome.loading_process. When
 * the download finishes, the package installer opens and the service stops.
 */
package cn.ixsazo.zc.t4.android;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import cn.ixsazo.zc.commonutils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载新版本：下载主界面取得的更新地址到 msy.apk，记录进度，完成后打开安装
 */
public class VersionService extends Service {
	private static final String TAG = VersionService.class.getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ActivityHome home = ActivityHome.getInstance();
		// Without the home screen or its version info there is nothing to download, so the service
		// stops at once.
		if (home == null || home.modelversion == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		final String url = home.modelversion.getUpdate_url();
		new Thread() {
			@Override
			public void run() {
				File file = new File(Environment.getExternalStorageDirectory(), "msy.apk");
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					float length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[1024];
					float count = 0;
					for (int ch; (ch = is.read(buf)) != -1;) {
						out.write(buf, 0, ch);
						count += ch;
						// Example: 51200 of 204800 bytes gives 25. The counters are floats, so
						// count * 100 does not overflow an int.
						ActivityHome.loading_process = (int) (count * 100 / length);
					}
					out.close();
					is.close();
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					// Needed because the installer is started from a Service, which has no task of
					// its own.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} catch (Exception e) {
					Logger.e(TAG, "下载新版本失败", e);
				}
				// Reached after success or after a caught failure.
				stopSelf();
			}
		}.start();
		return START_NOT_STICKY;
	}
}
