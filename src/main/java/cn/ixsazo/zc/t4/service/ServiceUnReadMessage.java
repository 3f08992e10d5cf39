package cn.ixsazo.zc.t4.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.model.ModelNotification;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 未读数：有登录用户时向服务器取未读的评论、赞、@我、系统通知（订单、财富、系统）与新粉丝数，
 * 填成 ModelNotification，以本服务名为 action（extra content）广播给 ActivityHome；
 * 启动时取一次，此后每分钟一次，直到服务停止
 */
public class ServiceUnReadMessage extends Service {
	public static final String ACTION = "com.zhishisort.sociax.t4.service.ServiceUnReadMessage";
	private static final long PERIOD = 60 * 1000;

	private final Handler handler = new Handler();
	private final Runnable fetch = new Runnable() {
		@Override
		public void run() {
			if (Quareto.getMy() != null) {
				ApiHttpClient.get(new String[] { "MessageExt", "get_unread_count" }, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String json) {
						Intent intent = new Intent(ACTION);
						intent.putExtra("content", new Gson().fromJson(json, ModelNotification.class));
						sendBroadcast(intent);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String json, Throwable throwable) {
					}
				});
			}
			handler.postDelayed(this, PERIOD);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handler.removeCallbacks(fetch);
		handler.post(fetch);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(fetch);
		super.onDestroy();
	}
}
