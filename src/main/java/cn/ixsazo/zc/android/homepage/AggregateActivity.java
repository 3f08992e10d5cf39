/*
 * Shows the services under one tag. callActivityByTags packs a ServiceTagsBean as JSON into the
 * intent; onCreate parses it back, titles the screen with the tag title and requests one filtered
 * service list. Both the error and the success callback go through show, which fills the adapter
 * and toggles the empty view. Only that single request is made; there is no paging or refresh.
 */
package cn.ixsazo.zc.android.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.homepage.Bean.HomeFragmentServiceBean;
import cn.ixsazo.zc.android.homepage.Service.Adapter.ServiceListFragmentAdapter;
import cn.ixsazo.zc.android.server.Request.GetServiceListBiz;
import cn.ixsazo.zc.android.server.domain.ServiceTagsBean;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;

import com.google.gson.Gson;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * 一个标签下的服务（WeiboExt/service_timeline_filter 的 tag_id），行同首页的服务列表
 */
public class AggregateActivity extends QuaretoAbscractActivity {
    private static final String TAGS = "tags";
    private ServiceListFragmentAdapter adapter;
    private TextView tv_empty;

    /**
     * tagsJson：ServiceTagsBean 的 JSON
     */
    public static void callActivityByTags(Context ctx, String tagsJson) {
        Intent i = new Intent(ctx, AggregateActivity.class);
        i.putExtra(TAGS, tagsJson);
        ctx.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreateNoTitle(savedInstanceState);
        // The intent must carry this JSON; both the title and tag_id are used below.
        ServiceTagsBean tag = new Gson().fromJson(getIntent().getStringExtra(TAGS), ServiceTagsBean.class);
        ((TextView) findViewById(R.id.tv_title_center)).setText(tag.getTitle());
        findViewById(R.id.tv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        adapter = new ServiceListFragmentAdapter(this);
        ((ListView) findViewById(R.id.lv_service_result)).setAdapter(adapter);
        // tag_id is held as a string in the bean and parsed to int here, so it must be numeric.
        new GetServiceListBiz().getFilterServiceList(20, 0, Integer.parseInt(tag.getTag_id()), -1, "", "", "", new GetServiceListBiz.FilterListCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // An error is shown as an empty list, not as a message.
                show(null);
            }

            @Override
            public void onResponse(ArrayList<HomeFragmentServiceBean> response, int id) {
                show(response);
            }
        });
    }

    private void show(ArrayList<HomeFragmentServiceBean> list) {
        // Null becomes an empty list, so the adapter and the empty-view check treat both callbacks
        // the same way.
        if (list == null) {
            list = new ArrayList<HomeFragmentServiceBean>();
        }
        adapter.setListData(list);
        // The empty view shows whenever nothing came back, including after an error.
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
