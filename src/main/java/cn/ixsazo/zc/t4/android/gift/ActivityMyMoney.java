/*
 * Wallet screen that shows the balance and today's withdrawal limits, lets the user pick one of
 * the bound withdrawal accounts, and submits withdrawals. The selected field links the parts:
 * select sets it and fills the account form, withdraw sends money to it, and the update button
 * sends its id with the form's values. The account list loads once in onCreate and again when an
 * account screen returns a matching result. Balance and limits reload in every onResume and after
 * each successful withdrawal.
 */
package cn.ixsazo.zc.t4.android.gift;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.payment.InputPasswordPopupwindow;
import cn.ixsazo.zc.android.payment.PaymentPasswordType;
import cn.ixsazo.zc.android.payment.PaymentSecurityPhoneActivity;
import cn.ixsazo.zc.android.payment.PaymentSetPasswordActivity;
import cn.ixsazo.zc.android.withdrawal.Bean.AccountInfo;
import cn.ixsazo.zc.android.withdrawal.Bean.WithdrawStatusBean;
import cn.ixsazo.zc.android.withdrawal.Request.BindWithdrawAccountRequest;
import cn.ixsazo.zc.android.withdrawal.Request.GetWithdrawAccountListRequest;
import cn.ixsazo.zc.android.withdrawal.Request.WithDrawalRequest;
import cn.ixsazo.zc.android.withdrawal.Request.WithDrawalStatusRequest;
import cn.ixsazo.zc.entity.MyMoneyEntity;
import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;
import cn.ixsazo.zc.util.StringUtil;
import cn.ixsazo.zc.util.ToastUtils;
import cn.ixsazo.zc.widget.NumberCodeView;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 我的钱包：余额；提现（今日的次数与金额限额、选一个提现账户、金额，输入交易密码后提交）；
 * 提现账户（绑定支付宝或银行卡、修改所选账户，都经密保手机验证码）；设置、修改交易密码，修改密保手机
 */
public class ActivityMyMoney extends QuaretoAbscractActivity {
	/** 设置交易密码 */
	private static final int REQUEST_SET_PASSWORD = 11;
	/** 修改交易密码 */
	private static final int REQUEST_MODIFY_PASSWORD = 12;
	/** 修改密保手机 */
	private static final int REQUEST_MODIFY_PHONE = 13;

