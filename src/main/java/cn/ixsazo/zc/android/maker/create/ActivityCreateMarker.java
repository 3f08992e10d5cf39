/*
 * Drives a four-tab form for submitting a verification request. One host activity swaps four
 * fragments (basic info, contact, service type, identity attachments), and each fragment reports
 * its fields and a completeness flag back through the listener callbacks. The activity mirrors
 * those values in its own fields and shows or hides each tab's check icon. On every tab switch it
 * saves them as a JSON draft in default SharedPreferences, keyed by the current user's uid plus
 * "marker". Submission first checks all four flags plus the ID and phone checks, then uploads each
 * locally picked image on a three-thread pool, collects the returned ids in the UI handler, and
 * finally posts the form with the joined attachment ids. Image bitmaps and paths live in the
 * static index-aligned lists Bimp.bmp and Bimp.address, which this screen fills from drafts, reads
 * when uploading and clears in onDestroy.
 */
package cn.ixsazo.zc.android.maker.create;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.commonutils.Logger;
import cn.ixsazo.zc.entity.VerifyInfoEntity;
import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;
import cn.ixsazo.zc.t4.android.img.Bimp;
import cn.ixsazo.zc.t4.android.popupwindow.PopUpWindowAlertDialog;
import cn.ixsazo.zc.t4.android.temp.SelectImageListener;
import cn.ixsazo.zc.t4.component.SmallDialog;
import cn.ixsazo.zc.t4.exception.ApiException;
import cn.ixsazo.zc.t4.model.ModelMyTag;
import cn.ixsazo.zc.commonutils.PreferencesUtils;
import cn.ixsazo.zc.util.StringUtil;
import cn.ixsazo.zc.util.ToastUtils;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCreateMarker extends QuaretoAbscractActivity implements OnMarkerFragmentListener{

	private static final String TAG = ActivityCreateMarker.class.getSimpleName();
	
	
	
	/** The tv title left. */
	private ImageButton tv_title_left = null;
	
	/** The tv title center. */
	private TextView tv_title_center = null;
	
	/** The rl info. */
	private RelativeLayout rl_info = null;
	
	/** The iv_info. */
	private ImageView iv_info = null;
	
	/** The rl contact. */
	private RelativeLayout rl_contact = null;
	
	/** The iv contact. */
	private ImageView iv_contact = null;
	
	/** The rl type. */
	private RelativeLayout rl_type = null;
	
	/** The iv type. */
	private ImageView iv_type = null;
	
	/** The rl identity. */
	private RelativeLayout rl_identity = null;
	
	/** The iv_identity. */
	private ImageView iv_identity = null;
	
	/** The commit. */
	private TextView tv_commit = null;
	
	// 提交时数据验证标志位
	private boolean isInfoFinish = false;
	private boolean isContactFinish = false;
	private boolean isTypeFinish = false;
	private boolean isIdentityFinish = false;
	
	/**
	 * The fragment now shown in fragment_container. showFragment hides it before showing another,
	 * so it must be one that has already been added.
	 */
	private Fragment currentFragment;
	
	private FragmentMarkerInfo fragmentMarkerInfo;
	private FragmentMarkerContact fragmentMarkerContact;
	private FragmentMarkerType fragmentMarkerType;
	private FragmentMarkerIdentity fragmentMarkerIdentity;
	
	/**
	 * A new transaction is begun for every switch because a FragmentTransaction can be committed
	 * only once.
	 */
	private FragmentTransaction transaction;
	
	/**
	 * Form values mirrored from the fragment callbacks. They start as empty strings rather than
	 * null, and setMarkerDraftData copies them into the saved draft.
	 */
	private String markerName = "";
	private String markerId = "";
	private String markerPhone = "";
	private String markerEmail = "";
	private String markerAddress = "";
	private String markerCity = "";
	private String markerTags = "";
	private String markerInfo = "";
	private String markerReason = "";
	private String markerCompany = "";
	private String markerCityName = "";
	
	/**
	 * Tag objects from the type fragment, kept so the draft can hand them back to the fragment
	 * through setModify.
	 */
	private ArrayList<ModelMyTag> list_tag = new ArrayList<ModelMyTag>();
	private Map<String, InputStream> mapUpload = new HashMap<String, InputStream>();
	/**
	 * Attachments already held on the server. Their ids are put in front of attach_ids at submit
	 * time, and their count lets commitImage go ahead with no local image.
	 */
	public List<VerifyInfoEntity.AttachmentEntity> attachment = new ArrayList<VerifyInfoEntity.AttachmentEntity>();
	
	
	private UIHandler uiHandler;
	private SmallDialog smallDialog;
	/**
	 * Put in Message.arg1 so UIHandler can tell upload replies apart from other messages.
	 */
	public static final int UPLOAD_PHOTO = 2;
	/**
	 * Per-submission counters, reset in commitImage. resultNum counts every upload reply and
	 * successNum only those with status 1; the form is posted only when both equal
	 * Bimp.address.size().
	 */
	private int successNum = 0;
	private int resultNum = 0;
	/**
	 * Pipe-delimited attachment id string that starts as a single "|". Each successful upload
	 * appends "id|", and commitVerifyRequest puts server attachment ids in front.
	 */
	private String load_photos = "|";
	
	/**
	 * "5" is the default group. The value "6" switches the fragments into organisation mode
	 * through isOrg, and setMarkerDraftData parses this string as an int.
	 */
	private String markerType = "5";// 类型id
	private boolean isOrg = false;//是否是机构用户
	
	private VerifyInfoEntity verifyInfo = new VerifyInfoEntity();
	
	private PopUpWindowAlertDialog.Builder builder;
	private boolean isShow = false;
	private boolean canModify = true;
	/**
	 * Set when a submission starts. It lets the back key close the wait dialog and enable the
	 * commit button again.
	 */
	private boolean isUpload = false;
	
	private boolean isDraft = false;
	
	/**
	 * Three worker threads shared by photo uploads and draft image loading. Results return to the
	 * main thread through uiHandler or mHandler.
	 */
	ExecutorService fixedThreadPool = Executors.newFixedThreadPool(3);
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// "type" is read before initFragment because the fragments take isOrg in their
		// constructors.
		super.onCreateNoTitle(savedInstanceState);
		markerType = getIntent().getStringExtra("type");
		if (null != markerType && markerType.equals("6")) {
			isOrg = true;
		}
		initView();
		initListener();
		initFragment();
		// initData must run before initIntentData, since setFragmentData and setFragmentDraftData
		// hand smallDialog to the identity fragment.
		initData();
		initRlStatus();
		initIvStatus();
		initIntentData();
		// initRlStatus cleared every tab background, so the first tab, which initShowFragment
		// shows, is highlighted here.
		rl_info.setBackgroundResource(R.drawable.rl_marker_bottom);
	}
	
	public void initView() {
		tv_title_left = (ImageButton) findViewById(R.id.tv_title_left);
		tv_title_center = (TextView) findViewById(R.id.tv_title_center);
		rl_info = (RelativeLayout) findViewById(R.id.rl_info);
		iv_info = (ImageView) findViewById(R.id.iv_info);
		rl_contact = (RelativeLayout) findViewById(R.id.rl_contact);
		iv_contact = (ImageView) findViewById(R.id.iv_contact);
		rl_type = (RelativeLayout) findViewById(R.id.rl_type);
		iv_type = (ImageView) findViewById(R.id.iv_type);
		rl_identity = (RelativeLayout) findViewById(R.id.rl_identity);
		iv_identity = (ImageView) findViewById(R.id.iv_identity);
		tv_commit = (TextView) findViewById(R.id.tv_commit);
		tv_commit.setBackground(getResources().getDrawable(R.drawable.btn_add_price));
	}
	
	public void initListener() {
		tv_title_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		rl_info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showFragment(fragmentMarkerInfo);
			}
		});
		
		rl_contact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showFragment(fragmentMarkerContact);
			}
		});
		
		rl_type.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showFragment(fragmentMarkerType);
			}
		});
		
		rl_identity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showFragment(fragmentMarkerIdentity);
			}
		});
		
		tv_commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				checkUpload();
			}
		});
	}
	
	/**
	 * Reads the launch extras: a serialized VerifyInfoEntity under "VerifyInfo", plus "canModify"
	 * and "isDraft", both false when absent. The info tab is always added first. A draft then goes
	 * through setFragmentDraftData, which trusts only non-empty fields, while a server record goes
	 * through setFragmentData, which marks all four tabs complete. Without "VerifyInfo" the form
	 * starts blank.
	 */
	public void initIntentData(){
		Intent intent = getIntent();
		markerType = intent.getStringExtra("type");
		if (null != markerType && markerType.equals("6")) {
			isOrg = true;
		}
		verifyInfo = (VerifyInfoEntity) intent.getSerializableExtra("VerifyInfo");
		canModify = intent.getBooleanExtra("canModify", false);
		isDraft = intent.getBooleanExtra("isDraft", false);
		if(null == verifyInfo){
			initShowFragment();
		}else{
			initShowFragment();
			if(isDraft){
				setFragmentDraftData();
			}else{
				setFragmentData();
			}
		}
	}
	
	public void initData(){
		smallDialog = new SmallDialog(this, this.getString(R.string.please_wait));
		smallDialog.setCanceledOnTouchOutside(false);
		smallDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// 上传中按返回键关闭对话框，否则拦截返回键
				boolean isConsumed = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if(isUpload){
						tv_commit.setEnabled(true);
					}else{
						isConsumed = true;
					}
				}
				// False lets the dialog handle the key itself, which closes it; true keeps the
				// dialog open.
				return isConsumed;
			}
		});
		builder = new PopUpWindowAlertDialog.Builder(this);
		uiHandler = new UIHandler();
	}
	
	/**
	 * Adds the info fragment to fragment_container and records it as current, which showFragment
	 * needs before it can hide that fragment.
	 */
	public void initShowFragment() {
		transaction = getFragmentManager().beginTransaction();
		transaction.add(R.id.fragment_container, fragmentMarkerInfo);
		transaction.commit();
		currentFragment = fragmentMarkerInfo;
	}
	
	public void initRlStatus(){
		rl_info.setBackgroundResource(R.drawable.btn_puplish_bottom_normal);
		rl_contact.setBackgroundResource(R.drawable.btn_puplish_bottom_normal);
		rl_type.setBackgroundResource(R.drawable.btn_puplish_bottom_normal);
		rl_identity.setBackgroundResource(R.drawable.btn_puplish_bottom_normal);
	}
	
	public void initIvStatus(){
		iv_info.setVisibility(View.GONE);
		iv_contact.setVisibility(View.GONE);
		iv_type.setVisibility(View.GONE);
		iv_identity.setVisibility(View.GONE);
	}
	
	/**
	 * All four fragments are created once per activity and reused. showFragment compares against
	 * these exact instances.
	 */
	public void initFragment(){
		fragmentMarkerInfo = new FragmentMarkerInfo(isOrg);
		fragmentMarkerContact = new FragmentMarkerContact(isOrg);
		fragmentMarkerType = new FragmentMarkerType();
		fragmentMarkerIdentity = new FragmentMarkerIdentity(isOrg);
		
		fragmentMarkerInfo.setFragmentListener(this);
		fragmentMarkerContact.setFragmentListener(this);
		fragmentMarkerType.setFragmentListener(this);
		fragmentMarkerIdentity.setFragmentListener(this);
	}
	
	/**
	 * Does nothing when the tab is already current. Otherwise it resets every tab background,
	 * highlights the chosen tab and sets its title. It then hides the current fragment and either
	 * adds the new one on first use or just shows it later, so each fragment keeps its input.
	 * Every switch also rewrites the saved draft.
	 */
	public void showFragment(Fragment fragment){
		if (currentFragment != fragment) {
			
			initRlStatus();
			
			if (fragment == fragmentMarkerInfo) {
				rl_info.setBackgroundResource(R.drawable.rl_marker_bottom);
				tv_title_center.setText("基本信息");
			} else if (fragment == fragmentMarkerContact) {
				rl_contact.setBackgroundResource(R.drawable.rl_marker_bottom);
				tv_title_center.setText("联系方式");
			} else if (fragment == fragmentMarkerType) {
				rl_type.setBackgroundResource(R.drawable.rl_marker_bottom);
				tv_title_center.setText("服务类型");
			} else if (fragment == fragmentMarkerIdentity) {
				rl_identity.setBackgroundResource(R.drawable.rl_marker_bottom);
				tv_title_center.setText("身份认证");
			}
			
			transaction = getFragmentManager().beginTransaction();
			if(!fragment.isAdded()){
				transaction.hide(currentFragment).add(R.id.fragment_container, fragment);
			}else{
				transaction.hide(currentFragment).show(fragment);
			}
			transaction.commit();
			currentFragment = fragment;
			setMarkerDraftData();
		}
	}
	
	/**
	 * Loads a server record: usergroup_id 5 means personal, and any other value means
	 * organisation. When canModify is false, the commit button is disabled and hidden and every
	 * fragment is made read-only. All four completeness flags are set to true without checking the
	 * values, and the mirrored fields are copied even when null. Any exception is only logged, so
	 * the steps before it stay applied.
	 */
	public void setFragmentData() {
		try {
			if(verifyInfo.getUsergroup_id() == 5){
				isOrg = false;
			}else{
				isOrg = true;
			}
			markerType = verifyInfo.getUsergroup_id() + "";
			
			tv_commit.setEnabled(canModify);
			if(!canModify){
				tv_commit.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
				tv_commit.setVisibility(View.GONE);
			}
			
			fragmentMarkerInfo.setViewEnable(canModify);
			fragmentMarkerContact.setViewEnable(canModify);
			fragmentMarkerType.setViewEnable(canModify);
			fragmentMarkerIdentity.setViewEnable(canModify);
			
			fragmentMarkerInfo.setModify(isOrg, verifyInfo.getRealname(), verifyInfo.getIdcard(), verifyInfo.getInfo(), verifyInfo.getReason(), verifyInfo.getCompany());
			fragmentMarkerContact.setModify(isOrg, verifyInfo.getPhone(), verifyInfo.getEmail(), verifyInfo.getAddress(), verifyInfo.getArea_id(), verifyInfo.getArea_name());
			fragmentMarkerType.setModify(verifyInfo.getTags());
			fragmentMarkerIdentity.setModify(isOrg, true, true, verifyInfo.getAttachment(), smallDialog);
			
			iv_contact.setVisibility(View.VISIBLE);
			iv_identity.setVisibility(View.VISIBLE);
			iv_info.setVisibility(View.VISIBLE);
			iv_type.setVisibility(View.VISIBLE);
			
			isInfoFinish = true;
			isContactFinish = true;
			isTypeFinish = true;
			isIdentityFinish = true;

			// Server attachments are kept so commitImage counts them and commitVerifyRequest sends
			// their ids.
			attachment = verifyInfo.getAttachment();
			
			// 保存信息
			markerName = verifyInfo.getRealname();
			markerCompany = verifyInfo.getCompany();
			markerId = verifyInfo.getIdcard();
			markerReason = verifyInfo.getReason();
			markerInfo = verifyInfo.getInfo();
			markerPhone =  verifyInfo.getPhone();
			markerEmail = verifyInfo.getEmail();
			markerAddress = verifyInfo.getAddress();
			markerCity = verifyInfo.getArea_id();
			markerTags = verifyInfo.getUser_verified_category_id();
		} catch (Exception e) {
			Logger.i("ActivityCreateMarker","error  "+ e);
		} 
	}
	
	

	@Override
	public String getTitleCenter() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_create_marker;
	}

	/**
	 * Values are stored even when finish is false; only the check icon and the flag follow finish.
	 * The contact callback below works the same way.
	 */
	@Override
	public void infoFragmentListener(boolean finish,String name,String id,String info,String reason,String company) {
		this.isInfoFinish = finish;
		this.markerName = name;
		this.markerId = id;
		this.markerInfo = info;
		this.markerReason = reason;
		this.markerCompany = company;
		
		if(isInfoFinish){
			iv_info.setVisibility(View.VISIBLE);
		}else{
			iv_info.setVisibility(View.GONE);
		}
	}

	@Override
	public void contactFragmentListener(boolean finish, String phone,
			String email, String address, String cityCode, String cityName) {
		this.isContactFinish = finish;
		this.markerPhone = phone;
		this.markerAddress = address;
		this.markerEmail = email;
		this.markerCity = cityCode;
		this.markerCityName = cityName;
		
		if(isContactFinish){
			iv_contact.setVisibility(View.VISIBLE);
		}else{
			iv_contact.setVisibility(View.GONE);
		}
	}

	/**
	 * Unlike the other callbacks, the tag ids are cleared to "" when the selection is incomplete,
	 * while list_tag keeps its previous value.
	 */
	@Override
	public void typeFragmentListener(boolean finish, String max_tag_ids,
			ArrayList<ModelMyTag> list_tag) {
		this.isTypeFinish = finish;
		if(isTypeFinish){
			this.markerTags = max_tag_ids;
			this.list_tag = list_tag;
			iv_type.setVisibility(View.VISIBLE);
		}else{
			this.markerTags = "";
			iv_type.setVisibility(View.GONE);
		}
	}

	/**
	 * attachments is replaced on every call, but mapUpload only when finish is true.
	 */
	@Override
	public void identityFragmentListener(boolean finish,Map<String, InputStream> mapUpload,List<VerifyInfoEntity.AttachmentEntity> attachments) {
		this.attachment = attachments;
		this.isIdentityFinish = finish;
		if(isIdentityFinish){
			iv_identity.setVisibility(View.VISIBLE);
			this.mapUpload = mapUpload;
		}else{
			iv_identity.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Results are routed only on RESULT_OK: requests 123 and 5 go to the contact fragment, and the
	 * camera and gallery codes go to the identity fragment. Request 169 reaches the identity
	 * fragment whatever the result code, including a cancel.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 123:
				fragmentMarkerContact.onActivityResult(requestCode, resultCode, data);
				break;

			case SelectImageListener.CAMERA_CODE:
				fragmentMarkerIdentity.onActivityResult(requestCode, resultCode, data);
				break;
		    case SelectImageListener.LOCAL_CODE:
				fragmentMarkerIdentity.onActivityResult(requestCode, resultCode, data);
				break;
			case 5:
				fragmentMarkerContact.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
		if(requestCode == 169){
			fragmentMarkerIdentity.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure, switching to that tab and showing
	 * a toast: the four completeness flags, then the ID number check, then the phone check. Only
	 * when all pass is the draft saved, the commit button disabled against double taps and the
	 * upload started.
	 */
	public void checkUpload() {
		if (!isInfoFinish) {
			showFragment(fragmentMarkerInfo);
			ToastUtils.showToast("请填写完整的个人信息");
		} else if (!isContactFinish) {
			showFragment(fragmentMarkerContact);
			ToastUtils.showToast("请填写完整的联系方式");
		} else if (!isTypeFinish) {
			showFragment(fragmentMarkerType);
			ToastUtils.showToast("请选择您的服务类型");
		} else if (!isIdentityFinish) {
			showFragment(fragmentMarkerIdentity);
			ToastUtils.showToast("请添加您的认证资料");
		} else if (!fragmentMarkerInfo.checkNo()) {
			showFragment(fragmentMarkerInfo);
			ToastUtils.showToast("请输入正确的18位身份证号码");
		} else if (fragmentMarkerContact.checkPhone()) {
			setMarkerDraftData();
			tv_commit.setEnabled(false);
			commitImage();
		} else {
			showFragment(fragmentMarkerContact);
			ToastUtils.showToast("请输入正确的手机号");
		}
	}
	
	/**
	 * Resets the per-submission counters and id string, then starts one upload per entry in
	 * Bimp.address, reading Bimp.bmp at the same index. Example: 2 local images and 1 server
	 * attachment start two uploads, and UIHandler posts the form after both replies. 0 local
	 * images and 1 server attachment skip uploading and post at once. 0 and 0 only show a toast.
	 */
	public void commitImage() {
		
		isUpload = true;
		
		resultNum = 0;
		successNum = 0;
		load_photos = "|";
		
		int netImageSize = 0;
		if(null != attachment && attachment.size() > 0){
			netImageSize = attachment.size();
		}
		
		if(Bimp.address.size() + netImageSize > 0){
			for (int i = 0; i < Bimp.address.size(); i++) {
				uploadVerifyPhoto(Bimp.bmp.get(i), Bimp.address.get(i));
			}
			
			if(Bimp.address.size() == 0){
				smallDialog.show();
				commitVerifyRequest();
			}
		}else{
			ToastUtils.showToast("请选择认证附件");
		}
	}
	
	/**
	 * Runs the blocking API call on the pool and posts the reply to uiHandler, tagged with
	 * UPLOAD_PHOTO. An ApiException leaves the result null, which UIHandler counts as a failed
	 * upload. The wait dialog is shown again for each image.
	 */
	private void uploadVerifyPhoto(final Bitmap btp,final String path) { 
		smallDialog.show();
		fixedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				Quareto app = (Quareto) ActivityCreateMarker.this.getApplication();
			    Message msg = uiHandler.obtainMessage();
			    msg.arg1 = UPLOAD_PHOTO;
			    Object result = null;
				try { 
					result = app.getApi().uploadVerifyPhoto(btp,new File(path));
				} catch (ApiException e) { 
					e.printStackTrace(); 
				} 
				msg.obj = result; 
				uiHandler.sendMessage(msg); 
			}
		});
	}
	
	/**
	 * Sends the mirrored form fields and the attachment id string. It relies on commitImage having
	 * reset load_photos for this submission.
	 */
	public void commitVerifyRequest() {
		RequestParams params = new RequestParams();
		params.put("usergroup_id", markerType);
		params.put("user_verified_category_id", markerTags);
		params.put("realname", markerName);
		params.put("phone", markerPhone);
		params.put("idcard", markerId);
		
		if (attachment != null && attachment.size() > 0) {
			for (int i = 0; i < attachment.size(); i++) {
				// Each server id goes in front, so ids 7 then 9 on top of "|3|" give "9|7||3|".
				load_photos = attachment.get(i).getId() + "|" + load_photos;
			}
		}
		
		params.put("attach_ids", load_photos);
		params.put("address", markerAddress);
		params.put("email", markerEmail);
		params.put("area_id", markerCity);
		params.put("info", markerInfo);
		params.put("reason", markerReason);
		params.put("company", markerCompany);

		Quareto app = (Quareto) getApplication();
		app.commitAuth().commitAuth(params,new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String response) {
						smallDialog.dismiss();
						Logger.e(TAG, response);
						try {
							JSONObject jsonResult = new JSONObject(response);
							int status = jsonResult.getInt("status");
							// Status 1 is success: the saved draft is blanked, RESULT_OK goes back
							// to the caller and the screen closes. Any other status only shows the
							// server message.
							if (status == 1) {
								PreferencesUtils.putString2DefoultSP(ActivityCreateMarker.this, Quareto.getMy().getUid()+"marker", "");
								ToastUtils.showToast(ActivityCreateMarker.this, 1, jsonResult.getString("msg"));
								ActivityCreateMarker.this.setResult(RESULT_OK);
								ActivityCreateMarker.this.finish();
							} else {
								ToastUtils.showToast(ActivityCreateMarker.this, 1, jsonResult.getString("msg"));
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

					@Override
					public void onFinish() {
						super.onFinish();
						tv_commit.setEnabled(true);
					}
				});

	}
	
	/**
	 * Fetches the stored record from the server. A non-empty body other than the literal "null" is
	 * parsed with Gson and loaded as a server record through setFragmentData. The wait dialog is
	 * closed on both paths.
	 */
	public void getVerifyInfo(){
		smallDialog.show();
		Quareto app = (Quareto) getApplication();
		app
		.getInfo()
		.getVerifyInfo(new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							String json) {
			    		Logger.e("onSuccess", "---->"
										+ json);
			    		if(json != null && !json.equals("") && !json.equals("null")){
			    			Gson gson = new Gson();
							VerifyInfoEntity info = gson.fromJson(json,VerifyInfoEntity.class);
							verifyInfo = info;
							initShowFragment();
							setFragmentData();
			    		}
			    		smallDialog.dismiss();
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
	 * Restores a locally saved draft. Unlike setFragmentData, each field replaces its mirror only
	 * when non-empty, and each tab is marked complete only when its own required values are
	 * present. A partly filled draft therefore still stops submission at the right tab.
	 */
	public void setFragmentDraftData() {
		try {
			if(verifyInfo.getUsergroup_id() == 5){
				isOrg = false;
			}else{
				isOrg = true;
			}
			
			tv_commit.setEnabled(canModify);
			if(!canModify){
				tv_commit.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
				tv_commit.setVisibility(View.GONE);
			}
			
			fragmentMarkerInfo.setViewEnable(canModify);
			fragmentMarkerContact.setViewEnable(canModify);
			fragmentMarkerType.setViewEnable(canModify);
			fragmentMarkerIdentity.setViewEnable(canModify);
	
			fragmentMarkerInfo.setModify(isOrg, verifyInfo.getRealname(), verifyInfo.getIdcard(), verifyInfo.getInfo(), verifyInfo.getReason(), verifyInfo.getCompany());
			fragmentMarkerContact.setModify(isOrg, verifyInfo.getPhone(), verifyInfo.getEmail(), verifyInfo.getAddress(), verifyInfo.getArea_id(), verifyInfo.getArea_name());
			fragmentMarkerIdentity.setModify(isOrg, true, true, null, smallDialog);
			
			markerType = verifyInfo.getUsergroup_id() + "";
			
			if (StringUtil.isNotEmpty(verifyInfo.getRealname())) {
				markerName = verifyInfo.getRealname();
			}
			
			if(StringUtil.isNotEmpty(verifyInfo.getCompany())){
				markerCompany = verifyInfo.getCompany();
			}
			
			if(StringUtil.isNotEmpty(verifyInfo.getIdcard())){
				markerId = verifyInfo.getIdcard();
			}
			
			if(StringUtil.isNotEmpty(verifyInfo.getReason())){
				markerReason = verifyInfo.getReason();
			}
			
			if(StringUtil.isNotEmpty(verifyInfo.getInfo())){
				markerInfo = verifyInfo.getInfo();
			}
			
			if(StringUtil.isNotEmpty(verifyInfo.getPhone())){
				markerPhone = verifyInfo.getPhone();
			}
			
			if(StringUtil.isNotEmpty(verifyInfo.getEmail())){
				markerEmail = verifyInfo.getEmail();
			}
			
			if(StringUtil.isNotEmpty(verifyInfo.getAddress())){
				markerAddress = verifyInfo.getAddress();
			}
			
			if(StringUtil.isNotEmpty(verifyInfo.getArea_id())){
				markerCity = verifyInfo.getArea_id();
			}
			
			if(StringUtil.isNotEmpty(verifyInfo.getUser_verified_category_id())){
				markerTags = verifyInfo.getUser_verified_category_id();
			}
			
			// Group 5 needs name, ID, info and reason; group 6 also needs company. Any other group
			// leaves the info tab incomplete.
			if (verifyInfo.getUsergroup_id() == 5) {
				if(StringUtil.isNotEmpty(markerName) 
						&& StringUtil.isNotEmpty(markerId)
						&& StringUtil.isNotEmpty(markerInfo)
						&& StringUtil.isNotEmpty(markerReason)){
					iv_info.setVisibility(View.VISIBLE);
					isInfoFinish = true;
				}
			} else if (verifyInfo.getUsergroup_id() == 6) {
				if(StringUtil.isNotEmpty(markerName) 
						&& StringUtil.isNotEmpty(markerId)
						&& StringUtil.isNotEmpty(markerInfo)
						&& StringUtil.isNotEmpty(markerReason)
						&& StringUtil.isNotEmpty(markerCompany)){
					iv_info.setVisibility(View.VISIBLE);
					isInfoFinish = true;
				}
			}
			
			// Email is not required for the contact tab to count as complete.
			if(StringUtil.isNotEmpty(markerPhone) 
					&& StringUtil.isNotEmpty(markerAddress)
					&& StringUtil.isNotEmpty(markerCity)){
				iv_contact.setVisibility(View.VISIBLE);
				isContactFinish = true;
			}
			
			if((verifyInfo.getTags() != null && verifyInfo.getTags().size() > 0)){
				iv_type.setVisibility(View.VISIBLE);
				isTypeFinish = true;
				fragmentMarkerType.setModify(verifyInfo.getTags());
			}
			
			// Both static lists first get one slot per attachment, with a null bitmap placeholder,
			// so the loaders can replace slot i in any order.
			if(verifyInfo.getAttachment() != null && verifyInfo.getAttachment().size() > 0){
				iv_identity.setVisibility(View.VISIBLE);
				isIdentityFinish = true;
				
				smallDialog.show();
				final List<VerifyInfoEntity.AttachmentEntity> attachment = verifyInfo.getAttachment();
				for (int i = 0; i < attachment.size(); i++) {
					Bimp.bmp.add(i, null);
					Bimp.address.add(i, attachment.get(i).getUrl());
				}
				// 在后台加载各附件图片
				for (int i = 0; i < attachment.size(); i++) {
					final int finalI = i;
					fixedThreadPool.execute(new Runnable() {

						@Override
						public void run() {
							Bitmap bitmap = null;
							try {
								bitmap = Bimp.revitionImageSize(attachment.get(finalI).getUrl());
							} catch (IOException e) {
								e.printStackTrace();
							}
							// 通知界面发生改变
							
							synchronized (Bimp.bmp) {
								// Swapping slot i and raising Bimp.max happen under the list's
								// lock because up to three loaders finish at the same time. A
								// failed load stores null in its slot.
								Bimp.bmp.remove(finalI);
								Bimp.bmp.add(finalI, bitmap);
								Bimp.max++;
							}
							// mHandler closes the wait dialog once Bimp.max reaches the attachment
							// count, for example after the third of three loads.
							mHandler.sendEmptyMessage(1);
						}
					});
				}
			}
		} catch (Exception e) {
			Logger.i("ActivityCreateMarker","error  "+ e);
		} 
	}
	
	/**
	 * Main-thread receiver for draft image loads; message 1 arrives once per finished attachment.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if(Bimp.max == verifyInfo.getAttachment().size()){
					smallDialog.dismiss();
				}
				break;
	
			default:
				break;
			}
		}
	};
	
	/**
	 * Rebuilds verifyInfo from the mirrored fields and stores it as the draft. Attachments are
	 * written as URL-only entries from Bimp.address, and only when that list is non-empty.
	 * markerType must hold an integer string for parseInt.
	 */
	public void setMarkerDraftData(){
		verifyInfo = new VerifyInfoEntity();
		verifyInfo.setAddress(markerAddress);
		verifyInfo.setRealname(markerName);
		verifyInfo.setIdcard(markerId);
		verifyInfo.setUsergroup_id(Integer.parseInt(markerType));
		verifyInfo.setReason(markerReason);
		verifyInfo.setCompany(markerCompany);
		verifyInfo.setInfo(markerInfo);
		verifyInfo.setPhone(markerPhone);
		verifyInfo.setEmail(markerEmail);
		verifyInfo.setArea_id(markerCity);
		verifyInfo.setArea_name(markerCityName);

		VerifyInfoEntity verifyInfoEntity = new VerifyInfoEntity();
		ArrayList<VerifyInfoEntity.AttachmentEntity> attachment = new ArrayList<VerifyInfoEntity.AttachmentEntity>();
		if (Bimp.address != null && Bimp.address.size() > 0) {
			for (int i = 0; i < Bimp.address.size(); i++) {
				// AttachmentEntity is an inner class, so it is created through an enclosing
				// VerifyInfoEntity instance.
				VerifyInfoEntity.AttachmentEntity attachmentEntity = verifyInfoEntity.new AttachmentEntity();
				attachmentEntity.setUrl(Bimp.address.get(i));
				attachment.add(attachmentEntity);
			}
			verifyInfo.setAttachment(attachment);
		}
		
		verifyInfo.setTags(list_tag);
		verifyInfo.setUser_verified_category_id(markerTags);
		saveMarkerData();
	}
	
	/**
	 * The key is the current user's uid plus "marker", the same key a successful submit blanks, so
	 * each user keeps one draft.
	 */
	public void saveMarkerData() {
		Gson gson = new Gson();
		String verifyJson = gson.toJson(verifyInfo);
		
		PreferencesUtils.putString2DefoultSP(this, Quareto.getMy().getUid()+"marker", verifyJson);
	}
	
	public void showSaveDraftDialog() {
		
		// 创建一个 dialog 对象
		PopUpWindowAlertDialog.Builder builder = new PopUpWindowAlertDialog.Builder(this);
		// 设置 Dialog显示的信息
		builder.setMessage("您是否要保存填写的认证信息？",18);
		// 此行用于消除 message 上下的空白
		builder.setTitle(null, 0);
		// 设置 Dialog 的确定按钮
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		// 创建 dialog
		builder.create();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Bimp's lists and counter are static and outlive this activity, so they are emptied here to
	 * keep old images and paths out of the next visit.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Bimp.max = 0;
		Bimp.address.clear();
		Bimp.bmp.clear();
	}
	
	/**
	 * Created on the main thread in initData, so it handles every upload reply there. That makes
	 * it the only place the counters change, and the parallel uploads need no locking.
	 */
	class UIHandler extends Handler { 
	    @Override 
	    public void handleMessage(Message msg) { 
	      super.handleMessage(msg); 
	      if (msg.arg1 == UPLOAD_PHOTO) { 
		        	try {
				        // A failed upload posts no reply; it counts as a result that did not succeed.
				        JSONObject jsonResult = msg.obj != null ? new JSONObject(msg.obj.toString()) : new JSONObject().put("status", 0);
						int status = jsonResult.getInt("status");
						if(status == 1){
							successNum += 1;
							String num = jsonResult.getString("list");
				        	// The "list" value loses its first and last character before being
				        	// appended; a reply list of "[12]" turns "|" into "|12|".
				        	load_photos = load_photos + num.substring(1, num.length()-1) + "|";
				        	Logger.e(TAG, load_photos);
						}
						resultNum += 1;
						
						// Example: three uploads with one failure end with resultNum 3 and
						// successNum 2, so nothing is posted, the id string is reset and the user
						// may retry.
						if(resultNum == Bimp.address.size()){
							if(successNum == resultNum){
								commitVerifyRequest();
							}else{
								load_photos = "|";
								smallDialog.dismiss();
								tv_commit.setEnabled(true);
								ToastUtils.showToast(R.string.upload_false);
							}
						}
			        	
						Logger.e(TAG, jsonResult.toString());
					} catch (JSONException e) {
						e.printStackTrace();
						tv_commit.setEnabled(true);
						ToastUtils.showToast(R.string.upload_false);
					}
	      } 
	    } 
	  } 
	
}
