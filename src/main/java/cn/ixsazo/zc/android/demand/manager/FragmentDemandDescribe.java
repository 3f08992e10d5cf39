/*
 * Inflates one text field and forwards every change to the listener given by
 * setOnDemandFragmentListener. Each keystroke sends both the completeness flag and the raw text,
 * so the host always holds the latest description.
 */
package cn.ixsazo.zc.android.demand.manager;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.util.StringUtil;

/**
 * 需求描述：输入的文字非空即算填写完整，每次修改都报告给监听者
 */
public class FragmentDemandDescribe extends Fragment {
    private EditText et_demand_describe;
    /**
     * The host must set it before the user types, since onTextChanged calls it directly.
     */
    private OnDemandFragmentListener onDemandFragmentListener;

    public void setOnDemandFragmentListener(OnDemandFragmentListener onDemandFragmentListener) {
        this.onDemandFragmentListener = onDemandFragmentListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_demand_describe, null);
        et_demand_describe = (EditText) view.findViewById(R.id.et_demand_describe);
        et_demand_describe.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text, e.g. "   ", trims to empty and reports false, while the
                // untrimmed text is still passed on.
                String describe = s.toString();
                onDemandFragmentListener.demandDescribeCallback(StringUtil.isNotEmpty(describe.trim()), describe);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }
}
