package cn.ixsazo.zc.t4.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.config.Config;
import cn.ixsazo.zc.android.demand.manager.ActivityCreateDemand;
import cn.ixsazo.zc.android.homepage.HomeFragment;
import cn.ixsazo.zc.android.maker.create.ui.ActivitySelectedMarkerType;
import cn.ixsazo.zc.android.manager.DirManager;
import cn.ixsazo.zc.android.myfragment.MyFragment;
import cn.ixsazo.zc.android.server.ui.CreateServiceActivity;
import cn.ixsazo.zc.commonutils.FileUtils;
import cn.ixsazo.zc.commonutils.GlideUtils;
import cn.ixsazo.zc.commonutils.ImageUtils;
import cn.ixsazo.zc.commonutils.Logger;
import cn.ixsazo.zc.commonutils.PreferencesUtils;
import cn.ixsazo.zc.commonutils.RegularUtils;
import cn.ixsazo.zc.component.CustomTitle;
import cn.ixsazo.zc.dialog.PromotionDialog;
import cn.ixsazo.zc.dialog.VersionCheckDialog;
import cn.ixsazo.zc.dialog.VersionProgressDialog;
import cn.ixsazo.zc.entity.BrowerEntity;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.android.chat.ActivityChat;
import cn.ixsazo.zc.t4.android.chat.OnChatListener;
import cn.ixsazo.zc.t4.android.checkin.ActivityCheckIn;
import cn.ixsazo.zc.t4.android.fragment.FragmentFind;
import cn.ixsazo.zc.t4.android.fragment.FragmentHome;
import cn.ixsazo.zc.t4.android.fragment.FragmentMessage;
import cn.ixsazo.zc.t4.android.fragment.FragmentMyFriends;
import cn.ixsazo.zc.t4.android.fragment.FragmentSociax;
import cn.ixsazo.zc.t4.android.popupwindow.PopuWindowMainMenu;
import cn.ixsazo.zc.t4.android.weibo.ActivityCreateWeibo;
import cn.ixsazo.zc.t4.component.MoreWindow;
import cn.ixsazo.zc.t4.model.ModeSplashAD;
import cn.ixsazo.zc.t4.model.ModelNotification;
import cn.ixsazo.zc.t4.model.ModelVersion;
import cn.ixsazo.zc.t4.service.ChatTitleBroadcastReceiver;
import cn.ixsazo.zc.t4.service.ServiceUnReadMessage;
import cn.ixsazo.zc.unit.Anim;
import cn.ixsazo.zc.unit.SociaxUIUtils;
import cn.ixsazo.zc.util.StringUtil;
import cn.ixsazo.zc.util.ToastUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quareto.tschat.bean.ModelChatUserList;
import com.quareto.tschat.chat.TSChatManager;
import com.quareto.tschat.eventbus.SocketLoginEvent;
import com.quareto.tschat.listener.TSChatCallBack;
import com.quareto.tschat.notify.MessageNotifier;
import com.quareto.tschat.ui.ActivityChatDetail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ActivityHome extends QuaretoAbscractActivity implements
		OnChatListener {

	private static ActivityHome instance;

	// fragment UI size
	private LinearLayout ll_content;

	private RadioButton rb_buttom_home;
	private RadioButton rb_buttom_message;
	private RadioButton rb_buttom_my;
	private RadioButton rb_buttom_find;
	private RadioButton rb_buttom_new;

	private FrameLayout fl_bottom_home;
	private FrameLayout fl_bottom_find;
	private FrameLayout fl_bottom_new;
	private FrameLayout fl_bottom_message;
	private FrameLayout fl_bottom_my;

	private TextView tv_home;
	private TextView tv_find;
	private TextView tv_new;
	private TextView tv_message;
	private TextView tv_my;

	TextView tv_remind_message;
	TextView tv_remind_at_me;
	TextView tv_remind_my;

	// for return event
	private DoubleClickExitHelper mDoubleClickExit;
	private static final String TAG = ActivityHome.class.getSimpleName();

	// indexs
	private final int SELECTED_HOME = 1;
	private final int SELECTED_FIND = 2;
	private final int SELECTED_NEW = 3;
	private final int SELECTED_MESSAGE = 4;
	private final int SELECTED_MY = 5;

	private final int NEW_PHOTO = 31;
	private final int NEW_VEDIO = 32;
	private final int NEW_TEXT = 33;
	private final int NEW_CHECKIN = 34;

	private final int SELECT = 201;

	boolean registerReceive = false;

	// fragments
	private ChatTitleBroadcastReceiver chatTitleBroadcastReceiver;
	private BroadcastReceiver createNewWeiBoBroadcastReceiver;
	private NetworkChangeBoradcase networkBroadcase;
	private HomeFragment fg_home;
	private FragmentMessage fg_message;
	private FragmentFind fg_find;
	private MyFragment fg_my;
	private FragmentMyFriends fg_myFriends;

	private FragmentSociax currentFragment;
	private int selected = SELECTED_HOME;
	private boolean isNewOpen = false;
	private ActivityHandler handler;

	private boolean hasNewChatMessage;

	private MoreWindow mMoreWindow;

	PopuWindowMainMenu mPopu;

	/**
	 * 是否离线
	 */
	public static boolean offline = false;
	/**
	 * 极光推送别名是否绑定成功
	 */
	public static boolean jpushOk = false;
	/**
	 * 登陆用户是否为认证号（需求的开关)
	 */
	public static boolean isShowDemandTab= true;

	public static final int MSG_SET_ALIAS = 1001;

	private Quareto app;

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Logger.e(TAG, logs);
				jpushOk = true;
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Logger.e(TAG, logs);
				if (isConnected(getApplicationContext())) {
					Message msg = handler.obtainMessage();
					msg.arg1 = MSG_SET_ALIAS;
					handler.sendMessageDelayed(msg, 1000 * 60);
				} else {
					Logger.e(TAG, "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Logger.e(TAG, logs);
			}

		}

	};

	public static ActivityHome getInstance() {
		return instance;
	}

	public static boolean isConnected(Context context) {

		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();

		return (info != null && info.isConnected());
	}

	public static void startActivity(Context ctx) {
		Intent i = new Intent(ctx, ActivityHome.class);
		ctx.startActivity(i);
	}

	private int unreadMsg = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreateNoTitle(savedInstanceState);

		instance = this;
		SociaxUIUtils soc = new SociaxUIUtils();
		if (soc.isNetworkConnected(ActivityHome.this)) {
			Version();
		}

		initIntentData();

		initView();

		initListener();

		// 广播
		initBroadcase();
		app = ((Quareto) getApplication());
		initData();

		// 登录聊天服务器
		if (!TSChatManager.isLogin() && !TSChatManager.isLogining) {
			connect2Chat();
		}
	}

	private void initBroadcase() {
		chatTitleBroadcastReceiver = new ChatTitleBroadcastReceiver();
		networkBroadcase = new NetworkChangeBoradcase();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.zhishisort.sociax.t4.service.ServiceUnReadMessage");
		intentFilter
				.addAction("com.zhishisort.sociax.t4.service.chatsocketcilent.newmessage");
		intentFilter.addAction("com.quareto.tschat.receive_new_msg");

		createNewWeiBoBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action
						.equals("com.zhishisort.sociax.t4.service.ServiceUnReadMessage")) {
					final ModelNotification mdNotification = (ModelNotification) intent
							.getSerializableExtra("content");
					setUnReadUi(mdNotification);
				} else if (action
						.equals("com.zhishisort.sociax.t4.service.chatsocketcilent.newmessage")) {
					hasNewChatMessage = true;
				}  else if (action.equals("com.quareto.tschat.receive_new_msg")) {
					unreadMsg = intent.getIntExtra("com.quareto.tschat.new_msg_count", 0);
					if (unreadMsg <= 0) {
						unreadMsg = 0;
						tv_remind_message.setVisibility(View.GONE);
					}else {
						tv_remind_message.setVisibility(View.VISIBLE);
						tv_remind_message.setText(unreadMsg + "");
					}
				}
			}
		};

		if (!registerReceive) {
			try {
				// 未读消息
				registerReceiver(chatTitleBroadcastReceiver, new IntentFilter(
						"extText"));
				// 注册接受广播
				registerReceiver(createNewWeiBoBroadcastReceiver,
						intentFilter);
				registerReceiver(networkBroadcase, new IntentFilter(
						ConnectivityManager.CONNECTIVITY_ACTION));
				registerReceive = true;
			} catch (Exception e) {
				e.printStackTrace();
				// 注册接受广播
				unregisterReceiver(createNewWeiBoBroadcastReceiver);
				registerReceiver(createNewWeiBoBroadcastReceiver,
						intentFilter);
				// 未读消息
				// 注册接受广播
				unregisterReceiver(chatTitleBroadcastReceiver);
				registerReceiver(chatTitleBroadcastReceiver, new IntentFilter(
						"extText"));
				registerReceive = true;
			}

		}
	}

	/**
	 * 登录聊天服务器
	 */
	public void connect2Chat() {

		try {
			Logger.e(TAG, "登录聊天服务器");
			TSChatManager.login(Quareto.getMy(),
					new TSChatCallBack.SocketCallBack() {

						@Override
						public void onSuccess(Object object) {
							Logger.e(TAG, "登录成功");
						}

						@Override
						public void onFailure(Object error) {
							Logger.e(TAG, "无法登录聊天服务器");
						}
					});
			// 聊天通知
			TSChatManager.getNotifier().setNotificationInfoProvider(
					getNotificationListener());
		} catch (Exception e) {
			Logger.e(TAG, "反射失败,用户信息异常,无法登录聊天服务器", e);
		}

	}

	/**
	 * 聊天通知
	 * 
	 * @return
	 */
	public MessageNotifier.NotificationInfoProvider getNotificationListener() {
		return new MessageNotifier.NotificationInfoProvider() {

			@Override
			public String getTitle(ModelChatUserList message) {
				return null;
			}

			@Override
			public String getDisplayedText(ModelChatUserList message) {
				return null;
			}

			@Override
			public String getLatestText(ModelChatUserList message,
					int fromUsersNum, int messageNum) {
				return null;
			}

			@Override
			public int getSmallIcon(ModelChatUserList message) {
				return 0;
			}

			@SuppressLint("NewApi")
			@Override
			public Intent getLaunchIntent(ModelChatUserList message) {
				Intent msgIntent = new Intent(ActivityHome.this,
						ActivityChat.class);
				msgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ActivityChatDetail.initChatInfo(message);
				return msgIntent;
			}

		};
	}

	private String skip_from;

	private void initIntentData() {
		Intent intent = this.getIntent();
		if (intent != null) {
			skip_from = intent.getStringExtra("from");
		}

	}

	private void initView() {
		mDoubleClickExit = new DoubleClickExitHelper(this);

		ll_content = (LinearLayout) this.findViewById(R.id.ll_content);

		this.tv_remind_message = (TextView) this
				.findViewById(R.id.tv_remind_message);
		this.tv_remind_my = (TextView) this.findViewById(R.id.tv_remind_my);
		rb_buttom_home = (RadioButton) this.findViewById(R.id.tv_bottom_home);
		rb_buttom_message = (RadioButton) this
				.findViewById(R.id.tv_bottom_message);
		rb_buttom_new = (RadioButton) this.findViewById(R.id.tv_bottom_new);
		rb_buttom_find = (RadioButton) this.findViewById(R.id.tv_bottom_find);
		rb_buttom_my = (RadioButton) this.findViewById(R.id.tv_bottom_my);

		fl_bottom_home = (FrameLayout) this.findViewById(R.id.fl_bottom_home);
		fl_bottom_find = (FrameLayout) this.findViewById(R.id.fl_bottom_find);
		fl_bottom_new = (FrameLayout) this.findViewById(R.id.fl_bottom_new);
		fl_bottom_message = (FrameLayout) this
				.findViewById(R.id.fl_bottom_message);
		fl_bottom_my = (FrameLayout) this.findViewById(R.id.fl_bottom_my);

		tv_home = (TextView) this.findViewById(R.id.txt_home);
		tv_find = (TextView) this.findViewById(R.id.txt_find);
		tv_new = (TextView) this.findViewById(R.id.txt_new);
		tv_message = (TextView) this.findViewById(R.id.txt_message);
		tv_my = (TextView) this.findViewById(R.id.txt_my);

		handler = new ActivityHandler();

		// 从jpush()消息跳转消息页
		if (skip_from != null && skip_from.equals("jpush")) {
			this.setSelected(SELECTED_MESSAGE);
		} 

	}

	private void initListener() {
		fl_bottom_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (currentFragment != fg_home) {
					setSelected(SELECTED_HOME);
				}
			}
		});

		fl_bottom_find.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (currentFragment != fg_find) {
					setSelected(SELECTED_FIND);
				}
			}
		});

		rb_buttom_new.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null == mMoreWindow) {
					mMoreWindow = new MoreWindow(ActivityHome.this);
				}
				mMoreWindow.showMoreWindow(v);
				mMoreWindow.setOnItemClick(new MoreWindow.IMoreWindowListener() {

					@Override
					public void OnItemClick(View v) {
						Intent intent = new Intent(ActivityHome.this,
								ActivityCreateWeibo.class);
						switch (v.getId()) {
						case R.id.tv_create_weibo_txt:
							intent.putExtra("type", 23);
							break;
						case R.id.tv_create_weibo_pic:
							intent.putExtra("type", 24);
							break;
						case R.id.tv_create_weibo_video:
							intent.putExtra("type", 25);
							break;
						case R.id.tv_create_demand:
							intent = new Intent(ActivityHome.this,ActivityCreateDemand.class);
							break;
						case R.id.tv_create_server:
							//创建维修点
							if (Quareto.getMy().getUser_verified_status()==1){
								//创建维修点
								intent = new Intent(ActivityHome.this,CreateServiceActivity.class);

							}else if (Quareto.getMy().getUser_verified_status()==0){
								//创建创客
								intent = new Intent(ActivityHome.this,ActivitySelectedMarkerType.class);
								intent.putExtra("isCurrentSlideStatus",true);//是否从幻灯片页跳到认证页选择创客类型页(true：是,false:不是)
							}else if (Quareto.getMy().getUser_verified_status()==-1){
								//创建创客
								intent = new Intent(ActivityHome.this,ActivitySelectedMarkerType.class);
								intent.putExtra("isCurrentSlideStatus",true);//是否从幻灯片页跳到认证页选择创客类型页(true：是,false:不是)
							}else {//从幻灯页跳转
								intent = new Intent(ActivityHome.this,BrowerActivity.class);
								Bundle bundle = new Bundle();
								BrowerEntity browerEntity = new BrowerEntity();
								browerEntity.setUrl("http://zc.example/index.php?app=msyuu&mod=Index&act=shopkeeper");
								bundle.putSerializable("data",browerEntity);
								intent.putExtras(bundle);
							}
							break;
						case R.id.tv_create_weibo_sign:
							intent = new Intent(ActivityHome.this,
									ActivityCheckIn.class);
							break;
						}
						startActivityForResult(intent, 100);
						Anim.in(ActivityHome.this);
					}
				});
				rb_buttom_new.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						Intent intent = new Intent(ActivityHome.this,
								ActivityCreateWeibo.class);
						intent.putExtra("type", 23);
						startActivityForResult(intent, 100);
						Anim.in(ActivityHome.this);
						return false;
					}
				});
			}
		});

		fl_bottom_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentFragment != fg_message) {
					// 清空聊天消息提示
					hasNewChatMessage = false;
					setSelected(SELECTED_MESSAGE);
				}
			}
		});

		fl_bottom_my.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentFragment != fg_my) {
					setSelected(SELECTED_MY);
				}
			}
		});
	}

	private void initData() {
		// 从jpush消息跳转时 initView 已选了消息页
		if (selected != SELECTED_MESSAGE)
			setSelected(SELECTED_HOME);
	}

	private void setUnReadUi(final ModelNotification mdNotification) {
		if (mdNotification.checkValid()) {
			int totalMessageCount = 0;
			if (msgCount != -1) {
				totalMessageCount = mdNotification.getComment()
						+ mdNotification.getDigg() + unreadMsg
						+ mdNotification.getSys_notify_finance()
						+ mdNotification.getSys_notify_order()
						+ mdNotification.getAtme()
						+ mdNotification.getSys_notify_msy();
			}
			// (有新消息)或者(新@我、新评论、新赞、新的聊天消息)
			if (totalMessageCount > 0 || hasNewChatMessage) {
				tv_remind_message.setVisibility(View.VISIBLE);
				tv_remind_message.setText("" + totalMessageCount);
			} else {
				tv_remind_message.setVisibility(View.GONE);
			}
			if (mdNotification.getFollower() > 0) {
				tv_remind_my.setVisibility(View.VISIBLE);
			} else {
				tv_remind_my.setVisibility(View.GONE);
			}
			if (fg_message != null && fg_message.getFragMsg() != null) {
				fg_message.getFragMsg().setUnReadUi(mdNotification);
			}

			if (fg_my != null) {
				fg_my.setUnReadUi(mdNotification);
			}

		}
	}

	private static int msgCount;
	/**
	 * 下载进度
	 */
	public static int loading_process;

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
		switch (selected) {
		case SELECTED_HOME:
			setButtomUI(rb_buttom_home);
			break;
		case SELECTED_FIND:
			setButtomUI(rb_buttom_find);
			break;
		case SELECTED_NEW:
			setButtomUI(rb_buttom_new);
			break;
		case SELECTED_MESSAGE:
			setButtomUI(rb_buttom_message);
			break;
		case SELECTED_MY:
			setButtomUI(rb_buttom_my);
			break;

		default:
			break;
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = getSelected();
				msg.arg1 = SELECT;
				msg.sendToTarget();
			}
		}).start();

	}

	private void setButtomUI(RadioButton selected) {
		RadioButton rb_bottoms[] = { rb_buttom_home, rb_buttom_find,
				rb_buttom_new, rb_buttom_message, rb_buttom_my };
		TextView tv_bottoms[] = { tv_home, tv_find, tv_new, tv_message, tv_my };
		if (selected.getId() == rb_buttom_new.getId()) {
			if (isNewOpen) {
				isNewOpen = false;
				rb_bottoms[2].setChecked(false);
			} else {
				isNewOpen = true;
				rb_bottoms[2].setChecked(true);
			}
		} else {
			if (isNewOpen) {
				isNewOpen = false;
				rb_bottoms[2].setChecked(false);
			}
			for (int i = 0; i < rb_bottoms.length; i++) {
				if (rb_bottoms[i].getId() != selected.getId()) {
					rb_bottoms[i].setChecked(false);
					tv_bottoms[i].setTextColor(this.getResources().getColor(
							R.color.font));

				} else {
					rb_bottoms[i].setChecked(true);
					tv_bottoms[i].setTextColor(this.getResources().getColor(
							R.color.msy_theme_deep_color));
				}
			}
		}
	}

	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {

			int totalHeight = 0;
			int len = listAdapter.getCount();
			for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + listView.getDividerHeight()
					* (listAdapter.getCount() - 1);
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);
		}
	}

	public void initHome() {
		if (fg_home == null) {
			fg_home = new HomeFragment();
		}

		currentFragment = fg_home;
		fragmentManager.beginTransaction().replace(R.id.ll_content, fg_home)
				.addToBackStack(null).commitAllowingStateLoss();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.hasExtra("weiboId")) {
			intent.getIntExtra("weiboId", -1);
		}

		if (intent.hasExtra("type")
				&& "createSuccess".equals(intent.getStringExtra("type"))) {
			intent.getIntExtra("weiboId", -1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		startService(new Intent(this, ServiceUnReadMessage.class));

		if (currentFragment != null && currentFragment.getAdapter() != null) {
			currentFragment.getAdapter().notifyDataSetChanged();
		}

		// 初始化极光
		if (!jpushOk) {

			if (Quareto.getMy() == null) {
				Quareto.exitApp();
			}

			String alias = Quareto.getMy().getUid() + "";
			if (RegularUtils.isValidTagAndAlias(alias)) {
				Message mes = handler.obtainMessage();
				mes.arg1 = MSG_SET_ALIAS;
				mes.obj = alias;
				handler.sendMessage(mes);
				Logger.e("ActivityHome", "绑定极光推送账号:" + alias);
			} else {
				Logger.e("ActivityHome", "无效的别名格式,请重新设置");
			}
		}
		//获取本地未读消息总数,更新消息数量显示
		unreadMsg = TSChatManager.getUnreadMsg();
		if (unreadMsg > 0) {
			tv_remind_message.setVisibility(View.VISIBLE);
			tv_remind_message.setText("" + unreadMsg);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		Quareto app = (Quareto) getApplication();
		app.stopService();

	}

	@Override
	public String getTitleCenter() {
		return null;
	}

	@Override
	protected CustomTitle setCustomTitle() {

		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_home;
	}

	public void refreshHeader() {
		if (selected != SELECTED_MESSAGE && currentFragment != null
				&& currentFragment.getAdapter() != null) {
			currentFragment.getAdapter().doRefreshHeader();
		}
	}

	public void refreshFooter() {
		if (selected != SELECTED_MESSAGE) {
			currentFragment.getAdapter().doRefreshFooter();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return mDoubleClickExit.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			if (registerReceive) {
				unregisterReceiver(createNewWeiBoBroadcastReceiver);
				unregisterReceiver(chatTitleBroadcastReceiver);
				unregisterReceiver(networkBroadcase);
				registerReceive = false;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		TSChatManager.close();
		super.onDestroy();
		this.finish();

	}

	@SuppressLint("HandlerLeak")
	private class ActivityHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == SELECT) {
				switch (msg.what) {
				case SELECTED_HOME:
					initHome();
					break;
				case SELECTED_MESSAGE:
					initChatList();
					break;
				case SELECTED_FIND:
					initFind();
					break;
				case SELECTED_MY:
					initMy();
					break;

				default:
					break;
				}
			} else if (msg.arg1 == MSG_SET_ALIAS) {
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
			}

		}
	}

	public void initMy() {
		if (fg_my == null) {
			fg_my = new MyFragment();
		}

		currentFragment = fg_my;
		fragmentManager.beginTransaction().replace(R.id.ll_content, fg_my)
				.addToBackStack(null).commit();
	}

	public void initChatList() {
		if (fg_message == null) {
			fg_message = new FragmentMessage();
		}

		currentFragment = fg_message;
		fragmentManager.beginTransaction()
				.replace(R.id.ll_content, fg_message).addToBackStack(null)
				.commit();
	}

	private void initFind() {
		if (fg_find == null) {
			fg_find = new FragmentFind();
		}
		Logger.d("initchat", "-----initFind--------");
		currentFragment = fg_find;
		fragmentManager.beginTransaction().replace(R.id.ll_content, fg_find)
				.addToBackStack(null).commit();
	}

	@Override
	public void update(int count) {
		Logger.d("newsClick", "------update--------/" + count);
		if (null == fg_message) {
			offline = true;
		} else {
			offline = false;
		}
		unreadMsg += count;
		Logger.d("newsClick", "------unreadMsg--------/" + unreadMsg);
		Logger.e("AndroidHome", "unread msg count:" + unreadMsg);
		if (unreadMsg <= 0) {
			unreadMsg = 0;
			tv_remind_message.setVisibility(View.GONE);
		} else {
			tv_remind_message.setVisibility(View.VISIBLE);
			tv_remind_message.setText(unreadMsg + "");
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (currentFragment instanceof FragmentHome) {
				currentFragment.onActivityResult(requestCode, resultCode, data);
			}
			if (currentFragment instanceof MyFragment) {
				MyFragment myFragment = (MyFragment) currentFragment;
				myFragment.showBasicInfo(Quareto.getMy());
			}
		}
	}

	public void getMakerGame() {
		RequestParams params = new RequestParams();
		params.put("app_version", GetVersionName());
		ApiHttpClient.get(new String[] { "PromotionExt", "makerGame" },
				params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String json) {
						try {
							JSONObject object = new JSONObject(json);
							String functionName = object
									.getString("functionName");
							String image = object.getString("img");
							String url = object.getString("url");
							if (functionName != null && !functionName.equals("")) {
								if (image != null && !image.equals("")) {
									if (!isFinishing()) {
										new PromotionDialog(
												ActivityHome.this,
												functionName, image, url);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
					}
				});
	}

	public ModelVersion modelversion;

	public void Version() {
		RequestParams params = new RequestParams();
		params.put("from", 1);
		params.put("app_version", GetVersionName());
		ApiHttpClient.get(new String[] { "Public", "init_launcher" }, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String json) {
						if (!StringUtil.isEmpty(json)) {
							Gson gson = new Gson();
							modelversion = gson.fromJson(json,
									ModelVersion.class);
							if (modelversion.getUpdate_ismust() == 1) {
								UpdateVersion();
							} else {
								if (modelversion.getUpdate_version() == 1) {
									UpdateVersion();
								} else {
									getMakerGame();
								}
							}
							//对登陆用户为认证用户，显示需求tab(需求的开关)
							if(modelversion.getIs_show_demand_tab()==0&&Quareto.getMy().getUser_verified_status()!=1){
								isShowDemandTab=false;
							}else{
								isShowDemandTab=true;
							}
							if (fg_home != null && fg_home.getView() != null) {
								fg_home.showDemandTab();
							}
							//闪屏页图片处理
							prepareSplashAd(modelversion);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
					}
				});
	}

	VersionCheckDialog updateversion;

	public void UpdateVersion() {
		VersionCheckDialog.Builder versiondialog = new VersionCheckDialog.Builder(this);
		versiondialog.Msut(modelversion.getUpdate_ismust());
		updateversion = versiondialog.create();
		versiondialog.setMessage(modelversion.getUpdate_detail());
		versiondialog.setPositiveButton("立即下载",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (modelversion.getUpdate_ismust() == 1) {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(modelversion
									.getUpdate_url());
							intent.setData(content_url);
							startActivity(intent);
						} else {
							if (modelversion.getUpdate_version() == 1) {
								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");
								Uri content_url = Uri.parse(modelversion
										.getUpdate_url());
								intent.setData(content_url);
								startActivity(intent);
								dialog.dismiss();
							}
						}
					}
				});
		versiondialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (modelversion.getUpdate_ismust() != 1) {
							dialog.dismiss();
						}
					}
				});

		versiondialog.create().show();
	}

	VersionProgressDialog Progressdialog;
	private ProgressBar pb;
	private TextView tv_progress;

	public void Beginning() {
		VersionProgressDialog.Builder versionpropar = new VersionProgressDialog.Builder(
				this);
		Progressdialog = versionpropar.create();
		pb = versionpropar.version_progress;
		tv_progress = versionpropar.version_pro_text;
		versionpropar.setNegativeButton("后台下载",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(ActivityHome.this,
								VersionService.class);
						startService(intent);
						dialog.dismiss();
					}
				});
		Progressdialog.show();
		new Thread() {
			public void run() {
				loadFile(modelversion.getUpdate_url());
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler prohandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case -1:
					String error = msg.getData().getString("error");
					ToastUtils.showToast(error);
					break;
				case 1:
					pb.setProgress(msg.arg1);
					loading_process = msg.arg1;
					tv_progress.setText("已为您加载了：" + loading_process + "%");
					break;
				case 2:
					if (Progressdialog.isShowing()) {
						Progressdialog.dismiss();
					}
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(
							Uri.fromFile(new File(Environment
									.getExternalStorageDirectory(), "msy.apk")),
							"application/vnd.android.package-archive");
					startActivity(intent);
					break;

				}
			}
			super.handleMessage(msg);
		}
	};

	public void loadFile(String url) {
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		HttpResponse response;
		try {
			response = client.execute(get);
			HttpEntity entity = response.getEntity();
			float length = entity.getContentLength();
			InputStream is = entity.getContent();
			FileOutputStream fileOutputStream = null;
			if (is != null) {
				File file = new File(Environment.getExternalStorageDirectory(),
						"msy.apk");

				fileOutputStream = new FileOutputStream(file);

				byte[] buf = new byte[1024];
				int read = -1;
				float count = 0;
				while ((read = is.read(buf)) != -1) {
					fileOutputStream.write(buf, 0, read);
					count += read;
					sendMsg(1, (int) (count * 100 / length));
				}
			}
			sendMsg(2, 0);
			fileOutputStream.flush();
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
		} catch (Exception e) {
			sendMsg(-1, 0);
		}

	}

	private void sendMsg(int flag, int c) {
		Message msg = new Message();
		msg.what = flag;
		msg.arg1 = c;
		prohandler.sendMessage(msg);
	}

	public String GetVersionName() {
		String versionName = "";
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	private void prepareSplashAd(ModelVersion mod) {
		ModeSplashAD msad = mod.getAd_info();
		// 存储信息
		msad.storage2SP(getApplication());
		// 图片名
		String adName = PreferencesUtils.getStringFromDefoultSP(getApplication(),
				Config.SpalshAdConfig.SP_KEY_SplashImgName);
		// 上一次图片的url
		String lastImgUrl = PreferencesUtils.getStringFromDefoultSP(getApplication(),
				Config.SpalshAdConfig.SP_KEY_SplashAdUrl);
		if (adName != null && !TextUtils.isEmpty(msad.getImg_url())) {
			File adFile = new File((DirManager.getInstance()).getDirByTarget(DirManager.DirType.IMAGE_AD_DIR), adName);
			if (!adFile.exists() || !lastImgUrl.equals(msad.getImg_url())) {
				loadAdImg(msad.getImg_url(), adFile);
			}

		} else {
			// 清空闪屏广告缓存目录
			new Thread() {
				@Override
				public void run() {
					FileUtils.deleteDir((DirManager.getInstance()).getDirByTarget(DirManager.DirType.IMAGE_AD_DIR), false);
				}
			}.start();

		}

	}

	/**
	 * 加载广告图,保存
	 */
	private void loadAdImg(String url, final File adFile) {
		SimpleTarget<Bitmap> adTarget = new SimpleTarget<Bitmap>(SociaxUIUtils.getWindowWidth(this),SociaxUIUtils.getWindowWidth(this)) {

			@Override
			public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				new Thread(){
					@Override
					public void run() {
						boolean result=false;
						try {
							result= ImageUtils.compressBitmap2DiscBelowTargetSize(resource, adFile.getAbsolutePath(), -1);
						}catch (Exception e){
							Logger.e(TAG,"",e);
						}
						//保存失败,删除文件
						if(!result){
							if(adFile!=null){
								adFile.delete();
							}
						}
					}
				}.start();

			}
		};
		try {
			GlideUtils.createGlideImpl(url,this).asBitmap().listener(new RequestListener<String, Bitmap>() {
				@Override
				public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
					e.printStackTrace();
					return false;
				}

				@Override
				public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
					return false;
				}
			}).diskCacheStrategy(DiskCacheStrategy.NONE).into(adTarget);
		}catch (Exception e){
			Logger.e(TAG,"",e);
		}


	}

	class NetworkChangeBoradcase extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeInfo = connectMgr.getActiveNetworkInfo();
			if (activeInfo == null) {
				// 关闭socket 处理无网络状态
				Logger.d(TAG, "网络状态变化,无网络,关闭socket");
				TSChatManager.close();
				// 真实登录并重连.设置全局连接状态
				EventBus.getDefault().post(
						new SocketLoginEvent(SocketLoginEvent.LOGIN_STATUS.LOGIN_ERROR));

			} else if (!TSChatManager.isLogin()
					&& !TSChatManager.isLogining) {
				// 无网络时，socket 登录失败
				Logger.e(TAG, "网络状态变化,有网络,重连socket");
				TSChatManager.retry(0);

			}
		}
	}
}
