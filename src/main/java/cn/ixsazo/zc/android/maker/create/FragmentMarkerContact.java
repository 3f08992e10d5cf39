/*
 * A form fragment that collects a contact phone, email and address, plus a city picked in another
 * activity, and reports them to a listener. Any edit, and any city returned by the picker, runs
 * checkedContent, which re-reads the fields and sends the listener the values and whether the
 * required ones are filled. Call setModify and setViewEnable before the view is created:
 * onCreateView reads them to prefill and enable the fields. A listener must be set before input
 * arrives, or the report is skipped and only logged.
 */
package cn.ixsazo.zc.android.maker.create;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.maker.ActivityServiceEditLocationInfo;
import cn.ixsazo.zc.util.StringUtil;

public class FragmentMarkerContact extends Fragment {
	// view
	private EditText et_marker_phone, et_marker_email, et_marker_address;
	private TextView tv_marker_city, tv_marker_phone, tv_marker_email,
			tv_marker_address, textview_marker_city;
	// about Fragment listener
	private OnMarkerFragmentListener fragmentListener;
	/**
	 * Ids returned by the city picker; the last non-empty one becomes area_id.
	 */
	private String[] abbrIds;
	// about map
	private double latitude = 0d;
	private double longitude = 0d;
	// DATA
	private String address = "", city = "", phone = "", email = "", area_id = "";
	private String cityName = "";
	/**
	 * True only when phone, address and area_id are all non-empty; email is optional.
	 */
	private boolean isFinish = false;
	private boolean isOrg = false;
	// when modify
	private boolean isModify = false;
	/**
	 * Read only by initViewData, and only when isModify is set.
	 */
	private boolean isEnable = true;

	public FragmentMarkerContact() {}

	public FragmentMarkerContact(boolean isOrg) {
		this.isOrg = isOrg;
	}

	/**
	 * initView must run first because the later steps use the views it finds. Listeners are
	 * attached last, so the prefill in initViewData does not fire the text watchers.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated with no parent, so layout params from the layout's root are not
		// applied.
		View view = inflater.inflate(R.layout.fragment_marker_contact, null);
		initView(view);
		initViewStatus();
		initViewData();
		initListener();
		return view;
	}

	public void initView(View v) {
		et_marker_phone = (EditText) v.findViewById(R.id.et_marker_phone);
		et_marker_email = (EditText) v.findViewById(R.id.et_marker_email);
		et_marker_address = (EditText) v.findViewById(R.id.et_marker_address);
		tv_marker_city = (TextView) v.findViewById(R.id.tv_marker_city);
		tv_marker_phone = (TextView) v.findViewById(R.id.tv_marker_phone);
		tv_marker_email = (TextView) v.findViewById(R.id.tv_marker_email);
		tv_marker_address = (TextView) v.findViewById(R.id.tv_marker_address);
		textview_marker_city = (TextView) v
				.findViewById(R.id.textview_marker_city);
	}

	public void initViewStatus() {
		// The two branches differ only in the phone hint and label; the email, address and city
		// texts are the same in both.
		if (isOrg) {
			et_marker_phone.setHint("请输入对接人联系方式");
			et_marker_email.setHint("请输入联系邮箱");
			et_marker_address.setHint("请输入联系地址");
			tv_marker_city.setHint("请选择线下认证的城市");
			tv_marker_phone.setText("对接人联系方式*");
			tv_marker_email.setText("联系邮箱");
			tv_marker_address.setText("联系地址*");
			textview_marker_city.setText("线下认证的城市*");
		} else {
			et_marker_phone.setHint("请输入联系人的电话");
			et_marker_email.setHint("请输入联系邮箱");
			et_marker_address.setHint("请输入联系地址");
			tv_marker_city.setHint("请选择线下认证的城市");
			tv_marker_phone.setText("联系人的电话*");
			tv_marker_email.setText("联系邮箱");
			tv_marker_address.setText("联系地址*");
			textview_marker_city.setText("线下认证的城市*");
		}
		StringUtil.setTextColorRed(tv_marker_phone, "*");
		StringUtil.setTextColorRed(tv_marker_address, "*");
		StringUtil.setTextColorRed(textview_marker_city, "*");
	}

	public void initViewData() {
		if (isModify) {
			et_marker_phone.setEnabled(isEnable);
			et_marker_email.setEnabled(isEnable);
			et_marker_address.setEnabled(isEnable);
			tv_marker_city.setEnabled(isEnable);
			et_marker_phone.setText(phone);
			et_marker_email.setText(email);
			et_marker_address.setText(address);
			tv_marker_city.setText(cityName);
			// The text watchers are not attached yet, so this call reports the prefilled state to
			// the listener.
			checkedContent();
		}
	}

	/**
	 * Only stores the flag, so it has an effect only when called before onCreateView.
	 */
	public void setViewEnable(boolean isEnable) {
		this.isEnable = isEnable;

	}

