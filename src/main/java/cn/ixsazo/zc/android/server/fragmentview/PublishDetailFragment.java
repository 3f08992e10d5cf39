/*
 * Collects three free-text fields and reports them to an OnServiceFragmentListener set by the
 * caller, with a flag telling whether all three are non-empty. init binds the fields, fills them
 * if setModify ran earlier, then attaches one watcher that reports on every edit. setModify either
 * fills the fields now or, before the view exists, stores the values and reports them directly, so
 * the caller still learns the state.
 */
package cn.ixsazo.zc.android.server.fragmentview;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.maker.OnServiceFragmentListener;
import cn.ixsazo.zc.util.StringUtil;

import com.quareto.sociax.thinksnsbase.fragment.BaseFragment;

/**
 * 发布服务：服务详情、温馨提示、退订条款。三项都填了才算完成，每次改动都报告给发布界面。
 */
public class PublishDetailFragment extends BaseFragment {
    private EditText et_service_detail, et_warm_prompt, et_unsubscribe_terms;
    /**
     * Must be set through setFragmentListener before any text change or setModify call, since
     * report and setModify call it without a null check.
     */
    private OnServiceFragmentListener fragmentListener;
    /**
     * Set by setModify so that init, when it runs later, fills in the stored values.
     */
    private boolean isModify = false;
    private String detail = "", warmPrompt = "", unsubscribeTerms = "";

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_publish_service_detail;
    }

    @Override
    protected void init(View rootView) {
        et_service_detail = (EditText) rootView.findViewById(R.id.et_service_detail);
        et_warm_prompt = (EditText) rootView.findViewById(R.id.et_warm_prompt);
        et_unsubscribe_terms = (EditText) rootView.findViewById(R.id.et_unsubscribe_terms);
        if (isModify) {
            // Runs before the watcher is attached, so these setText calls do not report;
            // showModify reports once at its end.
            showModify();
        }
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                report();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        et_service_detail.addTextChangedListener(watcher);
        et_warm_prompt.addTextChangedListener(watcher);
        et_unsubscribe_terms.addTextChangedListener(watcher);
    }

    /**
     * 填入已有的详情、温馨提示、退订条款并报告（如图片页的 setModify）；界面已建好时立即显示
     */
    public void setModify(String detail, String warmPrompt, String unsubscribeTerms) {
        isModify = true;
        this.detail = detail;
        this.warmPrompt = warmPrompt;
        this.unsubscribeTerms = unsubscribeTerms;
        if (et_service_detail != null) {
            showModify();
        } else {
            // Before init the fields are null, so the stored strings themselves are checked and
            // sent.
            fragmentListener.detailFragmentListener(StringUtil.isNotEmpty(detail) && StringUtil.isNotEmpty(warmPrompt)
                    && StringUtil.isNotEmpty(unsubscribeTerms), detail, warmPrompt, unsubscribeTerms);
        }
    }

    private void showModify() {
        // When reached from setModify after init, the watcher is already attached, so each setText
        // also reports; the last of those reports carries all three values.
        et_service_detail.setText(detail);
        et_warm_prompt.setText(warmPrompt);
        et_unsubscribe_terms.setText(unsubscribeTerms);
        report();
    }

    private void report() {
        // Reads the current field text, untrimmed, rather than the stored strings, so later edits
        // are what gets reported.
        String detailText = et_service_detail.getText().toString();
        String warmText = et_warm_prompt.getText().toString();
        String termsText = et_unsubscribe_terms.getText().toString();
        boolean isFinished = StringUtil.isNotEmpty(detailText) && StringUtil.isNotEmpty(warmText) && StringUtil.isNotEmpty(termsText);
        fragmentListener.detailFragmentListener(isFinished, detailText, warmText, termsText);
    }

    public void setFragmentListener(OnServiceFragmentListener listener) {
        this.fragmentListener = listener;
    }
}
