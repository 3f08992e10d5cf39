/*
 * One screen drives several SMS-code flows, chosen by the int "type" extra that initIntent reads
 * before the views, requests and timer are set up. For the withdrawal-account and
 * check/modify-phone types, the phone field is hidden and a code is sent at once to the phone
 * already on record. For adding or resetting a phone, the user types a number first. Confirm then
 * routes by type to a withdrawal-account bind or update request, a pay-code or phone-replacement
 * POST, or a code check that opens the next screen. Flows that complete here end with setResult
 * and finish, and a RESULT_OK from a child screen is passed back up.
 */
package cn.ixsazo.zc.android.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.withdrawal.Bean.AccountInfo;
import cn.ixsazo.zc.android.withdrawal.Request.BindWithdrawAccountRequest;
import cn.ixsazo.zc.android.withdrawal.Request.UpdateWithdrawAcountRequest;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.component.SmallDialog;
import cn.ixsazo.zc.util.Countdown;
import cn.ixsazo.zc.util.DESUtil;
import cn.ixsazo.zc.util.StringUtil;
import cn.ixsazo.zc.util.ToastUtils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加手机：ADD_SECURITY_PHONE
 * 新密保手机：RESET_SECURITY_PHONE
 * 验证手机：CHECK_SECURITY_PHONE
 * 修改手机：MODIFY_SECURITY_PHONE
 * 提现账号绑定/修改：ADD_PASSWORD，CONFIRM_PASSWORD，MODIFY_PASSWORD，SET_NEW_PASSWORD
 * 
 */
public class PaymentSecurityPhoneActivity extends QuaretoAbscractActivity implements BindWithdrawAccountRequest.IWithdrawAccountCallBack {
	private EditText et_security_phone;
	private EditText et_verify_code;
	private TextView tv_get_verify;
	private TextView tv_confirm;
	private ImageButton tv_title_left;
	private TextView tv_title_center;
	private TextView tv_hint;
	/**
	 * Flow selector from the intent, -1 when absent. No case matches -1, so the layout keeps its
	 * defaults and neither button sends anything.
	 */
	private int type;
	/**
	 * Plain pay password from the caller. It is encrypted with DESUtil only when addPayCode builds
	 * its request.
	 */
	private String password;
	private BindWithdrawAccountRequest bindWithdrawAccountRequest;
	private UpdateWithdrawAcountRequest updateWithdrawAcountRequest;
	/**
	 * Starts as an empty AccountInfo and is replaced only when the extra exists, so checkConfirm
	 * has an object to read even without the extra.
	 */
	private AccountInfo accountInfo = new AccountInfo();
	/**
	 * Extra key shared by callActivity, which writes it, and initIntent, which reads it.
	 */
	private static String ACCOUNT_INFO = "account_Info";
	private SmallDialog smallDialog;
	private Countdown countdown;
	/**
	 * Read from the input only while the phone field is visible. The hidden-field types never use
	 * it.
	 */
	private String phone;
	private String code;
	/**
	 * Code already verified on the previous screen, passed in the CODE extra. replacePhone sends
	 * it as old_check_code.
	 */
	private String oldCode;

