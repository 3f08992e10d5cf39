/*
 * Drives a multi-step flow for entering a six-digit transaction password, where each step is a new
 * instance of this same activity chosen by the integer "type" extra. A step reads the previous
 * entry, the old password or a verification code from its intent and sets its title and hint in
 * initData. When the keypad completes an entry, the step either launches the next step with those
 * values forwarded or posts to the server. There are three server calls: verify the current
 * password, change it using the old and new values, and reset it with a verification code. Each
 * call DES-encrypts the passwords, shows a wait dialog and treats status 1 as success. A
 * successful call sets RESULT_OK and finishes, and onActivityResult passes that OK back through
 * each step that started another, so the chain of screens closes.
 */
package cn.ixsazo.zc.android.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.component.SmallDialog;
import cn.ixsazo.zc.util.DESUtil;
import cn.ixsazo.zc.util.ToastUtils;
import cn.ixsazo.zc.widget.NumberCodeView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置交易密码
 * <p>
 * type 类型： 1是设置交易密码，
 * 2是再次确认，
 * 3是验证交易密码
 * 4是设置新的交易密码,
 * 5是再次确认,
 * 6是设置新的交易密码,
 * 7是再次确认,
 * <p/>
 * code 验证码
 */

public class PaymentSetPasswordActivity extends QuaretoAbscractActivity {
    /**
     * Keypad view that collects the password and reports a full entry through onResult, which
     * feeds jumpActivity.
     */
    private NumberCodeView mNumberCodeView;
    private ImageButton tv_title_left;
    private TextView tv_title_center;
    private SmallDialog smallDialog;
    /**
     * Step selector read from the "type" extra, or -1 when the extra is missing; initData and
     * jumpActivity both switch on it.
     */
    private int type;
    /**
     * Password typed on the previous step, passed as the "password" extra; the confirm steps
     * compare the new entry with it.
     */
    private String firstPassword;
    /**
     * Current password already accepted by verifyPayCode, carried through the modify steps and
     * finally sent as old_pay_code.
     */
    private String oldPassword;
    /**
     * Verification code carried through the forget-password steps and sent as check_code by
     * setNewPassword.
     */
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreateNoTitle(savedInstanceState);
        // Intent data must be read first, because initData switches on type.
        initIntentData();
        // Views are looked up before initListener and initData use them.
        initView();
        initListener();
        initData();
    }

    public void initIntentData() {
        Intent intent = getIntent();
        type = intent.getIntExtra("type", -1);
        firstPassword = intent.getStringExtra("password");
        oldPassword = intent.getStringExtra("old_password");
        code = intent.getStringExtra("code");
    }

    public void initView() {
        mNumberCodeView = (NumberCodeView) findViewById(R.id.number_code_View);
        tv_title_left = (ImageButton) findViewById(R.id.tv_title_left);
        tv_title_center = (TextView) findViewById(R.id.tv_title_center);
    }

    public void initListener() {
        // Back closes this step without RESULT_OK, so the step that started it stays open and the
        // user can enter the value again there.
        tv_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mNumberCodeView.setNumberCodeCallback(new NumberCodeView.OnInputNumberCodeCallback() {
            @Override
            public void onResult(String password) {
                // Fires once the keypad holds a full entry; the step's type decides what happens
                // next.
                jumpActivity(password);
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onForget() {
                // The forget link is visible only on the old-password step; it starts phone
                // verification, and an OK result from there also finishes this screen through
                // onActivityResult.
                Intent intent = new Intent(PaymentSetPasswordActivity.this, PaymentSecurityPhoneActivity.class);
                intent.putExtra("type", PaymentPasswordType.CHECK_SECURITY_PHONE);
                startActivityForResult(intent, PaymentPasswordType.CHECK_SECURITY_PHONE);
            }
        });
    }

    public void initData() {
        // Created once here, before any request, because every request callback shows and
        // dismisses it.
        smallDialog = new SmallDialog(PaymentSetPasswordActivity.this, getString(R.string.please_wait));
        // Outside touches don't close it, so it stays up until the request's onFinish.
        smallDialog.setCanceledOnTouchOutside(false);
        // Cases that share a screen fall through: both new-password steps show one title, and both
        // confirm steps show another.
        switch (type) {
            case PaymentPasswordType.ADD_PASSWORD:
                tv_title_center.setText("设置交易密码");
                mNumberCodeView.setHintText("请输入6位交易密码");
                mNumberCodeView.setForgetVisible(View.GONE);
                break;
            case PaymentPasswordType.CONFIRM_PASSWORD:
                tv_title_center.setText("再次确认");
                mNumberCodeView.setHintText("请再次确认6位交易密码");
                mNumberCodeView.setForgetVisible(View.GONE);
                break;
            case PaymentPasswordType.MODIFY_PASSWORD:
                tv_title_center.setText("输入旧密码");
                mNumberCodeView.setHintText("请输入6位交易密码");
                // Only the old-password step offers the forget link.
                mNumberCodeView.setForgetVisible(View.VISIBLE);
                mNumberCodeView.setForgetText("忘记交易密码");
                break;
            case PaymentPasswordType.SET_NEW_PASSWORD:
            case PaymentPasswordType.FORGET_SET_NEW_PASSWORD:
                tv_title_center.setText("设置新的交易密码");
                mNumberCodeView.setHintText("请输入6位交易密码");
                mNumberCodeView.setForgetVisible(View.GONE);
                break;
            case PaymentPasswordType.CONFIRM_SET_NEW_PASSWORD:
            case PaymentPasswordType.FORGET_CONFIRM_SET_NEW_PASSWORD:
                tv_title_center.setText("再次确认");
                mNumberCodeView.setHintText("请再次确认6位交易密码");
                mNumberCodeView.setForgetVisible(View.GONE);
                break;
        }
    }

    /**
     * Routes a completed entry by step. For example, in the add flow, entry A on ADD_PASSWORD
     * opens CONFIRM_PASSWORD with password=A. Entering A again there opens the security-phone
     * screen with A, while any other entry only shows a mismatch toast and stays on the step.
     */
    public void jumpActivity(String password) {
        Intent intent;
        switch (type) {
            case PaymentPasswordType.ADD_PASSWORD:
                intent = new Intent(PaymentSetPasswordActivity.this, PaymentSetPasswordActivity.class);
                intent.putExtra("type", PaymentPasswordType.CONFIRM_PASSWORD);
                intent.putExtra("password", password);
                // Request codes 1 and 2 here, and the type constants used below, are never checked
                // in onActivityResult; only the result code matters.
                startActivityForResult(intent, 1);
                break;
            case PaymentPasswordType.CONFIRM_PASSWORD:
                if (firstPassword.equals(password)) {
                    intent = new Intent(PaymentSetPasswordActivity.this, PaymentSecurityPhoneActivity.class);
                    intent.putExtra("password", password);
                    intent.putExtra("type", PaymentPasswordType.ADD_SECURITY_PHONE);
                    startActivityForResult(intent, 2);
                } else {
                    ToastUtils.showToastBottom("两次输入内容不一致");
                }
                break;
            case PaymentPasswordType.MODIFY_PASSWORD:
                verifyPayCode(password);
                break;
            case PaymentPasswordType.SET_NEW_PASSWORD:
                // The new password must differ from the old one; when no old_password was passed,
                // the same message is shown.
                if (oldPassword != null && !oldPassword.equals(password)) {
                    intent = new Intent(PaymentSetPasswordActivity.this, PaymentSetPasswordActivity.class);
                    intent.putExtra("type", PaymentPasswordType.CONFIRM_SET_NEW_PASSWORD);
                    intent.putExtra("password", password);
                    // old_password is forwarded so the confirm step can send both values to
                    // modifyPassword.
                    intent.putExtra("old_password", oldPassword);
                    startActivityForResult(intent, PaymentPasswordType.CONFIRM_SET_NEW_PASSWORD);
                } else {
                    ToastUtils.showToastBottom("新密码不能和旧密码一致");
                }
                break;
            case PaymentPasswordType.CONFIRM_SET_NEW_PASSWORD:
                if (firstPassword.equals(password)) {
                    modifyPassword(oldPassword, password);
                } else {
                    ToastUtils.showToastBottom("两次输入内容不一致");
                }
                break;
            case PaymentPasswordType.FORGET_SET_NEW_PASSWORD:
                intent = new Intent(PaymentSetPasswordActivity.this, PaymentSetPasswordActivity.class);
                intent.putExtra("type", PaymentPasswordType.FORGET_CONFIRM_SET_NEW_PASSWORD);
                intent.putExtra("password", password);
                // The verification code travels along so the confirm step can pass it to
                // setNewPassword.
                intent.putExtra("code", code);
                startActivityForResult(intent, PaymentPasswordType.FORGET_CONFIRM_SET_NEW_PASSWORD);
                break;
            case PaymentPasswordType.FORGET_CONFIRM_SET_NEW_PASSWORD:
                if (firstPassword.equals(password)) {
                    setNewPassword(password, code);
                } else {
                    ToastUtils.showToastBottom("两次输入内容不一致");
                }
                break;
        }
    }

    /**
     * 验证交易密码
     */
    public void verifyPayCode(final String password) {
        // Sends the entry DES-encrypted as pay_code. On status 1 it opens the SET_NEW_PASSWORD
        // step with this entry as old_password; otherwise it shows the server's msg.
        RequestParams params = new RequestParams();
        try {
            params.put("pay_code", DESUtil.encrypt(password));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ApiHttpClient.post(new String[]{"PayCodeExt", "verifyPayCode"}, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // onStart and onFinish bracket the request, so the wait dialog closes after both
                // success and failure.
                smallDialog.show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showToastBottom(R.string.net_fail);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // Status 1 means success; any other status has its msg shown, and the user
                    // stays on this step to retry.
                    if (jsonObject.getInt("status") == 1) {
                        Intent intent = new Intent(PaymentSetPasswordActivity.this, PaymentSetPasswordActivity.class);
                        intent.putExtra("type", PaymentPasswordType.SET_NEW_PASSWORD);
                        intent.putExtra("old_password", password);
                        startActivityForResult(intent, PaymentPasswordType.SET_NEW_PASSWORD);
                    } else {
                        ToastUtils.showToastBottom(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A body that isn't valid JSON is only logged; the dialog still closes in
                    // onFinish.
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
     * 通过验证码设置新的交易密码
     */
    public void setNewPassword(final String password, String code) {
        RequestParams params = new RequestParams();
        // check_code carries the verification code received through the intent, alongside the
        // encrypted new password.
        params.put("check_code", code);
        try {
            params.put("pay_code", DESUtil.encrypt(password));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ApiHttpClient.post(new String[]{"PayCodeExt", "findPayCode2Phone"}, params, new TextHttpResponseHandler() {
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
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject.getInt("status") == 1) {
                        ToastUtils.showToastBottom(R.string.setting_new_transaction_paswd);
                        // RESULT_OK makes the step that started this one finish as well, which
                        // unwinds the whole flow.
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        ToastUtils.showToastBottom(jsonObject.getString("msg"));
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
     * 修改密码
     */
    public void modifyPassword(String oldPassword, String password) {
        RequestParams params = new RequestParams();
        try {
            // Both passwords are encrypted the same way as in verifyPayCode.
            params.put("old_pay_code", DESUtil.encrypt(oldPassword));
            params.put("new_pay_code", DESUtil.encrypt(password));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ApiHttpClient.post(new String[]{"PayCodeExt", "modifyPayCode"}, params, new TextHttpResponseHandler() {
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
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject.getInt("status") == 1) {
                        ToastUtils.showToastBottom(R.string.setting_new_transaction_paswd);
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        ToastUtils.showToastBottom(jsonObject.getString("msg"));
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



    @Override
    public String getTitleCenter() {
        // The centre title is written directly to tv_title_center in initData.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_payment_password;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any screen started from here that reports OK means the flow is complete, so this step
        // passes OK up and closes. A cancelled child leaves this step open for another entry.
        if (resultCode == Activity.RESULT_OK){
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
