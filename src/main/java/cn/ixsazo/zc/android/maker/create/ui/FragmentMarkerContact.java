/*
 * Collects contact details (phone, email, detailed address, weixin and a chosen city area) and
 * reports them to a host through OnMarkerFragmentListener. A host may call setModify and
 * setViewEnable before the view is built, to prefill and lock the fields. init then labels the
 * form by isOrg, fills the fields and attaches the watchers. Each edit, and each city picked
 * through the location activity, runs checkedContent, which reads every field back into the shared
 * strings, decides completeness and pushes the whole set to the listener.
 */
package cn.ixsazo.zc.android.maker.create.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.maker.ActivityServiceEditLocationInfo;
import cn.ixsazo.zc.android.maker.create.api.OnMarkerFragmentListener;
import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.util.StringUtil;

import com.quareto.sociax.thinksnsbase.fragment.BaseFragment;

public class FragmentMarkerContact extends BaseFragment {
	private EditText et_marker_phone, et_marker_email, et_marker_address,et_marker_weixin;
	private TextView tv_marker_phone, tv_marker_email, tv_marker_city, tv_marker_address,tv_marker_weixin,textview_marker_city;
	/**
	 * Region ids from the last city pick; area_id takes the last non-empty one.
	 */
	private String[] abbrIds;
	private double latitude = 0, longitude = 0;
	/**
	 * Shared state: setModify seeds these, checkedContent overwrites phone, email, address and
	 * weixin from the views, and onActivityResult sets area_id and cityName.
	 */
	private String address = "", city = "", phone = "", email = "",area_id = "", cityName = "", weixin = "";
	/**
	 * isFinish records whether all required fields are filled. isModify switches init to prefill
	 * mode and stops the arguments from overriding isOrg. isEnable is read only while the view is
	 * being built.
	 */
	private boolean isFinish = false,isOrg = false,isModify=false,isEnable = true;
	private OnMarkerFragmentListener fragmentListener;

