/*
 * Shows an authentication form with five text fields: company, name, ID number, info and reason.
 * It reports after every edit whether the required fields are filled. isOrg decides whether the
 * company row is shown and which hints and labels appear. Each watched field calls checkedStr,
 * which reads all five fields and passes them to the OnMarkerFragmentListener with a completeness
 * flag. setFragmentListener, setModify and setViewEnable must all be called before the view is
 * created, because onCreateView reads isModify and isEnable, and the first report comes from
 * initViewData.
 */
package cn.ixsazo.zc.android.maker.create;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.util.StringUtil;

import com.yixia.camera.util.Log;

/**
 * 类名:FragmentMarkerInfo 功能:标志认证FragmentMarkerInfo
 */
public class FragmentMarkerInfo extends Fragment {
	// 是否是组织
	private boolean isOrg = false;
	/**
	 * These widgets are bound in initView, so they stay null until onCreateView has run, and every
	 * method that touches them depends on that.
	 */
	private EditText et_marker_company = null;
	private EditText et_marker_name = null;
	private EditText et_marker_id = null;
	private EditText et_marker_info = null;
	private EditText et_marker_reason = null;
	private TextView tv_marker_company = null;
	private TextView tv_marker_name = null;
	private TextView tv_marker_id = null;
	private TextView tv_marker_info = null;
	private TextView tv_marker_reason = null;

	/**
	 * Receives every result from checkedStr. If it is still null when checkedStr runs, the call
	 * throws inside checkedStr's try block, which only logs it.
	 */
	private OnMarkerFragmentListener fragmentListener = null;
	// 是否是修改数据
	private boolean isModify = false;
	/**
	 * These fields first hold the values passed to setModify for prefilling. checkedStr then
	 * overwrites them with the current field text on every edit.
	 */
	private String name;
	private String id;
	private String info;
	private String reason;
	private String company;

	// 是否可以编辑
	private boolean isEnable = true;

	/**
	 * With no argument, isOrg stays false, so the personal form is shown unless setModify later
	 * sets it.
	 */
	public FragmentMarkerInfo() {}

