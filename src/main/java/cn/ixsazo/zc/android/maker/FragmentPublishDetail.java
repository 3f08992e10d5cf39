/*
 * Collects the free-text service detail and reports it through detailFragmentListener, marked
 * complete whenever the text is non-empty. setModify and setFragmentListener must both run before
 * the view is initialized, because the prefill is applied and reported only in initView. The
 * reason and condition arguments of setModify are not stored, and every report passes them as
 * empty strings.
 */
package cn.ixsazo.zc.android.maker;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.unit.SociaxUIUtils;

import com.quareto.sociax.thinksnsbase.fragment.BaseFragment;

@Deprecated
public class FragmentPublishDetail extends BaseFragment {
	private EditText et_service_detail;
	private boolean isModify = false;
	private OnServiceFragmentListener fragmentListener;
	private String detail = "";
	
	@Override
	protected int setLayoutId() {
		return R.layout.fragment_publish_detail;
	}

	@Override
	protected void init(View rootView) {
		initView(rootView);
		
		initListener();
	}

	public void initView(View v) {
		et_service_detail = (EditText) v.findViewById(R.id.et_service_detail);
		// The text watcher is attached later in initListener, so this setText fires no watcher
		// report; the explicit call is the only one.
		if (isModify) {
			et_service_detail.setText(detail);
			fragmentListener.detailFragmentListener(true, et_service_detail.getText().toString(), "", "");
		}
	}

	public void setModify(String detail,String retuen_reason,String return_condition) {
		isModify = true;
		this.detail = detail;
	}

	public void initListener() {
		et_service_detail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each edit reports again; clearing the field reports false with an empty detail.
				if(s.length()>0){
					fragmentListener.detailFragmentListener(true, et_service_detail.getText().toString(), "", "");
				}else{
					fragmentListener.detailFragmentListener(false, "", "", "");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et_service_detail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The keyboard is hidden on any focus change, both gain and loss.
				SociaxUIUtils.hideSoftKeyboard(getActivity(), et_service_detail);
			}
		});
	}

	public void setFragmentListener(OnServiceFragmentListener listener) {
		this.fragmentListener = listener;
	}
}
