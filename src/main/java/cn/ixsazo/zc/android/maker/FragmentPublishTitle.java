/*
 * Collects the service title and reports it through titleFragmentListener after each edit. A title
 * counts as complete only when it is non-empty and not made up wholly of whitespace. setModify
 * works before or after the view exists: before, initView applies the stored title; after, the
 * title is applied at once. A rules link opens BrowerActivity with a page on the configured site.
 */
package cn.ixsazo.zc.android.maker;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.entity.BrowerEntity;
import cn.ixsazo.zc.t4.android.BrowerActivity;
import cn.ixsazo.zc.unit.SociaxUIUtils;

import com.quareto.sociax.thinksnsbase.fragment.BaseFragment;

import java.util.regex.PatternSyntaxException;

public class FragmentPublishTitle extends BaseFragment {
	private EditText et_service_title;
	private TextView tv_publish_rule;
	private boolean isModify = false;
	private OnServiceFragmentListener fragmentListener;
	private String title = "";

	@Override
	protected int setLayoutId() {
		return R.layout.fragment_publish_title;
	}

	@Override
	protected void init(View rootView) {
		initView(rootView);

		initListener();
	}

	public void initView(View v) {
		et_service_title = (EditText) v.findViewById(R.id.et_service_title);
		tv_publish_rule = (TextView) v.findViewById(R.id.tv_publish_rule);
		// The watcher is not attached yet, so only this explicit report reaches the listener.
		if (isModify) {
			et_service_title.setText(title);
			fragmentListener.titleFragmentListener(true, et_service_title
					.getText().toString());

		}
	}

	public void setModify(String title) {
		isModify = true;
		this.title = title;
		// If the view already exists, the title is applied at once. Since initListener has
		// attached the watcher by then, setText also triggers a watcher report before this
		// explicit one.
		if (isModify && et_service_title != null) {
			et_service_title.setText(title);
			fragmentListener.titleFragmentListener(true, et_service_title
					.getText().toString());

		}
	}

	public void initListener() {
		et_service_title.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Example: "   " matches stringFilter and reports false with the text; "a b"
				// reports true; an empty field reports false with null.
				if (s.length() > 0) {
					boolean isFinish = true;
					if (stringFilter(et_service_title.getText().toString()))
						isFinish = false;
					fragmentListener.titleFragmentListener(isFinish,
							et_service_title.getText().toString());
				} else {
					fragmentListener.titleFragmentListener(false, null);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et_service_title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				SociaxUIUtils.hideSoftKeyboard(getActivity(), et_service_title);
			}
		});
		tv_publish_rule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(FragmentPublishTitle.this.getActivity(),
						BrowerActivity.class);
				Bundle mBundle = new Bundle();
				BrowerEntity browerEntity = new BrowerEntity();
				// The host is the first entry of the site_url string array, with the release-rules
				// page path appended.
				browerEntity.setUrl("http://"
						+ getActivity().getResources().getStringArray(
								R.array.site_url)[0] + "/index.php?app=mobile&mod=Index&act=release_rules");

				// The entity is passed as a serializable extra under the key "data".
				mBundle.putSerializable("data", browerEntity);
				it.putExtras(mBundle);
				startActivity(it);
			}
		});
	}

	public void setFragmentListener(OnServiceFragmentListener listener) {
		this.fragmentListener = listener;
	}

	/**
	 * 判断空格
	 */
	public static boolean stringFilter(String str)
			throws PatternSyntaxException {
		// The whole string must be one or more whitespace characters; a string with no characters
		// does not match, because + needs at least one.
		String regEx = "^\\s+$";
		return str.matches(regEx);
	}
}