	/**
	 * setModify also assigns isOrg, so a later setModify call wins over this constructor value.
	 */
	public FragmentMarkerInfo(boolean isOrg) {
		super();
		this.isOrg = isOrg;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_marker_info, null);
		// Order matters: widgets must be bound before the status and data steps use them. Watchers
		// are attached last, so the prefilled setText calls in initViewData do not fire
		// checkedStr.
		initView(view);
		initViewStatus();
		initViewData();
		initListener();
		return view;
	}

	public void initView(View v) {
		// 对接公司信息
		et_marker_company = (EditText) v
				.findViewById(R.id.et_marker_company);
		// 认证人姓名
		et_marker_name = (EditText) v.findViewById(R.id.et_marker_name);
		// 身份证号
		et_marker_id = (EditText) v.findViewById(R.id.et_marker_id);
		// 认证信息
		et_marker_info = (EditText) v.findViewById(R.id.et_marker_info);
		// 简介
		et_marker_reason = (EditText) v
				.findViewById(R.id.et_marker_reason);
		// 对接公司信息
		tv_marker_company = (TextView) v
				.findViewById(R.id.tv_marker_company);
		// 认证人姓名
		tv_marker_name = (TextView) v.findViewById(R.id.tv_marker_name);
		// 身份证号
		tv_marker_id = (TextView) v.findViewById(R.id.tv_marker_id);
		// 认证信息
		tv_marker_info = (TextView) v.findViewById(R.id.tv_marker_info);
		// 简介
		tv_marker_reason = (TextView) v
				.findViewById(R.id.tv_marker_reason);
	}

	public void initViewStatus() {
		// An organization sees the company row and labels for a contact person and licence name. A
		// person sees the company row hidden and labels for name and position.
		if (isOrg) {
			et_marker_company.setVisibility(View.VISIBLE);
			tv_marker_company.setVisibility(View.VISIBLE);
			et_marker_name.setHint("请输入对接人姓名");
			et_marker_id.setHint("请输入身份证号码");
			et_marker_info.setHint("请填写企业执照全称");
			et_marker_reason.setHint("为了您的认证申请更快的通过审核，请您认真填写简介");
			tv_marker_name.setText("对接人姓名*");
			tv_marker_id.setText("身份证号码*");
			tv_marker_info.setText("认证信息*");
			tv_marker_reason.setText("简介*");
		} else {
			et_marker_company.setVisibility(View.GONE);
			tv_marker_company.setVisibility(View.GONE);
			et_marker_name.setHint("请输入姓名");
			et_marker_id.setHint("请输入身份证号码");
			et_marker_info.setHint("请填写职位或称号");
			et_marker_reason.setHint("为了您的认证申请更快的通过审核，请您认真填写个人介绍");
			tv_marker_name.setText("姓名*");
			tv_marker_id.setText("身份证号码*");
			tv_marker_info.setText("职位*");
			tv_marker_reason.setText("个人介绍*");
		}
		// Each label gets this call with "*", including the company label, which is hidden in the
		// person case.
		StringUtil.setTextColorRed(tv_marker_company, "*");
		StringUtil.setTextColorRed(tv_marker_name, "*");
		StringUtil.setTextColorRed(tv_marker_id, "*");
		StringUtil.setTextColorRed(tv_marker_info, "*");
		StringUtil.setTextColorRed(tv_marker_reason, "*");
	}

	/**
	 * 初始化View视图
	 */
	public void initViewData() {
		// Runs only after setModify. checkedStr is called once here because the watchers do not
		// exist yet, so the prefilled values would otherwise never reach the listener. The enabled
		// state is applied only in this branch, so a new form stays editable whatever
		// setViewEnable set.
		if (isModify) {
			if (company != null) {
				et_marker_company.setText(company);
			}
			et_marker_name.setText(name);
			et_marker_id.setText(id);
			et_marker_info.setText(info);
			et_marker_reason.setText(reason);
			checkedStr();
			et_marker_company.setEnabled(isEnable);
			et_marker_name.setEnabled(isEnable);
			et_marker_id.setEnabled(isEnable);
			et_marker_info.setEnabled(isEnable);
			et_marker_reason.setEnabled(isEnable);
		}
	}

	/**
	 * @param isEnable
	 *            the isEnable to set
	 */
	public void setViewEnable(boolean isEnable) {
		// Has effect only if it is called before onCreateView and the fragment is in modify mode.
		this.isEnable = isEnable;
	}

	public void initListener() {
		// All five fields get the same watcher, so any keystroke sends the listener a full
		// snapshot of the form, not just the changed field.
		et_marker_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				checkedStr();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		et_marker_id.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				checkedStr();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		et_marker_info.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				checkedStr();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
        et_marker_reason.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2,
                                      int arg3) {
                checkedStr();
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
		et_marker_company.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				checkedStr();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
	}

	/**
	 * @param fragmentListener
	 *            the fragmentListener to set
	 */
	public void setFragmentListener(OnMarkerFragmentListener fragmentListener) {
		this.fragmentListener = fragmentListener;
	}

	/**
	 * 设置待修改的认证数据
	 */
	public void setModify(boolean isOrg, String name, String id, String info, String reason, String company) {
		// Must be called before onCreateView for the values to be prefilled. It also switches the
		// form between organization and person.
		this.isModify = true;
		this.isOrg = isOrg;
		this.name = name;
		this.id = id;
		this.info = info;
		this.reason = reason;
		this.company = company;
	}

	/**
	 * 读取输入内容，检查必填项是否填写并通知监听
	 */
	public void checkedStr() {
		try {
            // The live text replaces whatever setModify stored, so the fields and checkNo later
            // see the current input.
            name = et_marker_name.getText().toString();
            id = et_marker_id.getText().toString();
            info = et_marker_info.getText().toString();
            reason = et_marker_reason.getText().toString();
            company = et_marker_company.getText().toString();

            // The flag is true only when name, id, info and reason are all non-empty, plus company
            // when isOrg. For example, an organization with an empty company reports false, while
            // a person with an empty company reports true. The listener is called on every path,
            // with the current values either way.
            if (StringUtil.isNotEmpty(name)) {
                if (StringUtil.isNotEmpty(id)) {
                    if (StringUtil.isNotEmpty(info)) {
                        if (StringUtil.isNotEmpty(reason)) {
                            if(isOrg){
                                if (StringUtil.isNotEmpty(company)) {
                                    fragmentListener.infoFragmentListener(true, name, id, info,
                                            reason, company);
                                } else{
                                    fragmentListener.infoFragmentListener(false, name, id, info,
                                            reason, company);
                                }
                            }else{
                                fragmentListener.infoFragmentListener(true, name, id, info,
                                        reason, company);
                            }
                        } else{
                            fragmentListener.infoFragmentListener(false, name, id, info,
                                    reason, company);
                        }
                    } else{
                        fragmentListener.infoFragmentListener(false, name, id, info,
                                reason, company);
                    }
                } else{
                    fragmentListener.infoFragmentListener(false, name, id, info,
                            reason, company);
                }
            } else{
                fragmentListener.infoFragmentListener(false, name, id, info,
                        reason, company);
            }
        }catch (Exception e){
            // Any failure, including a missing listener, is logged and dropped, and the listener
            // gets no report for that edit.
            Log.i("FragmentMarkerInfo",
                    "error "+ e );
        }
	}

	/**
	 * 验证身份证是否合法
	 * @return
	 */
	public boolean checkNo() {

		// Validates the id field as last stored by checkedStr or setModify, not the text currently
		// in the widget.
		if (StringUtil.isId(id)) {
			return true;
		} else {
			return false;
		}
	}
}
