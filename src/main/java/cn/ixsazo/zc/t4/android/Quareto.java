/*
 * Application object holding process-wide state: a static reference to itself, the logged-in user,
 * and the live activities, collected through lifecycle callbacks. The user is cached in memory and
 * loaded lazily as Gson JSON from the "account" SharedPreferences; setMy writes to both and
 * updates UriHelper's token. onCreate must run before the static accessors are used, because
 * getHost and setMy dereference the stored application. The other methods hand out new API
 * wrappers or shared database helpers, or start activities with a slide-in animation.
 */
package cn.ixsazo.zc.t4.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.api.Api;
import cn.ixsazo.zc.api.ApiOrder;
import cn.ixsazo.zc.android.util.UriHelper;
import cn.ixsazo.zc.commonutils.Logger;
import cn.ixsazo.zc.t4.android.db.SQLHelperWeiboDraft;
import cn.ixsazo.zc.t4.android.db.UserSqlHelper;
import cn.ixsazo.zc.t4.model.ModelUser;
import cn.ixsazo.zc.t4.service.ServiceUnReadMessage;
import cn.ixsazo.zc.unit.Anim;

import com.google.gson.Gson;
import com.quareto.tschat.db.SQLHelperChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存登录用户，记录打开的 Activity
 */
public class Quareto extends Application {
	private static final String TAG = Quareto.class.getSimpleName();
	/** 登录用户保存在此 SharedPreferences 中，登录时写入 */
	private static final String ACCOUNT_SP = "account";
	private static final String ACCOUNT_KEY = "my";

	private static Quareto application;
	private static ModelUser my;
	/**
	 * Kept in creation order, so getActivityByName returns the oldest match.
	 */
	private static final List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		// Cleared so that the first getMy reads from preferences.
		my = null;
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activities.add(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
		cn.ixsazo.zc.android.manager.DirManager.getInstance().init(this);
		try {
			// This getMy call loads the saved user at startup; a failure is logged and startup
			// continues.
			UriHelper.init(this, getMy());
		} catch (Exception e) {
			Logger.e(TAG, "初始化url失败", e);
		}
	}

	public static Quareto getApplication() {
		return application;
	}

	public static Quareto getContext() {
		return application;
	}

	/**
	 * 当前登录用户，未登录时为 null
	 */
	public static ModelUser getMy() {
		// Preferences are read only while no user is cached. After setMy(null) the key is gone, so
		// each call reads again and returns null.
		if (my == null && application != null) {
			String json = application.getSharedPreferences(ACCOUNT_SP, Context.MODE_PRIVATE)
					.getString(ACCOUNT_KEY, null);
			if (json != null) {
				my = new Gson().fromJson(json, ModelUser.class);
			}
		}
		return my;
	}

	public static void setMy(ModelUser user) {
		my = user;
		SharedPreferences.Editor editor = application.getSharedPreferences(ACCOUNT_SP, Context.MODE_PRIVATE).edit();
		if (user == null) {
			editor.remove(ACCOUNT_KEY);
		} else {
			editor.putString(ACCOUNT_KEY, new Gson().toJson(user));
		}
		// commit writes synchronously before returning.
		editor.commit();
		// Keeps UriHelper's token in step with the user: a token and secret-token pair when logged
		// in, null after logout.
		UriHelper.token = user == null ? null : new String[] { user.getToken(), user.getSecretToken() };
	}

	/**
	 * 服务器地址 host:port
	 */
	public static String getHost() {
		// Takes the first entry of the site_url array resource.
		return application.getResources().getStringArray(R.array.site_url)[0];
	}

	/**
	 * 停止后台服务（离开主界面时调用）：未读数服务，回到主界面时再启动
	 */
	public void stopService() {
		stopService(new Intent(this, ServiceUnReadMessage.class));
	}

	/**
	 * 用户接口
	 */
	public Api.Users getUsers() {
		// Like the other API getters below, builds a new wrapper on every call; none are cached.
		return new Api.Users();
	}

	/**
	 * 上传等接口
	 */
	public Api getApi() {
		return new Api();
	}

	/**
	 * 注销创客认证的接口
	 */
	public Api.Info delAuth() {
		return new Api.Info();
	}

	/**
	 * 提交创客认证的接口
	 */
	public Api.Info commitAuth() {
		return new Api.Info();
	}

	/**
	 * Compares fully qualified class names, such as "cn.ixsazo.zc.t4.android.EvaluateActivity",
	 * and returns null when no live activity matches.
	 */
	public static Activity getActivityByName(String name) {
		for (Activity activity : activities) {
			if (activity.getClass().getName().equals(name)) {
				return activity;
			}
		}
		return null;
	}

	/**
	 * 关闭所有界面
	 */
	public static void exitApp() {
		// Iterates over a copy so that removals made by onActivityDestroyed cannot disturb the
		// loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}

	/**
	 * 本地用户表
	 */
	public UserSqlHelper getUserSql() {
		return UserSqlHelper.getInstance(this);
	}

	/**
	 * 本地草稿箱
	 */
	public SQLHelperWeiboDraft getWeiboDraftSQL() {
		return SQLHelperWeiboDraft.getInstance(this);
	}

	/**
	 * 关闭本地数据库（草稿箱、用户表），下次读写时再打开
	 */
	public void closeDb() {
		// Both helpers are singletons, so this closes them for every user. SQLiteOpenHelper opens
		// the database again on the next getReadableDatabase or getWritableDatabase.
		getWeiboDraftSQL().close();
		getUserSql().close();
	}

	/**
	 * 钱包接口
	 */
	public Api.MyMoney getMyMoney() {
		return new Api.MyMoney();
	}

	/**
	 * 创客认证接口
	 */
	public Api.Info getInfo() {
		return new Api.Info();
	}

	/**
	 * 订单接口
	 */
	public ApiOrder getOrderList() {
		return new ApiOrder();
	}

	/**
	 * 服务的赞
	 */
	public Api.Statuses getStatuses() {
		return new Api.Statuses();
	}

	/**
	 * 旧版发布服务的接口
	 */
	public Api.StatusesApi uploadService() {
		return new Api.StatusesApi();
	}

	/**
	 * 本地聊天房间缓存
	 */
	public SQLHelperChatMessage getSQLHelperChatMessage() {
		return SQLHelperChatMessage.getInstance();
	}

	/**
	 * 从 activity 打开界面 target，bundle 作为 extras
	 */
	public void startActivity(Activity activity, Class<? extends Activity> target, Bundle bundle) {
		Intent intent = new Intent(activity, target);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivity(intent);
		// The slide-in animation follows the start of the target.
		Anim.in(activity);
	}
}
