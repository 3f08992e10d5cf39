/*
 * Lets a user pick a personal or organization maker type, or see the status of an existing
 * verification, and sends them to ActivityCreateMarker to create, view or edit it. onCreate sets
 * up the broadcast receiver, views, wait dialog, intent extras and listeners in that order. The
 * extras decide whether the type chooser or the status panel appears. verifyInfo and canModify are
 * shared state: getVerifyInfo replaces verifyInfo from the server and redraws through
 * setVerifyView, and each jump to ActivityCreateMarker passes them in a Bundle. An RESULT_OK
 * result from that screen, or an "authenticationState" broadcast, triggers a refetch.
 */
package cn.ixsazo.zc.android.maker.create.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.maker.create.ActivityCreateMarker;
import cn.ixsazo.zc.commonutils.Logger;
import cn.ixsazo.zc.commonutils.PreferencesUtils;
import cn.ixsazo.zc.entity.VerifyInfoEntity;
import cn.ixsazo.zc.t4.android.ActivityHome;
import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;
import cn.ixsazo.zc.t4.android.popupwindow.PopUpWindowAlertDialog;
import cn.ixsazo.zc.t4.component.SmallDialog;
import cn.ixsazo.zc.util.StringUtil;
import cn.ixsazo.zc.util.ToastUtils;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @todo: 选择marker 类型
 */
