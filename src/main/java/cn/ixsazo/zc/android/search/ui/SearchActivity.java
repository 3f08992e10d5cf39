/*
 * Runs the search screen: a SearchView above two fragments that share one container. The hot-key
 * fragment shows service tags and history records, and the record fragment shows autocomplete
 * matches. Every create and every resume reloads the tags over the network and nine history
 * records for the current user from the database, and passes both to the hot-key fragment.
 * Autocomplete results decide which fragment is shown. Picking a record or hot key stores it and
 * opens SearchResultActivity, and picking a tag opens AggregateActivity with the tag as JSON.
 */
package cn.ixsazo.zc.android.search.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.customview.SearchView;
import cn.ixsazo.zc.android.homepage.AggregateActivity;
import cn.ixsazo.zc.android.search.domain.HotKeyBean;
import cn.ixsazo.zc.android.search.domain.SearchRecordBean;
import cn.ixsazo.zc.android.server.biz.ServiceTagsBiz;
import cn.ixsazo.zc.android.server.domain.ServiceTagsBean;
import cn.ixsazo.zc.db.SearchRecordSqlHelper;
import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;
import cn.ixsazo.zc.unit.Anim;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class SearchActivity extends QuaretoAbscractActivity implements SearchRecordFragment.OnSearchRecordClick,SearchHotKeyFragment.OnItemClick{
    private SearchView searchView;
    private SearchRecordFragment recordFragment;
    private SearchHotKeyFragment hotKeyFragment;
    private FragmentManager manager;

    private static final String HOTKEY = "hotKey";
    private static final String RECORDKEY = "recordkey";

    private ServiceTagsBiz tagBiz;

    /**
     * The context must be an Activity, because it is cast to one for the entry animation.
     */
    public static void callActivity(Context ctx){
        Intent i = new Intent(ctx,SearchActivity.class);
        ctx.startActivity(i);
        Anim.in((Activity) ctx);
    }

    @Override
    public String getTitleCenter() {
        return null;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreateNoTitle takes the place of a direct super.onCreate call, which is why
        // MissingSuperCall is suppressed. Order matters here, because initView finds the
        // SearchView that initListener then configures.
        super.onCreateNoTitle(savedInstanceState);
        initView();
        initListener();
        initData();
    }

    private void initData() {
        loadServiceTagsData();
        loadHistoryData();
    }

    private void loadHistoryData() {
        // The database query runs on a plain thread, and the result is posted back with
        // runOnUiThread so the fragment is updated on the main thread.
        new Thread(){
            @Override
            public void run() {
                final List<SearchRecordBean> data = SearchRecordSqlHelper.getInstance(Quareto.getContext()).getSearchRecordByCountSortByTime(Quareto.getMy().getUid(), 9);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findHotKeyFragment().updateRecord(data);
                    }
                });
            }
        }.start();
    }

    private void loadServiceTagsData() {
        if(tagBiz == null){
            tagBiz = new ServiceTagsBiz();
        }
        tagBiz.getTags(new ServiceTagsBiz.TagsDataCallback(){
            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure the fragment is still updated, with null in place of a list.
                findHotKeyFragment().updateClassification(null);
            }
            @Override
            public void onResponse(ArrayList<ServiceTagsBean> response, int id) {
                findHotKeyFragment().updateClassification(response);
            }
        },null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(searchView != null){
            searchView.notifyDataChange();
        }
        // Both loads run again on every resume. Since onResume always follows onCreate, a fresh
        // launch starts each load twice.
        initData();
    }

    private void initListener() {
        searchView.setAutoCompleteCallBack(new SearchView.SearchKeyCallBack<SearchRecordBean>() {
            @Override
            public void onCallBack(final List<SearchRecordBean> data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-empty match list brings the record fragment forward with those
                        // matches. A null or empty list shows the hot-key fragment instead.
                        if(data != null && data.size()!=0){
                            showRecord();
                            findRecordFragment().setData(data);
                        }else{
                            showHotKey();
                        }
                    }
                });
            }
        }, Quareto.getMy().getUid());
        searchView.setRightButtonAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Anim.exit(SearchActivity.this);
            }
        });
    }

    private void initView() {
        searchView = (SearchView) findViewById(R.id.searchView);
        recordFragment = findRecordFragment();
        hotKeyFragment = findHotKeyFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void recordClickAction(SearchRecordBean item) {
        // The key is stored first, then the result screen opens and the search box is set to the
        // same text.
        add2Db(item.getSearchKey());
        SearchResultActivity.callActivity(this,item.getSearchKey());
        Anim.in(this);
        searchView.setTextContent(item.getSearchKey());
    }

    @Override
    public void hotKeyClickAction(HotKeyBean item) {
        add2Db(item.getTitle());
        SearchResultActivity.callActivity(this,item.getTitle());
        Anim.in(this);
        searchView.setTextContent(item.getTitle());
    }

    @Override
    public void hotTagsClickAction(ServiceTagsBean item) {
        if (item != null) {
            AggregateActivity.callActivityByTags(this, new Gson().toJson(item));
        }
    }

    /**
     * Returns the cached fragment, or one restored by its tag, or a new one added to the
     * container. The tag lookup keeps a recreated activity from adding a second copy.
     */
    private SearchHotKeyFragment findHotKeyFragment(){
        if(hotKeyFragment == null){
            if(manager == null){
                manager = getSupportFragmentManager();
            }
            hotKeyFragment = (SearchHotKeyFragment) manager.findFragmentByTag(HOTKEY);
            if(hotKeyFragment == null){
                hotKeyFragment = SearchHotKeyFragment.newInstance();
                manager.beginTransaction().add(R.id.search_fragment,hotKeyFragment,HOTKEY).commit();
            }
        }
        return hotKeyFragment;
    }

    private SearchRecordFragment findRecordFragment(){
        if(recordFragment == null){
            if(manager == null){
                manager = getSupportFragmentManager();
            }
            recordFragment = (SearchRecordFragment) manager.findFragmentByTag(RECORDKEY);
            if(recordFragment == null){
                recordFragment = SearchRecordFragment.newInstance(0);
                manager.beginTransaction().add(R.id.search_fragment,recordFragment,RECORDKEY).commit();
            }
        }
        return recordFragment;
    }

    /**
     * Null or empty keys are ignored. Otherwise a record with count 1, the current user and the
     * current time in seconds is written on a worker thread.
     */
    private void add2Db(final String text) {
        if(!TextUtils.isEmpty(text)){
            new Thread(){
                @Override
                public void run() {
                    SearchRecordBean bean = new SearchRecordBean();
                    bean.setSearchKey(text);
                    bean.setCount(1);
                    bean.setUid(Quareto.getMy().getUid());
                    // Milliseconds are divided down to whole seconds, so 1,700,000,000,000 ms is
                    // stored as 1,700,000,000.
                    bean.setUseTime((int)(System.currentTimeMillis()/1000));
                    SearchRecordSqlHelper.getInstance(SearchActivity.this).setSearchRecord(bean);
                }
            }.start();
        }
    }

    private void showHotKey(){
        // manager is non-null here because initView has already called both find methods, which
        // set it.
        manager.beginTransaction().hide(findRecordFragment()).show(findHotKeyFragment()).commit();
    }
    private void showRecord(){
        manager.beginTransaction().hide(findHotKeyFragment()).show(findRecordFragment()).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper obtained through getInstance when the screen is destroyed.
        SearchRecordSqlHelper.getInstance(this).close();
    }
}
