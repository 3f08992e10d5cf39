/*
 * Search box made of an input field and a right-hand button. Every text change re-queries this
 * uid's saved history for entries starting with the input, on a new thread, and passes the result
 * to the callback. An IME search saves the trimmed, non-empty term on another thread and opens the
 * results page at once.
 */
package cn.ixsazo.zc.android.customview;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.search.domain.SearchRecordBean;
import cn.ixsazo.zc.android.search.ui.SearchResultActivity;
import cn.ixsazo.zc.db.SearchRecordSqlHelper;
import cn.ixsazo.zc.unit.Anim;

import java.util.List;

/**
 * 搜索框：输入框加右边的按钮。输入时在工作线程里查这个用户以输入开头的搜索历史，交给 SearchKeyCallBack；
 * 按键盘的搜索时，非空的词记入历史并打开搜索结果页
 */
public class SearchView extends LinearLayout {
    private EditText et_search;
    private TextView tv_search_right;
    /**
     * Stays null until setAutoCompleteCallBack is called. Until then notifyDataChange does
     * nothing.
     */
    private SearchKeyCallBack<SearchRecordBean> callBack;
    /**
     * The history owner. Both the lookup and the saved record are keyed by this uid.
     */
    private int uid;

    public interface SearchKeyCallBack<T> {
        void onCallBack(List<T> data);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_search, this, true);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_search_right = (TextView) findViewById(R.id.tv_search_right);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the one made by setTextContent.
                notifyDataChange();
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled and consumed. Other actions return false
                // and fall through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(et_search.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    public void setAutoCompleteCallBack(SearchKeyCallBack<SearchRecordBean> callBack, int uid) {
        this.callBack = callBack;
        this.uid = uid;
    }

    public void setRightButtonAction(OnClickListener listener) {
        tv_search_right.setOnClickListener(listener);
    }

    public void setTextContent(String text) {
        et_search.setText(text);
        et_search.setSelection(et_search.getText().length());
    }

    /**
     * 按当前输入重新查历史；输入为空时回调 null（显示热词页）
     */
    public void notifyDataChange() {
        if (callBack == null) {
            return;
        }
        final String key = et_search.getText().toString().trim();
        // Blank or whitespace-only input reports null synchronously instead of querying the
        // database.
        if (TextUtils.isEmpty(key)) {
            callBack.onCallBack(null);
            return;
        }
        // The query runs off the main thread, and the callback is then invoked on that worker
        // thread. A callback that updates views must post to the main thread itself.
        new Thread() {
            @Override
            public void run() {
                callBack.onCallBack(SearchRecordSqlHelper.getInstance(getContext()).getSearchRecordByKey(uid, key));
            }
        }.start();
    }

    private void search(final String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                SearchRecordBean bean = new SearchRecordBean();
                bean.setSearchKey(key);
                bean.setCount(1);
                bean.setUid(uid);
                // Unix time in seconds, cast to int to fit the record's field.
                bean.setUseTime((int) (System.currentTimeMillis() / 1000));
                SearchRecordSqlHelper.getInstance(getContext()).setSearchRecord(bean);
            }
        }.start();
        // The results page opens without waiting for the background save to finish.
        SearchResultActivity.callActivity(getContext(), key);
        // Anim.in needs an Activity, so it is skipped when the view's context is not one.
        if (getContext() instanceof android.app.Activity) {
            Anim.in((android.app.Activity) getContext());
        }
    }
}