	/**
	 * 创建联系方式页面
	 * @param isOrg 是否为机构
	 */
	public static FragmentMarkerContact newInstance(boolean isOrg){
		FragmentMarkerContact fragment = new FragmentMarkerContact();
		Bundle args = new Bundle();
		args.putBoolean("isOrg", isOrg);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Order matters. Fields are filled before the text watchers are attached, so the setText calls
	 * in initViewData do not fire checkedContent. isOrg comes from newInstance's arguments unless
	 * setModify has set it.
	 */
	@Override
	protected void init(View view) {
		if (!isModify && getArguments() != null) isOrg = getArguments().getBoolean("isOrg");
		initView(view);
		initViewStatus();
		initViewData();
		initListener();
	}

	@Override
	protected int setLayoutId() {
		return R.layout.fragment_marker_contact;
	}

	public void initView(View v) {
		et_marker_phone = (EditText) v.findViewById(R.id.et_marker_phone);
		et_marker_email = (EditText) v.findViewById(R.id.et_marker_email);
		et_marker_address = (EditText) v.findViewById(R.id.et_marker_address);
		et_marker_weixin = (EditText) v.findViewById(R.id.et_marker_weixin);

		tv_marker_city = (TextView) v.findViewById(R.id.tv_marker_city);
		tv_marker_phone = (TextView) v.findViewById(R.id.tv_marker_phone);
		tv_marker_email = (TextView) v.findViewById(R.id.tv_marker_email);
		tv_marker_address = (TextView) v.findViewById(R.id.tv_marker_address);
		tv_marker_weixin = (TextView) v.findViewById(R.id.tv_marker_weixin);
		textview_marker_city = (TextView) v.findViewById(R.id.textview_marker_city);
	}

	/**
	 * Both branches write the same city prompt, its hint colour and the same weixin hint; only the
	 * other hints and the labels differ by isOrg.
	 */
	public void initViewStatus() {
		if(isOrg){
			et_marker_phone.setHint("请输入对接人联系方式");
			et_marker_email.setHint("请填写联系人常用邮箱");
			et_marker_address.setHint("请填写机构所在详细地址");
			et_marker_weixin.setHint("微信可帮助您更快速的通过认证");
			tv_marker_city.setText("请选择线下认证的城市");
			tv_marker_city.setTextColor(getResources().getColor(R.color.edit_hint));

			tv_marker_phone.setText("对接人联系电话");
			tv_marker_weixin.setText("对接人微信");
			tv_marker_email.setText("联系人邮箱");
			tv_marker_address.setText("机构详细地址");

			textview_marker_city.setText("请选择服务城市");
		} else {
			et_marker_phone.setHint("请输入联系人的电话");
			et_marker_email.setHint("填写您的常用邮箱，有事儿常联系");
			et_marker_address.setHint("告诉小马您的地址，方便小马日后给您寄送活动奖品");
			tv_marker_city.setText("请选择线下认证的城市");
			tv_marker_city.setTextColor(getResources().getColor(R.color.edit_hint));

			et_marker_weixin.setHint("微信可帮助您更快速的通过认证");

			tv_marker_phone.setText("联系人电话");
			tv_marker_weixin.setText("微信");
			tv_marker_email.setText("联系邮箱");
			tv_marker_address.setText("详细地址");

			textview_marker_city.setText("请选择服务城市");
		}
	}

	/**
	 * In modify mode the fields get the setModify values, and an empty phone falls back to
	 * Quareto.getMy().getUserPhone(). checkedContent is then called once by hand, because the
	 * watchers are not attached yet, so the host learns the prefilled state. Otherwise only the
	 * phone is prefilled and nothing is reported until the user edits.
	 */
	public void initViewData() {
		if(isModify){
			et_marker_phone.setEnabled(isEnable);
			et_marker_email.setEnabled(isEnable);
			et_marker_address.setEnabled(isEnable);
			tv_marker_city.setEnabled(isEnable);
			et_marker_weixin.setEnabled(isEnable);

			et_marker_weixin.setText(weixin);
			if(!StringUtil.isNotEmpty(phone)){
				phone = Quareto.getMy().getUserPhone();
			}
			et_marker_phone.setText(phone);
			et_marker_email.setText(email);
			et_marker_address.setText(address);
			// A chosen city is shown in title_background colour; the prompt text uses edit_hint so
			// it reads like a hint.
			if(StringUtil.isNotEmpty(cityName)){
				tv_marker_city.setText(cityName);
				tv_marker_city.setTextColor(getResources().getColor(R.color.title_background));
			} else {
				tv_marker_city.setText("请选择线下认证的城市");
				tv_marker_city.setTextColor(getResources().getColor(R.color.edit_hint));
			}
			checkedContent();
		}else{
			et_marker_phone.setText(Quareto.getMy().getUserPhone());
		}
	}

	/**
	 * Only initViewData reads this, and only in modify mode, so it must be called before the view
	 * is built to take effect.
	 */
	public void setViewEnable(boolean isEnable){
		this.isEnable = isEnable;
	}

	public void initListener() {
		tv_marker_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 123 must match the case handled in onActivityResult.
				Intent intent = new Intent(getActivity(), ActivityServiceEditLocationInfo.class);
				startActivityForResult(intent, 123);
			}
		});

		// Each watcher re-runs checkedContent on every text change, so the host always holds the
		// latest values and completeness.
		et_marker_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				checkedContent();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		et_marker_email.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				checkedContent();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		et_marker_address.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				checkedContent();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		et_marker_weixin.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				checkedContent();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	public void setFragmentListener(OnMarkerFragmentListener fragmentListener) { // 绑定activity监听fragment
		this.fragmentListener = fragmentListener;
	}

	/**
	 * Must run before init. It sets isModify, which makes init keep this isOrg instead of the
	 * argument and prefill the views. Called later, these values last only until the next
	 * checkedContent reads the views back.
	 */
	public void setModify(boolean isOrg,String phone, String email, String address, String cityCode, String cityName,String weixin){
		isModify = true;
		this.isOrg = isOrg;
		this.phone = phone;
		this.email = email;
		this.address = address;
		this.area_id = cityCode;
		this.cityName = cityName;
		this.weixin = weixin;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 123:
				String[] abbrNames = data.getStringArrayExtra("extra_abbr_names");
				abbrIds = data.getStringArrayExtra("extra_abbr_ids");
				// Non-empty names are joined, each followed by a space, e.g. {"A","","B"} gives "A
				// B ", which becomes both the label and cityName.
				StringBuilder sb = new StringBuilder();
				for (String name : abbrNames) {
					if (!TextUtils.isEmpty(name)) {
						sb.append(name).append(" ");
					}
				}
				// 取最后一个非空的区域id
				for (int i = 0; i < abbrIds.length; i++) {
					// E.g. ids {"1","12",""} leave area_id as "12"; if every id is empty or null,
					// the previous area_id stays.
					Log.e("Area", i + "," + abbrIds[i]);
					if (abbrIds[i] != null && !abbrIds[i].equals(""))
						area_id = abbrIds[i];
				}
				// Coordinates default to 0 when the result lacks them.
				latitude = data.getDoubleExtra("extra_latitude", 0);
				longitude = data.getDoubleExtra("extra_longitude", 0);
				cityName = sb.toString();
				tv_marker_city.setText(sb.toString());
				tv_marker_city.setTextColor(getResources().getColor(R.color.title_background));
				checkedContent();
				break;
			}
		}
	}

	/**
	 * Required fields are phone, trimmed address, area_id and trimmed weixin; email is optional.
	 * So phone "138", address "x", area_id "12" and weixin " " give isFinish false. Any exception,
	 * including a missing listener, is caught and logged, so that report is skipped.
	 */
	public void checkedContent() {
		try {
			phone = et_marker_phone.getText().toString();
			email = et_marker_email.getText().toString();
			address = et_marker_address.getText().toString().trim();
			weixin = et_marker_weixin.getText().toString();
			if (StringUtil.isNotEmpty(phone) && StringUtil.isNotEmpty(address) && StringUtil.isNotEmpty(area_id) && StringUtil.isNotEmpty(weixin.trim())) {
				isFinish = true;
			} else {
				isFinish = false;
			}
			fragmentListener.contactFragmentListener(isFinish, phone, email, address, area_id, cityName, weixin);
		} catch (Exception e) {
			Log.i("FragmentMarkerContact","error  "+e);
		}
	}
	/** 供Activity调用的输入验证 */
	public boolean checkPhone(){
		// Checks the phone captured by the latest checkedContent or setModify, not the live field;
		// checkEmail works the same way for email.
		return StringUtil.isMobileNO(phone);
	}
	public boolean checkEmail(){
		return StringUtil.isEmail(email);
	}
}
