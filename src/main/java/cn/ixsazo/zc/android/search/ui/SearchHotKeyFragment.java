/*
 * Builds the search page's idle view from three lists held as fields: tags pushed in by the host
 * through updateClassification, hot keys fetched here through SearchHotKeyBiz, and history records
 * pushed in through updateRecord. The field lists outlive the views, so data supplied before
 * onCreateView is kept and drawn once the adapters exist. The show methods copy titles into the
 * grid adapters in list order, which lets a clicked grid position index straight back into tags or
 * hotKeys. Clicks go out to the host activity, which must implement both listener interfaces.
 */
package cn.ixsazo.zc.android.search.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.search.adapter.SearchRecordAdapter;
import cn.ixsazo.zc.android.search.biz.SearchHotKeyBiz;
import cn.ixsazo.zc.android.search.domain.HotKeyBean;
import cn.ixsazo.zc.android.search.domain.SearchRecordBean;
import cn.ixsazo.zc.android.server.domain.ServiceTagsBean;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 搜索页没有输入时的内容：热门分类（服务标签，由宿主给出）、热门搜索（getRecommendServiceCategory）、搜索历史
 */
public class SearchHotKeyFragment extends Fragment {
    private OnItemClick mListener;
    private SearchRecordFragment.OnSearchRecordClick recordListener;
    private final List<ServiceTagsBean> tags = new ArrayList<ServiceTagsBean>();
    private final List<HotKeyBean> hotKeys = new ArrayList<HotKeyBean>();
    /**
     * Shared by reference with recordAdapter, so updateRecord refills it in place instead of
     * replacing it.
     */
    private final List<SearchRecordBean> records = new ArrayList<SearchRecordBean>();
    private ArrayAdapter<String> tagAdapter;
    private ArrayAdapter<String> hotKeyAdapter;
    private SearchRecordAdapter recordAdapter;

    public interface OnItemClick {
        void hotKeyClickAction(HotKeyBean item);

        void hotTagsClickAction(ServiceTagsBean item);
    }

    public static SearchHotKeyFragment newInstance() {
        return new SearchHotKeyFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException if the host activity does not implement OnItemClick
        // and SearchRecordFragment.OnSearchRecordClick.
        mListener = (OnItemClick) context;
        recordListener = (SearchRecordFragment.OnSearchRecordClick) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_hot_key, container, false);
        GridView gv_hot_tags = (GridView) view.findViewById(R.id.gv_hot_tags);
        tagAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        gv_hot_tags.setAdapter(tagAdapter);
        gv_hot_tags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position matches because showTags added titles in the same order as tags.
                mListener.hotTagsClickAction(tags.get(position));
            }
        });
        GridView gv_hot_keys = (GridView) view.findViewById(R.id.gv_hot_keys);
        hotKeyAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        gv_hot_keys.setAdapter(hotKeyAdapter);
        gv_hot_keys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                mListener.hotKeyClickAction(hotKeys.get(position));
            }
        });
        RecyclerView rv_search_record = (RecyclerView) view.findViewById(R.id.rv_search_record);
        rv_search_record.setLayoutManager(new LinearLayoutManager(getActivity()));
        recordAdapter = new SearchRecordAdapter(records, recordListener);
        rv_search_record.setAdapter(recordAdapter);
        // Draws whatever tags and hot keys were stored before the network reply arrives.
        showTags();
        showHotKeys();
        // Runs each time the view is created. A failed request leaves the hot keys already held.
        loadHotKeys();
        return view;
    }

    private void loadHotKeys() {
        new SearchHotKeyBiz().getHotKeysAsync(new SearchHotKeyBiz.GetSearchKeyCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(List<HotKeyBean> response, int id) {
                // The reply replaces the list rather than appending, so repeated loads don't
                // duplicate entries. A null reply clears it.
                hotKeys.clear();
                if (response != null) {
                    hotKeys.addAll(response);
                }
                showHotKeys();
            }
        });
    }

    /**
     * 热门分类：每组标签及组里的标签依次排开；null（加载失败）时清空
     */
    public void updateClassification(ArrayList<ServiceTagsBean> data) {
        // Each group is followed by its children. For example, groups A(a1, a2) and B give A, a1,
        // a2, B, and both groups and children are clickable.
        tags.clear();
        if (data != null) {
            for (ServiceTagsBean group : data) {
                tags.add(group);
                if (group.getChild() != null) {
                    tags.addAll(group.getChild());
                }
            }
        }
        showTags();
    }

    public void updateRecord(List<SearchRecordBean> data) {
        records.clear();
        if (data != null) {
            records.addAll(data);
        }
        // The adapter is null until onCreateView; the records are still kept and shown once it is
        // built.
        if (recordAdapter != null) {
            recordAdapter.notifyDataSetChanged();
        }
    }

    private void showTags() {
        // Before onCreateView there is no adapter. The tags stay stored, and onCreateView calls
        // this again.
        if (tagAdapter == null) {
            return;
        }
        // Cleared first so repeated calls replace the titles rather than append them.
        tagAdapter.clear();
        for (ServiceTagsBean t : tags) {
            tagAdapter.add(t.getTitle());
        }
    }

    private void showHotKeys() {
        if (hotKeyAdapter == null) {
            return;
        }
        hotKeyAdapter.clear();
        for (HotKeyBean k : hotKeys) {
            hotKeyAdapter.add(k.getTitle());
        }
    }
}