public class ActivitySelectedMarkerType extends QuaretoAbscractActivity {
	// 跳转认证页面的请求码
	public static final int MARKER_CODE = 0x01;
	/**
	 * Type codes sent as the "type" extra. The click handlers match them against the numeric
	 * usergroup_id 5 or 6, and showMarkerDraftDialog compares them as strings by joining "" with
	 * the id.
	 */
	public static final String PERSONAL = "5";
	public static final String ORG = "6";
	private static final String TAG = ActivitySelectedMarkerType.class
			.getSimpleName();
	private ImageButton tv_title_left;
	private TextView tv_title_center;
	private TextView tv_marker_personal;
	private TextView tv_marker_org;
	private LinearLayout ll_choose_type;
	private RelativeLayout rl_verify_status;
	private Button btn_verify_status, btn_verify_check;
	private TextView tv_verify_status, tv_verify_reject, tv_title_right;
	private SmallDialog smallDialog;
	/**
	 * Set from the "isCurrentSlideStatus" extra. When false, the activity stays on the type
	 * chooser and fetches no status at startup.
	 */
	private boolean isShow = false;
	/**
	 * Starts non-null, but initIntentData overwrites it with the "VerifyInfo" extra, which may be
	 * null. Null sends the type buttons through the draft check instead of forwarding a record.
	 */
	private VerifyInfoEntity verifyInfo = new VerifyInfoEntity();
	/**
	 * Forwarded as "canModify" to ActivityCreateMarker. setVerifyView sets it true for rejected or
	 * approved records and false for pending ones, and the view-only button forces it false.
	 */
	private boolean canModify = false;
	// 关闭该页面时是否回到主页
	private boolean returnMain = false;
	// 草稿箱（存储创客信息）
	private VerifyInfoEntity draftVerifyInfo = new VerifyInfoEntity();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_selected_marker_type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateNoTitle(savedInstanceState);
		// initData must run before initIntentData, because initIntentData may call getVerifyInfo,
		// which shows smallDialog. initView must also come first, since both of those touch the
		// views.
		initBroadcastReceiver();
		initView();
		initData();
		initIntentData();
		initListener();
	}

	private BroadcastReceiver mReceiver;

	private void initBroadcastReceiver() {
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The filter registers only this action, so any broadcast carrying it refetches
				// the record and redraws the status panel.
				if (intent.getAction().equals("authenticationState")) {
					// 如果收到广播就重新获取数据刷新页面
					getVerifyInfo();
				}
			}
		};
		// 注册intent过滤
		IntentFilter filter = new IntentFilter();
		filter.addAction("authenticationState");
		registerReceiver(mReceiver, filter);
	}

	/**
	 * 初始化布局
	 */
	public void initView() {
		tv_title_left = (ImageButton) findViewById(R.id.tv_title_left);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title_center = (TextView) findViewById(R.id.tv_title_center);
		tv_marker_personal = (TextView) findViewById(R.id.tv_marker_personal);
		tv_marker_org = (TextView) findViewById(R.id.tv_marker_org);
		ll_choose_type = (LinearLayout) findViewById(R.id.ll_choose_type);
		rl_verify_status = (RelativeLayout) findViewById(R.id.rl_verify_status);
		btn_verify_status = (Button) findViewById(R.id.btn_verify_status);
		btn_verify_check = (Button) findViewById(R.id.btn_verify_check);
		tv_verify_status = (TextView) findViewById(R.id.tv_verify_status);
		tv_verify_reject = (TextView) findViewById(R.id.tv_verify_reject);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		smallDialog = new SmallDialog(ActivitySelectedMarkerType.this,
				getString(R.string.please_wait));
		smallDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 处理intent数据
	 */
	public void initIntentData() {
		Intent intent = getIntent();
		verifyInfo = (VerifyInfoEntity) intent
				.getSerializableExtra("VerifyInfo");
		isShow = intent.getBooleanExtra("isCurrentSlideStatus", false);
		returnMain = intent.getBooleanExtra("returnMain", false);
		// Three cases. Not showing status keeps the chooser. Showing with no passed record hides
		// the chooser and fetches; the reply then reveals either the status panel or the chooser.
		// Showing with a record renders it at once.
		if (isShow) {
			if (verifyInfo == null) {
				// 隐藏类型选择页面
				ll_choose_type.setVisibility(View.GONE);
				tv_title_center.setText("认证状态");
				getVerifyInfo();
			} else {
				setVerifyView();
			}
		}
	}

	public void setVerifyView() {
		ll_choose_type.setVisibility(View.GONE);
		rl_verify_status.setVisibility(View.VISIBLE);
		tv_title_center.setText("认证状态");
		// For example, -1 with a reject reason shows that reason, turns the main button into
		// resubmit and hides the view-only button. 0 hides both the reason and the view-only
		// button. 1 reveals the right title action and the view-only button. Any other value
		// leaves the panel shown with its layout defaults.
		switch (verifyInfo.getVerified()) {
		case -1: // 已驳回
			canModify = true;
			// The reason line and the recoloured view button are set only when a reason exists;
			// otherwise the reason view keeps whatever visibility it already had.
			if (verifyInfo.getReject_reason() != null) {
				tv_verify_reject.setVisibility(View.VISIBLE);
				btn_verify_check
						.setBackgroundResource(R.color.msy_theme_color);
				tv_verify_reject.setText("驳回原因：\n"
						+ verifyInfo.getReject_reason());

			}
			tv_verify_status.setVisibility(View.VISIBLE);
			tv_verify_status.setText("很抱歉，您的审核未通过");
			btn_verify_status.setText("重新提交认证信息");
			btn_verify_status.setBackground(getResources().getDrawable(
					R.drawable.btn_add_price));
			btn_verify_check.setVisibility(View.GONE);
			break;
		case 0: // 待审核
			canModify = false;
			tv_verify_status.setText("审核中，请耐心等待~");
			btn_verify_status.setText("查看认证信息");
			btn_verify_check.setVisibility(View.GONE);
			tv_verify_reject.setVisibility(View.GONE);
			break;
		case 1: // 已通过
			canModify = true;
			tv_title_right.setVisibility(View.VISIBLE);
			tv_verify_status.setText("恭喜，您已经成为创客");
			btn_verify_status.setText("修改认证信息");
			btn_verify_status.setBackground(getResources().getDrawable(
					R.drawable.btn_add_price));
			btn_verify_check.setVisibility(View.VISIBLE);
			btn_verify_status.setBackground(getResources().getDrawable(
					R.drawable.btn_add_price));
			tv_verify_reject.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	public void initListener() {
		tv_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// With a known record, the record is forwarded only when its usergroup_id is 5, so
		// choosing the other type opens a blank form. Without a record, the draft check either
		// lets this handler start a blank form or opens the screen from its own dialog.
		tv_marker_personal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ActivitySelectedMarkerType.this,
						ActivityCreateMarker.class);
				intent.putExtra("type", PERSONAL);
				if (verifyInfo != null) {
					if (verifyInfo.getUsergroup_id() == 5) {
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("VerifyInfo", verifyInfo);
						mBundle.putBoolean("canModify", canModify);
						intent.putExtras(mBundle);
					}
					startActivityForResult(intent, MARKER_CODE);
				} else {
					if (showMarkerDraftDialog(PERSONAL)) {
						startActivityForResult(intent, MARKER_CODE);
					}
				}

			}
		});
		// Same flow as the personal button, matched on group id 6.
		tv_marker_org.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ActivitySelectedMarkerType.this,
						ActivityCreateMarker.class);
				intent.putExtra("type", ORG);
				if (verifyInfo != null) {
					if (verifyInfo.getUsergroup_id() == 6) {
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("VerifyInfo", verifyInfo);
						mBundle.putBoolean("canModify", canModify);
						intent.putExtras(mBundle);
					}
					startActivityForResult(intent, MARKER_CODE);
				} else {
					if (showMarkerDraftDialog(ORG)) {
						startActivityForResult(intent, MARKER_CODE);
					}
				}

			}
		});
		btn_verify_status.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Rejected returns to the type chooser so the user can resubmit, possibly under
				// the other type. Pending opens the record with canModify still false from
				// setVerifyView. Approved asks for confirmation before opening an editable form.
				switch (verifyInfo.getVerified()) {
				case -1: // 已驳回
					// 重新选择类型修改认证信息
					ll_choose_type.setVisibility(View.VISIBLE);
					rl_verify_status.setVisibility(View.GONE);
					break;
				case 0: // 待审核
					// 跳转查看认证信息
					jumpCreateMarker();
					break;
				case 1: // 已通过
					PopUpWindowAlertDialog.Builder builder = new PopUpWindowAlertDialog.Builder(
							ActivitySelectedMarkerType.this);
					builder.setMessage("修改后，未审核通过前，将不能发布服务，确定修改吗？", 18);
					builder.setTitle(null, 0);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// canModify is set before the jump so the form opens editable.
									// btn_verify_check sets it false for a read-only view.
									canModify = true;
									jumpCreateMarker();
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});

					builder.create();
					break;
				default:
					break;
				}
			}
		});
		// Only made visible in the approved case. Confirming calls delAuth, which removes the
		// verification on the server.
		tv_title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PopUpWindowAlertDialog.Builder builder = new PopUpWindowAlertDialog.Builder(
						ActivitySelectedMarkerType.this);
				builder.setMessage("认证注销后将不能再发布服务，确认注销吗?", 18);
				builder.setTitle(null, 0);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								delAuth();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				builder.create();
			}
		});
		btn_verify_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Reset before the jump so the shared record opens read-only, even after the
				// approved edit path has set canModify to true.
				canModify = false;
				jumpCreateMarker();
			}
		});
	}

	/**
	 * Sends the current verifyInfo and canModify but no "type" extra, unlike the chooser buttons.
	 */
	public void jumpCreateMarker() {
		// 跳转到认证页面
		Intent intentMarker = new Intent(ActivitySelectedMarkerType.this,
				ActivityCreateMarker.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("VerifyInfo", verifyInfo);
		mBundle.putBoolean("canModify", canModify);
		intentMarker.putExtras(mBundle);
		startActivityForResult(intentMarker, MARKER_CODE);
	}

	@Override
	public String getTitleCenter() {
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result refetches the status, since the request code is not checked, so the panel
		// reflects a submission or edit.
		if (resultCode == RESULT_OK) {
			getVerifyInfo();
		}
	}

	/**
	 * Shows the blocking dialog, then asks the application's info client for the record. The
	 * callback either decodes the JSON into verifyInfo and redraws the status panel, or treats an
	 * empty body or the literal "null" as unverified and shows the type chooser.
	 */
	public void getVerifyInfo(){
		smallDialog.show();
		Quareto app = (Quareto) getApplication();
		app.getInfo().getVerifyInfo(new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String json) {
				try {
					Logger.e("onSuccess", "---->" + json);
					if (json != null && !json.equals("") && !json.equals("null")) {
						Gson gson = new Gson();
						VerifyInfoEntity info = gson.fromJson(json, VerifyInfoEntity.class);
						verifyInfo = info;
						setVerifyView();
						smallDialog.dismiss();
					} else {
						// 显示类型选择页面
						ll_choose_type.setVisibility(View.VISIBLE);
						rl_verify_status.setVisibility(View.GONE);
						smallDialog.dismiss();
					}
				} catch (Exception e) {
					Logger.i("ActivitySelectedMarkerType", "error   e "
							+ e.toString());
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				ToastUtils.showToastBottom(R.string.net_fail);
				smallDialog.dismiss();
			}
		});
	}

	/**
	 * 删除认证
	 */
	public void delAuth() {
		// On status 1, the server message is toasted and the activity closes; this also returns
		// home when returnMain is set. Any other status only shows the message, so the user stays
		// on the panel.
		smallDialog.show();
		Quareto app = (Quareto) getApplication();
		app.delAuth().delAuth(new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String response) {
				smallDialog.dismiss();
				Logger.e(TAG, response);
				try {
					JSONObject jsonResult = new JSONObject(response);
					int status = jsonResult.getInt("status");
					if (status == 1) {
						Toast.makeText(ActivitySelectedMarkerType.this,
								jsonResult.getString("msg"), Toast.LENGTH_LONG)
								.show();
						finish();
					} else {
						Toast.makeText(ActivitySelectedMarkerType.this,
								jsonResult.getString("msg"), Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				smallDialog.dismiss();
				ToastUtils.showToastBottom(R.string.net_fail);
			}
		});
	}

	// 判断是否要显示草稿箱的提示框
	public boolean showMarkerDraftDialog(final String type) {
		// 获取保存的数据
		String json = PreferencesUtils.getStringFromDefoultSP(this,
				Quareto.getMy().getUid() + "marker");
		// The draft is stored per user under the uid followed by "marker". The method returns true
		// when the caller should open a blank form itself: no stored draft, a draft of the other
		// type, or a draft whose text fields, attachments and tags are all empty. Otherwise it
		// builds a dialog whose buttons start the create screen, and returns false so the caller
		// does not start a second one.
		if (StringUtil.isNotEmpty(json)) {
			Gson gson = new Gson();
			draftVerifyInfo = gson.fromJson(json, VerifyInfoEntity.class);
			// For example, with type "5" and a stored usergroup_id of 6, the comparison is "5"
			// against "6". It fails, so the draft is ignored and true is returned.
			if (type.equals("" + draftVerifyInfo.getUsergroup_id())) {
				if (!StringUtil.isNotEmpty(draftVerifyInfo.getAddress())
						&& !StringUtil.isNotEmpty(draftVerifyInfo.getArea_id())
						&& !StringUtil.isNotEmpty(draftVerifyInfo.getCompany())
						&& !StringUtil.isNotEmpty(draftVerifyInfo.getEmail())
						&& !StringUtil.isNotEmpty(draftVerifyInfo.getIdcard())
						&& !StringUtil.isNotEmpty(draftVerifyInfo.getPhone())
						&& !StringUtil.isNotEmpty(draftVerifyInfo
								.getRealname())
						&& !StringUtil.isNotEmpty(draftVerifyInfo.getReason())
						&& !StringUtil.isNotEmpty(draftVerifyInfo.getInfo())
						&& (draftVerifyInfo.getAttachment() == null
						|| draftVerifyInfo.getAttachment().size() <= 0)
						&& (draftVerifyInfo.getTags() == null
						|| draftVerifyInfo.getTags().size() <= 0)) {
					return true;
				} else {
					PopUpWindowAlertDialog.Builder builder = new PopUpWindowAlertDialog.Builder(
							ActivitySelectedMarkerType.this);
					builder.setMessage("您上次有未提交的认证信息，是否继续填写？", 18);
					builder.setTitle(null, 0);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											ActivitySelectedMarkerType.this,
											ActivityCreateMarker.class);
									intent.putExtra("type", type);
									Bundle mBundle = new Bundle();
									mBundle.putSerializable("VerifyInfo",
											draftVerifyInfo);
									mBundle.putBoolean("canModify", true);
									// canModify true plus isDraft let the create screen reopen the
									// saved draft for editing.
									mBundle.putBoolean("isDraft", true);
									intent.putExtras(mBundle);
									startActivityForResult(intent, MARKER_CODE);
								}
							});
					// Reset opens a blank form of the same type; the stored draft is not removed
					// from preferences here.
					builder.setNegativeButton("重置",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											ActivitySelectedMarkerType.this,
											ActivityCreateMarker.class);
									intent.putExtra("type", type);
									startActivityForResult(intent, MARKER_CODE);
								}
							});
					builder.create();
				}
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Home is started after super.finish() when the launching intent set returnMain. This
		// covers both the back button and the path after a successful cancellation.
		if (returnMain) {
			Intent intent = new Intent(ActivitySelectedMarkerType.this,
					ActivityHome.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call made in initBroadcastReceiver during onCreate.
		unregisterReceiver(mReceiver);
	}
}
