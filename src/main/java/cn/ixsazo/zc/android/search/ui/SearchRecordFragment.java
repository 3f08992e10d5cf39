/*
 * Shows a list of search records handed in by the host through setData and reports a tapped record
 * to the host's OnSearchRecordClick. The column count travels in the fragment arguments, is read
 * in onAttach and picks a grid or linear layout in onCreateView. The records list is a field
 * shared with the adapter, so data set before the view exists is shown once it is built.
 */
package cn.ixsazo.zc.android.search.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.search.adapter.SearchRecordAdapter;
import cn.ixsazo.zc.android.search.domain.SearchRecordBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入时的联想：以输入开头的搜索历史，点一条按它搜索
 */
public class SearchRecordFragment extends Fragment {
    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount;
    private OnSearchRecordClick mListener;
    private final List<SearchRecordBean> records = new ArrayList<SearchRecordBean>();
    private SearchRecordAdapter adapter;

    public interface OnSearchRecordClick {
        void recordClickAction(SearchRecordBean item);
    }

    /**
     * columnCount 大于 1 时按列排，否则一行一条
     */
    public static SearchRecordFragment newInstance(int columnCount) {
        SearchRecordFragment fragment = new SearchRecordFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host implements OnSearchRecordClick. getArguments
        // is only non-null when the fragment was built through newInstance.
        mListener = (OnSearchRecordClick) context;
        mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView view = (RecyclerView) inflater.inflate(R.layout.fragment_search_record, container, false);
        // A count of 0 or 1 gives a single-column list; 0 is also what getInt returns when the key
        // is missing.
        if (mColumnCount > 1) {
            view.setLayoutManager(new GridLayoutManager(getActivity(), mColumnCount));
        } else {
            view.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        adapter = new SearchRecordAdapter(records, mListener);
        view.setAdapter(adapter);
        return view;
    }

    public void setData(List<SearchRecordBean> data) {
        records.clear();
        // data must not be null, since addAll throws NullPointerException on it.
        records.addAll(data);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