	/**
	 * requestId serves both as the flow type and as the request code. The context must be an
	 * Activity, or the cast throws ClassCastException.
	 */
	public static void callActivity(Context context, int requestId, AccountInfo accountInfo) {
		Intent intent = new Intent(context, PaymentSecurityPhoneActivity.class);
		Bundle b = new Bundle();
		b.putInt(PaymentPasswordType.TYPE, requestId);
		b.putParcelable(ACCOUNT_INFO, accountInfo);
		intent.putExtras(b);
		((Activity) context).startActivityForResult(intent, requestId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateNoTitle(savedInstanceState);
		// initIntent must run first, because initData switches on type and initListener uses the
		// countdown created in initData.
		initIntent();
		initView();
		initData();
		initListener();
	}

	@Override
	public void OnSuccess() {
		// The result code is the type value itself, not RESULT_OK. For example, ADD_PASSWORD
		// finishes with result 1, so the caller compares against the type it started with.
		setResult(type);
		finish();
	}

	/**
	 * Left empty, so the screen stays open and the user can retry.
	 */
	@Override
	public void OnFailure() {
	}

	public void initIntent() {
		Intent intent = getIntent();
		password = intent.getStringExtra(PaymentPasswordType.PASSWORD);
		type = intent.getIntExtra(PaymentPasswordType.TYPE, -1);
		oldCode = intent.getStringExtra(PaymentPasswordType.CODE);
		// Guarded so that a missing extra keeps the default AccountInfo instead of null.
		if (intent.hasExtra(ACCOUNT_INFO)) {
			accountInfo = intent.getParcelableExtra(ACCOUNT_INFO);
		}
	}

	@Override
	public String getTitleCenter() {
		// The center title is set on tv_title_center in initData instead, for the two phone-entry
		// types.
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_security_phone;
	}

	public void initView() {
		et_security_phone = (EditText) findViewById(R.id.et_security_phone);
		et_verify_code = (EditText) findViewById(R.id.et_verify_code);
		tv_get_verify = (TextView) findViewById(R.id.tv_get_verify);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		tv_title_left = (ImageButton) findViewById(R.id.tv_title_left);
		tv_title_center = (TextView) findViewById(R.id.tv_title_center);
		tv_hint = (TextView) findViewById(R.id.tv_hint);
	}

	public void initData() {
		bindWithdrawAccountRequest = new BindWithdrawAccountRequest(this);
		updateWithdrawAcountRequest = new UpdateWithdrawAcountRequest(this);
		smallDialog = new SmallDialog(this, getString(R.string.please_wait));
		smallDialog.setCanceledOnTouchOutside(false);
		countdown = Countdown.getInstance();
		countdown.setCountdown(tv_get_verify, "%s秒");
		// Types whose phone is already on record request a code as soon as the screen opens,
		// without waiting for a tap on tv_get_verify.
		switch (type) {
		case PaymentPasswordType.ADD_PASSWORD:
		case PaymentPasswordType.CONFIRM_PASSWORD:
		case PaymentPasswordType.MODIFY_PASSWORD:
		case PaymentPasswordType.SET_NEW_PASSWORD:
		case PaymentPasswordType.CHECK_SECURITY_PHONE:
		case PaymentPasswordType.MODIFY_SECURITY_PHONE:
			et_security_phone.setVisibility(View.GONE);
			getCheckCode2Phone();
			break;
		case PaymentPasswordType.ADD_SECURITY_PHONE:
			tv_title_center.setText("验证密保手机");
			et_security_phone.setHint("请输入密保手机号");
			break;
		case PaymentPasswordType.RESET_SECURITY_PHONE:
			tv_title_center.setText("新密保手机");
			et_security_phone.setHint("请输入新密保手机号");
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
		countdown.setCountdownListener(new Countdown.CountdownListener() {

			@Override
			public void onUpdate(int remainingSeconds) {
			}

			@Override
			public void onTimeStart() {
				tv_get_verify.setBackgroundResource(R.drawable.btn_puplish_bottom_normal);
			}

			@Override
			public void onFinish() {
				tv_get_verify.setBackgroundResource(R.drawable.rl_marker_bottom);
			}
		});
		tv_get_verify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For hidden-field types, phone keeps its old value, which checkGetVerifyCode
				// ignores for those types.
				if (et_security_phone.getVisibility() == View.VISIBLE) {
					phone = et_security_phone.getText().toString();
				}
				checkGetVerifyCode(phone);
			}
		});
		tv_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Validation runs in order: the phone (only if visible), then the code. The code
				// is stored in a field because addPayCode and replacePhone read fields, not
				// parameters.
				if (et_security_phone.getVisibility() == View.VISIBLE) {
					phone = et_security_phone.getText().toString();
					if (!StringUtil.isNotEmpty(phone)) {
						ToastUtils.showToastBottom("请输入手机号");
						return;
					}
				}
				code = et_verify_code.getText().toString();
				if (!StringUtil.isNotEmpty(code)) {
					ToastUtils.showToastBottom("请输入验证码");
					return;
				}
				checkConfirm();
			}
		});
	}

	public void checkGetVerifyCode(String phone) {
		// Types not listed here, such as the FORGET_ codes, make the get-code button do nothing.
		switch (type) {
		case PaymentPasswordType.ADD_PASSWORD:
		case PaymentPasswordType.CONFIRM_PASSWORD:
		case PaymentPasswordType.MODIFY_PASSWORD:
		case PaymentPasswordType.SET_NEW_PASSWORD:
		case PaymentPasswordType.CHECK_SECURITY_PHONE:
		case PaymentPasswordType.MODIFY_SECURITY_PHONE:
			getCheckCode2Phone();
			break;
		case PaymentPasswordType.ADD_SECURITY_PHONE:
		case PaymentPasswordType.RESET_SECURITY_PHONE:
			if (StringUtil.isNotEmpty(phone)) {
				getVerifyCode(phone);
			} else {
				ToastUtils.showToastBottom("请输入手机号");
			}
			break;
		}
	}

	public void checkConfirm() {
		// ADD_PASSWORD binds an Alipay account and CONFIRM_PASSWORD binds a bank account with its
		// bank, city and branch. MODIFY_PASSWORD and SET_NEW_PASSWORD update them in the same way.
		// These four report back through OnSuccess and OnFailure.
		switch (type) {
		case PaymentPasswordType.ADD_PASSWORD:
			bindWithdrawAccountRequest.BindWithdrawAcountAlipy(accountInfo.getAccount_name(), accountInfo.getAccount_number(), code);
			break;
		case PaymentPasswordType.CONFIRM_PASSWORD:
			bindWithdrawAccountRequest.BindWithdrawAcountUnion(accountInfo.getAccount_name(), accountInfo.getAccount_number(), accountInfo.getBank(),
					accountInfo.getOpening_city(), accountInfo.getOpening_bank(), code);
			break;
		case PaymentPasswordType.MODIFY_PASSWORD:
			// The account id becomes a string by concatenation, for example 42 becomes "42".
			updateWithdrawAcountRequest.UpdateWithdrawAcount(accountInfo.getAccount_id() + "", accountInfo.getAccount_name(), accountInfo.getAccount_number(),
					code);
			break;
		case PaymentPasswordType.SET_NEW_PASSWORD:
			updateWithdrawAcountRequest.UpdateWithdrawAcount(accountInfo.getAccount_id() + "", accountInfo.getAccount_name(), accountInfo.getAccount_number(),
					accountInfo.getBank(), accountInfo.getOpening_city(), accountInfo.getOpening_bank(), code);
			break;
		case PaymentPasswordType.ADD_SECURITY_PHONE:
			addPayCode();
			break;
		case PaymentPasswordType.RESET_SECURITY_PHONE:
			replacePhone();
			break;
		case PaymentPasswordType.CHECK_SECURITY_PHONE:
		case PaymentPasswordType.MODIFY_SECURITY_PHONE:
			checkVerifyCode2Phone(code);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child screen that succeeds makes this screen return RESULT_OK to its own caller and
		// close, so the whole chain unwinds. requestCode is not checked, so overlapping code
		// values do not matter here. Any other result keeps this screen open.
		if (resultCode==RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * 获取验证码
	 * 
	 * @param phone
	 */
	public void getVerifyCode(String phone) {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		// The countdown starts only when the server answers status 1. Otherwise the server's msg
		// is shown. A reply that is not JSON or lacks "status" is only printed.
		ApiHttpClient.get(new String[] { "PayCodeExt", "sendCheckCode" }, params, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				smallDialog.show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				ToastUtils.showToastBottom(R.string.net_work_error);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				JSONObject jo = null;
				try {
					jo = new JSONObject(responseString);
					if (jo.getInt("status") == 1) {
						countdown.start();
					} else {
						ToastUtils.showToastBottom(jo.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after both success and failure, so the dialog shown in onStart is always
				// closed.
				smallDialog.dismiss();
			}
		});

	}

	/**
	 * 检查验证码
	 * 
	 * @param phone
	 * @param code
	 */
	public void checkVerifyCode(String phone, final String code) {
		// On status 1 this chains into addPayCode, which reads the phone and code fields rather
		// than these parameters.
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("check_code", code);
		ApiHttpClient.get(new String[] { "PayCodeExt", "verifyCheckCode" }, params, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				smallDialog.show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				ToastUtils.showToastBottom(R.string.net_fail);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				JSONObject jo = null;
				try {
					jo = new JSONObject(responseString);
					if (jo.getInt("status") == 1) {
						addPayCode();
					} else {
						ToastUtils.showToastBottom(jo.getString("msg"));
						// Dismissed only on this branch. On success the dialog stays up until
						// addPayCode's onFinish closes it.
						smallDialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				// Does not dismiss the dialog, so the chained addPayCode request can keep it
				// showing.
				super.onFinish();
			}
		});
	}

	/**
	 * 添加支付密码
	 */
	public void addPayCode() {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("check_code", code);
		// If encryption throws, the exception is only printed and the request is still posted,
		// without pay_code.
		try {
			params.put("pay_code", DESUtil.encrypt(password));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ApiHttpClient.post(new String[] { "PayCodeExt", "addPayCode" }, params, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				// Shows no dialog of its own. onFinish below still dismisses smallDialog.
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				ToastUtils.showToastBottom(R.string.net_fail);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				JSONObject jo = null;
				try {
					jo = new JSONObject(responseString);
					if (jo.getInt("status") == 1) {
						ToastUtils.showToastBottom("添加支付密码成功");
						// RESULT_OK lets the caller's onActivityResult tell success apart.
						setResult(RESULT_OK);
						finish();
					} else {
						ToastUtils.showToastBottom(jo.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				smallDialog.dismiss();
			}
		});
	}

	/**
	 * 获取旧密保手机号的验证码
	 */
	public void getCheckCode2Phone() {
		// Sends no parameters: the server uses the phone on record. On status 1 the server's msg
		// is shown in tv_hint and the resend timer starts.
		ApiHttpClient.get(new String[] { "PayCodeExt", "getCheckCode2Phone" }, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				smallDialog.show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				ToastUtils.showToastBottom(R.string.net_fail);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				JSONObject jo = null;
				try {
					jo = new JSONObject(responseString);
					if (jo.getInt("status") == 1) {
						tv_hint.setVisibility(View.VISIBLE);
						tv_hint.setText(jo.getString("msg"));
						countdown.start();
					} else {
						ToastUtils.showToastBottom(jo.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				smallDialog.dismiss();
			}
		});
	}

	/**
	 * 检查旧密保手机号的验证码
	 * 
	 * @param code
	 */
	public void checkVerifyCode2Phone(final String code) {
		RequestParams params = new RequestParams();
		params.put("check_code", code);
		ApiHttpClient.post(new String[] { "PayCodeExt", "verifyCheckCode2Phone" }, params, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				smallDialog.show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				ToastUtils.showToastBottom(R.string.net_fail);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				JSONObject jo = null;
				try {
					jo = new JSONObject(responseString);
					Intent intent;
					if (jo.getInt("status") == 1) {
						// Under CHECK_SECURITY_PHONE, the verified code goes to the set-password
						// screen as FORGET_SET_NEW_PASSWORD. Under MODIFY_SECURITY_PHONE, a new
						// instance of this screen opens as RESET_SECURITY_PHONE with the code as
						// its oldCode. Any other type does nothing on success.
						if (type == PaymentPasswordType.CHECK_SECURITY_PHONE) {
							intent = new Intent(PaymentSecurityPhoneActivity.this, PaymentSetPasswordActivity.class);
							intent.putExtra(PaymentPasswordType.TYPE, PaymentPasswordType.FORGET_SET_NEW_PASSWORD);
							intent.putExtra(PaymentPasswordType.CODE, code);
							startActivityForResult(intent, PaymentPasswordType.FORGET_SET_NEW_PASSWORD);
						} else if (type == PaymentPasswordType.MODIFY_SECURITY_PHONE) {
							intent = new Intent(PaymentSecurityPhoneActivity.this, PaymentSecurityPhoneActivity.class);
							intent.putExtra(PaymentPasswordType.TYPE, PaymentPasswordType.RESET_SECURITY_PHONE);
							intent.putExtra(PaymentPasswordType.CODE, code);
							startActivityForResult(intent, PaymentPasswordType.RESET_SECURITY_PHONE);
							// Stops this screen's timer when moving on to the new-phone screen.
							countdown.stop();
						}
					} else {
						ToastUtils.showToastBottom(jo.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				smallDialog.dismiss();
			}
		});
	}

	/**
	 * 重置密保手机号
	 */
	public void replacePhone() {
		RequestParams params = new RequestParams();
		// Sends the code verified on the previous screen together with the new phone and its own
		// code. All three are needed to replace the phone.
		params.put("old_check_code", oldCode);
		params.put("new_phone", phone);
		params.put("new_check_code", code);
		ApiHttpClient.post(new String[] { "PayCodeExt", "replacePhone" }, params, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				smallDialog.show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				ToastUtils.showToastBottom(R.string.net_fail);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				JSONObject jo = null;
				try {
					jo = new JSONObject(responseString);
					if (jo.getInt("status") == 1) {
						// The MODIFY_SECURITY_PHONE screen that started this one receives
						// RESULT_OK and then finishes too, through onActivityResult.
						setResult(RESULT_OK);
						ToastUtils.showToastBottom("修改密保手机成功");
						finish();
					} else {
						ToastUtils.showToastBottom(jo.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				smallDialog.dismiss();
			}
		});
	}
}