	private TextView tv_my_money;
	private TextView tv_withdraw_status;
	private LinearLayout ll_withdraw_accounts;
	private EditText et_withdraw_money;
	private EditText et_account_name, et_account_number, et_bank, et_opening_city, et_opening_bank;
	/**
	 * Replaced as a whole by each account load; select builds the rows from it.
	 */
	private ArrayList<AccountInfo> accounts = new ArrayList<AccountInfo>();
	/** 所选的提现账户：提现到它，“修改所选账户”改它 */
	private AccountInfo selected;
	/**
	 * Held in a field so the password callback can dismiss the popup it belongs to.
	 */
	private InputPasswordPopupwindow passwordPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateNoTitle(savedInstanceState);
		((TextView) findViewById(R.id.tv_title_center)).setText(getTitleCenter());
		tv_my_money = (TextView) findViewById(R.id.tv_my_money);
		tv_withdraw_status = (TextView) findViewById(R.id.tv_withdraw_status);
		ll_withdraw_accounts = (LinearLayout) findViewById(R.id.ll_withdraw_accounts);
		et_withdraw_money = (EditText) findViewById(R.id.et_withdraw_money);
		et_account_name = (EditText) findViewById(R.id.et_account_name);
		et_account_number = (EditText) findViewById(R.id.et_account_number);
		et_bank = (EditText) findViewById(R.id.et_bank);
		et_opening_city = (EditText) findViewById(R.id.et_opening_city);
		et_opening_bank = (EditText) findViewById(R.id.et_opening_bank);
		// Listeners and the account list are set up only once here. Balance and limits are left to
		// onResume, which runs after onCreate anyway.
		initListener();
		loadAccounts();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadMoney();
		loadWithdrawStatus();
	}

	private void initListener() {
		findViewById(R.id.tv_title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tv_withdraw).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				withdraw();
			}
		});
		findViewById(R.id.tv_bind_alipay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Binding sends the form's values with no account id. The two bind buttons differ
				// only in the type constant they pass.
				PaymentSecurityPhoneActivity.callActivity(ActivityMyMoney.this, PaymentPasswordType.ADD_PASSWORD, formAccount());
			}
		});
		findViewById(R.id.tv_bind_union).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PaymentSecurityPhoneActivity.callActivity(ActivityMyMoney.this, PaymentPasswordType.CONFIRM_PASSWORD, formAccount());
			}
		});
		findViewById(R.id.tv_update_account).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selected == null) {
					ToastUtils.showToast("请先选择提现账户");
					return;
				}
				AccountInfo account = formAccount();
				// The form's values are sent under the selected account's id, so the existing
				// account is changed. Account type 1 is the one that select labels as Alipay.
				account.setAccount_id(selected.getAccount_id());
				// 支付宝 3，银行卡 4
				int type = selected.getAccount_type() == 1 ? PaymentPasswordType.MODIFY_PASSWORD : PaymentPasswordType.SET_NEW_PASSWORD;
				PaymentSecurityPhoneActivity.callActivity(ActivityMyMoney.this, type, account);
			}
		});
		findViewById(R.id.tv_set_pay_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityMyMoney.this, PaymentSetPasswordActivity.class);
				intent.putExtra(PaymentPasswordType.TYPE, PaymentPasswordType.ADD_PASSWORD);
				startActivityForResult(intent, REQUEST_SET_PASSWORD);
			}
		});
		findViewById(R.id.tv_modify_pay_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityMyMoney.this, PaymentSetPasswordActivity.class);
				intent.putExtra(PaymentPasswordType.TYPE, PaymentPasswordType.MODIFY_PASSWORD);
				startActivityForResult(intent, REQUEST_MODIFY_PASSWORD);
			}
		});
		findViewById(R.id.tv_modify_security_phone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityMyMoney.this, PaymentSecurityPhoneActivity.class);
				intent.putExtra(PaymentPasswordType.TYPE, PaymentPasswordType.MODIFY_SECURITY_PHONE);
				startActivityForResult(intent, REQUEST_MODIFY_PHONE);
			}
		});
	}

	/**
	 * 提现：金额（元）换成分，输入交易密码后提交到所选账户
	 */
	private void withdraw() {
		// The amount is checked before the account, so an empty or bad amount is reported even
		// when no account is bound.
		final String fen = toFen(et_withdraw_money.getText().toString());
		if (fen == null) {
			ToastUtils.showToast("请输入提现金额");
			return;
		}
		if (selected == null) {
			ToastUtils.showToast("请先绑定提现账户");
			return;
		}
		// The account id and amount are fixed now, so changing the selection or the field while
		// the password is typed does not change this withdrawal.
		final String accountId = selected.getAccount_id() + "";
		passwordPopup = new InputPasswordPopupwindow(this, 0, new NumberCodeView.OnInputNumberCodeCallback() {
			@Override
			public void onResult(String password) {
				// The popup closes before the request is sent. On failure, nothing here updates
				// the screen.
				passwordPopup.dismiss();
				new WithDrawalRequest(password, accountId, fen, new BindWithdrawAccountRequest.IWithdrawAccountCallBack() {
					@Override
					public void OnSuccess() {
						// On success the amount field is cleared, and balance and limits are
						// fetched again to show the new totals.
						et_withdraw_money.setText("");
						loadMoney();
						loadWithdrawStatus();
					}

					@Override
					public void OnFailure() {
					}
				});
			}

			@Override
			public void onClose() {
			}

			@Override
			public void onForget() {
			}
		});
	}

	/** 元 → 分（四舍五入）；不是正数时为 null */
	private static String toFen(String yuan) {
		try {
			// Uses exact decimal maths. "12.345" becomes 1234.5, which HALF_UP rounds to 1235,
			// giving "1235". "0.004" rounds to 0 and "-5" is negative, so both give null. Empty or
			// non-numeric text throws NumberFormatException, which also gives null. toPlainString
			// avoids exponent forms such as 1E+3.
			BigDecimal fen = new BigDecimal(yuan.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP);
			return fen.signum() > 0 ? fen.toPlainString() : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** 表单中的账户资料 */
	private AccountInfo formAccount() {
		// Builds a fresh object from the five fields, without an account id; the update button
		// adds the id itself.
		AccountInfo account = new AccountInfo();
		account.setAccount_name(et_account_name.getText().toString());
		account.setAccount_number(et_account_number.getText().toString());
		account.setBank(et_bank.getText().toString());
		account.setOpening_city(et_opening_city.getText().toString());
		account.setOpening_bank(et_opening_bank.getText().toString());
		return account;
	}

	private void loadMoney() {
		Quareto.getApplication().getMyMoney().getMoney(new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String json) {
				try {
					MyMoneyEntity moneyEntity = new Gson().fromJson(json, MyMoneyEntity.class);
					// Only status 1 updates the balance. A parse error is just printed, and the
					// old text stays.
					if (moneyEntity != null && moneyEntity.getStatus() == 1) {
						// Groups thousands and keeps at most two decimals, without trailing zeros:
						// 1234.5 shows as "1,234.5" and 100.00 shows as "100".
						DecimalFormat df = new DecimalFormat("###,###.##");
						tv_my_money.setText("￥" + df.format(Double.parseDouble(StringUtil.getMsyPrice(moneyEntity.getMoney()))));
					} else {
						ToastUtils.showToast("获取金额信息失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				ToastUtils.showToast("网络连接失败");
			}
		});
	}

	private void loadWithdrawStatus() {
		new WithDrawalStatusRequest(new WithDrawalStatusRequest.IWithdrawStatusCallBack() {
			@Override
			public void OnSuccess(WithdrawStatusBean bean) {
				// All four money values pass through getMsyPrice before display. On failure the
				// previous text stays.
				tv_withdraw_status.setText("今日已提现 " + bean.getWithdraw_count() + " 次，共 ￥"
						+ StringUtil.getMsyPrice(bean.getWithdraw_money() + "") + "\n每日最多 " + bean.getWithdraw_max_count()
						+ " 次、￥" + StringUtil.getMsyPrice(bean.getWithdraw_max_money() + "") + "，单笔最多 ￥"
						+ StringUtil.getMsyPrice(bean.getWithdraw_amount_limit() + ""));
			}

			@Override
			public void OnFailure() {
			}
		});
	}

	private void loadAccounts() {
		new GetWithdrawAccountListRequest(new GetWithdrawAccountListRequest.withdrawAccountCallBack() {
			@Override
			public void OnSuccess(ArrayList<AccountInfo> account) {
				// A null list is treated as empty, so the loops below never see null.
				accounts = account == null ? new ArrayList<AccountInfo>() : account;
				AccountInfo keep = null;
				// Keeps the previous choice by id across reloads. With 7 selected, a reply of [5,
				// 7] keeps 7, a reply of [5] falls back to the first account, 5, and an empty
				// reply selects null.
				for (AccountInfo a : accounts) {
					if (selected != null && a.getAccount_id() == selected.getAccount_id()) {
						keep = a;
					}
				}
				select(keep != null || accounts.isEmpty() ? keep : accounts.get(0));
			}

			@Override
			public void OnFailure() {
			}
		});
	}

	/** 选中一个账户：列表中高亮，资料填进表单 */
	private void select(AccountInfo account) {
		selected = account;
		// All rows are rebuilt on each selection, so only the new choice is highlighted. With no
		// accounts, a single placeholder row is shown that cannot be clicked.
		ll_withdraw_accounts.removeAllViews();
		if (accounts.isEmpty()) {
			ll_withdraw_accounts.addView(accountRow(getString(R.string.wallet_no_account), null));
		}
		for (AccountInfo a : accounts) {
			String label = a.getAccount_type() == 1
					? "支付宝  " + a.getAccount_name() + "  " + a.getAccount_number()
					: "银行卡  " + a.getAccount_name() + "  " + a.getBank() + "  " + a.getAccount_number();
			ll_withdraw_accounts.addView(accountRow(label, a));
		}
		// Selecting null leaves the form as it was, so data already typed in for a first binding
		// is kept.
		if (account != null) {
			et_account_name.setText(account.getAccount_name());
			et_account_number.setText(account.getAccount_number());
			et_bank.setText(account.getBank());
			et_opening_city.setText(account.getOpening_city());
			et_opening_bank.setText(account.getOpening_bank());
		}
	}

	private TextView accountRow(String label, final AccountInfo account) {
		TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_withdraw_account, ll_withdraw_accounts, false);
		row.setText(label);
		if (account != null) {
			// The identity comparison works because both the rows and selected come from the same
			// objects in the accounts list.
			row.setBackgroundResource(account == selected ? R.color.wallet_selected : R.color.my_row_bg);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(account);
				}
			});
		}
		return row;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 绑定或修改提现账户成功时以请求号（1-4）作结果
		if (requestCode >= PaymentPasswordType.ADD_PASSWORD && requestCode <= PaymentPasswordType.SET_NEW_PASSWORD
				&& resultCode == requestCode) {
			// Only an account result that echoes its own request code reloads the list; other
			// result codes leave it unchanged.
			loadAccounts();
		}
	}

	@Override
	public String getTitleCenter() {
		return "我的钱包";
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_my_money;
	}
}
