/*
 * Searches once on creation with the key passed by callActivity, which also becomes the centre
 * title, and shows the returned services through a ServiceListFragmentAdapter. Both callbacks end
 * in show, so an error and an empty result look the same: an empty list with the empty-state text
 * visible. Tapping the left title text just finishes the activity.
 */
package cn.ixsazo.zc.android.search.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.homepage.Bean.HomeFragmentServiceBean;
import cn.ixsazo.zc.android.homepage.Service.Adapter.ServiceListFragmentAdapter;
import cn.ixsazo.zc.android.search.biz.SearchBiz;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * 搜索结果：按搜索词查到的服务（WeiboExt/service_timeline_filter_index），行同首页的服务列表，点开服务详情
 */
public class SearchResultActivity extends QuaretoAbscractActivity {
    private static final String KEY = "key";
    private ServiceListFragmentAdapter adapter;
    private TextView tv_empty;

    /**
     * Entry point. The key travels as an Intent extra that onCreate reads back under the same
     * constant.
     */
    public static void callActivity(Context ctx, String key) {
        Intent i = new Intent(ctx, SearchResultActivity.class);
        i.putExtra(KEY, key);
        ctx.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreateNoTitle(savedInstanceState);
        String key = getIntent().getStringExtra(KEY);
        ((TextView) findViewById(R.id.tv_title_center)).setText(key);
        findViewById(R.id.tv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        adapter = new ServiceListFragmentAdapter(this);
        ((ListView) findViewById(R.id.lv_service_result)).setAdapter(adapter);
        // Only this one request is made, with arguments 1 and 20; nothing here loads further
        // results.
        new SearchBiz().get(1, 20, key, new SearchBiz.SearchCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                show(null);
            }

            @Override
            public void onResponse(ArrayList<HomeFragmentServiceBean> response, int id) {
                show(response);
            }
        });
    }

    private void show(ArrayList<HomeFragmentServiceBean> list) {
        // Null, as passed on error, becomes an empty list, so the adapter never gets null and the
        // empty text shows.
        if (list == null) {
            list = new ArrayList<HomeFragmentServiceBean>();
        }
        adapter.setListData(list);
        tv_empty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getTitleCenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_service_result;
    }
}