	public void initListener() {
		tv_marker_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent2 = new Intent(getActivity(),
						ActivityServiceEditLocationInfo.class);
				// Request code 123 is the one onActivityResult matches.
				startActivityForResult(intent2, 123);
			}
		});
		// Each watcher re-runs checkedContent on every change, so the listener sees each
		// keystroke.
		et_marker_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				checkedContent();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		et_marker_email.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				checkedContent();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		et_marker_address.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				checkedContent();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
	}

	public void setFragmentListener(OnMarkerFragmentListener fragmentListener) {
		this.fragmentListener = fragmentListener;
	}

	/**
	 * Also overwrites isOrg. All values are read during onCreateView, so calling this later does
	 * not update the shown fields.
	 */
	public void setModify(boolean isOrg, String phone, String email,
			String address, String areaId, String cityName) {
		this.isModify = true;
		this.isOrg = isOrg;
		this.phone = phone;
		this.email = email;
		this.address = address;
		this.area_id = areaId;
		this.cityName = cityName;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored. An OK result must carry both string-array extras, because
		// both arrays are iterated.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 123:
				String abbrNames[] = data
						.getStringArrayExtra("extra_abbr_names");
				abbrIds = data.getStringArrayExtra("extra_abbr_ids");
				StringBuilder citysBuild = new StringBuilder();
				// Non-empty names are joined with a trailing space each, e.g. ["A","","B"] gives
				// "A B ".
				for (String name : abbrNames) {
					if (!TextUtils.isEmpty(name)) {
						citysBuild.append(name).append(" ");
					}
				}
				// the last non-empty id is the most specific area
				for (int i = 0; i < abbrIds.length; i++) {
					Log.e("Area", i + "," + abbrIds[i]);
					// For ids ["11","1101",""], area_id ends as "1101". If every id is empty, the
					// previous area_id is kept.
					if (abbrIds[i] != null && !abbrIds[i].equals("")) {
						area_id = abbrIds[i];
					}
				}
				latitude = data.getDoubleExtra("extra_latitude", 0.0d);
				longitude = data.getDoubleExtra("extra_longitude", 0.0d);
				// Keeps the trailing space from the joined names.
				cityName = citysBuild.toString();
				tv_marker_city.setText(citysBuild.toString());
				checkedContent();
				break;
			}
		}
	}

	/**
	 * The stored phone, email and address are replaced by the field contents, so the listener and
	 * the checks always see the current text. Example: phone "138", address "X" and area_id set
	 * give isFinish true even with an empty email.
	 */
	public void checkedContent() {
		try {
			phone = et_marker_phone.getText().toString();
			email = et_marker_email.getText().toString();
			address = et_marker_address.getText().toString();
			if (StringUtil.isNotEmpty(phone) && StringUtil.isNotEmpty(address)
					&& StringUtil.isNotEmpty(area_id)) {
				isFinish = true;
			} else {
				isFinish = false;
			}
			this.fragmentListener.contactFragmentListener(isFinish, phone,
					email, address, area_id, cityName);
		} catch (Exception e) {
			Log.i("FragmentMarkerContact", "error  " + e);
		}
	}

	/**
	 * Validates the stored phone, which is only as current as the last checkedContent call.
	 */
	public boolean checkPhone() {
		return StringUtil.isMobileNO(this.phone);
	}

	public boolean checkEmail() {
		return StringUtil.isEmail(this.email);
	}
}
