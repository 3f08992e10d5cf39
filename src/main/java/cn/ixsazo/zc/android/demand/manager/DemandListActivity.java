/*
 * Shows a paged list of demands from the DemandExt demandList endpoint in a pull-to-refresh list,
 * opens a demand's details on tap, and can delete a demand and reload. onCreate wires the views,
 * builds the dialog and adapter, then shows the dialog and loads the first page. Pulling down
 * reloads from the start, and pulling up appends the next page. Every load shares the list field,
 * which the adapter displays, and demand_id, which holds the id of the last loaded demand and is
 * sent as the cursor for the next page. The static instance is set in onCreate and handed to the
 * adapter.
 */
package cn.ixsazo.zc.android.demand.manager;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.adapter.AdapterDemandList;
import cn.ixsazo.zc.entity.DemandDeleteEntity;
import cn.ixsazo.zc.entity.TouristDemandEntity;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.component.SmallDialog;
import cn.ixsazo.zc.unit.SociaxUIUtils;
import cn.ixsazo.zc.util.StringUtil;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 需求列表界面
 *
 */

public class DemandListActivity extends QuaretoAbscractActivity {

    private ListView listView;
    private LinearLayout default_share_bg;
    private PullToRefreshListView pull_refresh_list;
    private AdapterDemandList adapterdemand;
    /**
     * Set to the current activity in onCreate and returned by getInstance; it stays null until the
     * first onCreate runs.
     */
    private static DemandListActivity instance;
    private ImageButton demand_list_left;
    /**
     * Id of the last demand from the most recent non-empty page, sent as max_id when loading more;
     * it stays null until a page with data arrives. Example: a first page of 20 demands makes this
     * the 20th demand's id.
     */
    private String demand_id ;
    //自定义进程条
    private SmallDialog smallDialog;
    /**
     * Backing data for adapterdemand: a refresh clears it and refills it, a load-more appends to
     * it, and the adapter is notified after each successful load.
     */
    private ArrayList<TouristDemandEntity.DataBean> list = new ArrayList<>();

    public static DemandListActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreateNoTitle(savedInstanceState);
        // instance must be assigned before initData, which passes it to the adapter constructor.
        instance = this;
        initView();
        initData();
        initLinsnter();
        // The dialog is created in initData, so it can only be shown after that call; the load's
        // callbacks or the offline branch dismiss it.
        smallDialog.show();
        getDemandList(true);
    }

    @Override
    public String getTitleCenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_demand_list;
    }

    //获取页面元素id
    public void initView( ) {
        demand_list_left = (ImageButton) findViewById(R.id.demand_list_left);
        default_share_bg = (LinearLayout) findViewById(R.id.default_share_bg);
        pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // The empty-state view starts visible and is hidden only once a load leaves list
        // non-empty.
        default_share_bg.setVisibility(View.VISIBLE);

        listView = pull_refresh_list.getRefreshableView();
        //设置list的颜色和宽度
        listView.setDivider(new ColorDrawable(0xffdddddd));
        listView.setDividerHeight(1);
        // OnRefreshListener2 gives each gesture its own callback: pull down reloads from max_id 0,
        // and pull up asks for the page after demand_id.
        pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getDemandList(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getDemandList(false);
            }
        });
    }

    //初始化单元格
    public void initData()
    {

        smallDialog = new SmallDialog(this, getString(R.string.please_wait));
        smallDialog.setCanceledOnTouchOutside(false);

        // instance is the same object as this here, since onCreate assigns it before calling
        // initData.
        adapterdemand = new AdapterDemandList(this, list,true,instance);
        pull_refresh_list.setAdapter(adapterdemand);
    }

    //点击事件
    public void initLinsnter(){
        demand_list_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pull_refresh_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DemandListActivity.this,DemandDetailsActivity.class);
                // The pull-to-refresh list counts its own header row in position, so position - 1
                // is the index into list.
                intent.putExtra("demand_id", list.get(position - 1).getDemand_id());
                // The detail screen receives the tapped demand's id and type 4.
                intent.putExtra("type",4);
                startActivity(intent);
            }
        });
    }

    /**
     * 请求需求列表
     * @param isRefresh
     */

    public void getDemandList(final boolean isRefresh){
        SociaxUIUtils soc = new SociaxUIUtils();
        if (!soc.isNetworkConnected(DemandListActivity.this)) {
            Toast.makeText(DemandListActivity.this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            // Posted so it runs after the current call returns, including when this method was
            // entered from the refresh listener. Both the dialog and the refresh indicator are
            // cleared because either may be active.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if(smallDialog.isShowing()){
                        smallDialog.dismiss();
                    }
                    pull_refresh_list.onRefreshComplete();
                }
            });
        }
        else {
            RequestParams params = new RequestParams();
            // A refresh asks from max_id 0, while a load-more sends demand_id, the last loaded id.
            // count 20 and type 2 are sent on every request.
            if (isRefresh){
                params.put("max_id", 0);
            }
            else
            {
                params.put("max_id", demand_id);
            }
            params.put("count",20);
            params.put("type",2);
            ApiHttpClient.get(new String[]{"DemandExt", "demandList"}, params,new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            pull_refresh_list.onRefreshComplete();
                        }
                    });
                    // The dialog is dismissed on every successful response, whether or not the
                    // body is empty or carries status 1.
                    smallDialog.dismiss();
                    //判断返回的json字符串是否为空
                    if(!StringUtil.isEmpty(s)){
                        //实例化gson
                        Gson gson = new Gson();
                        //将json字符串转换为需要接收参数的类
                        final TouristDemandEntity demandEntity = gson.fromJson(s,TouristDemandEntity.class);
                        // Only status 1 changes the list; any other status leaves it as it was and
                        // shows the no-data toast for the gesture that was made.
                        if(demandEntity.getStatus() == 1){
                            int size;
                            if(demandEntity.getData() == null){
                                size = 0;
                            }
                            else {
                                size = demandEntity.getData().size();
                            }
                            // Clearing happens only after a valid response, so a failed refresh
                            // keeps the old rows on screen.
                            if (isRefresh) {
                                list.clear();
                            }
                            if(size != 0){
                                for (int i1=0 ; i1 < size ; i1++){
                                    TouristDemandEntity.DataBean demandEntityData = demandEntity.getData().get(i1);
                                    list.add(demandEntityData);
                                }
                                // The last item of this page becomes the cursor. An empty page
                                // keeps the previous cursor, so pulling up again repeats the same
                                // request.
                                demand_id = demandEntity.getData().get(size-1).getDemand_id();
                            }
                            // The list has changed, so the adapter is told at once, before any
                            // layout can run.
                            adapterdemand.notifyDataSetChanged();
                            // Posted so the empty-state toggle runs after this callback.
                            // list.size() here is the total shown, not this page's size.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if(list.size() == 0){
                                        if(default_share_bg.getVisibility() != View.VISIBLE){
                                            default_share_bg.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    else {
                                        default_share_bg.setVisibility(View.GONE);
                                    }
                                }
                            });
                            // The two toasts test different counts. A refresh whose total is empty
                            // reports nothing to refresh, while a load-more whose own page was
                            // empty reports nothing more, even when earlier rows remain. Example:
                            // 20 rows are shown and a pull-up returns 0 items, so size is 0 and
                            // list_load_no_data is shown.
                            if (isRefresh && list.size() == 0) {
                                Toast.makeText(DemandListActivity.this, getResources().getString(R.string.list_refresh_no_data), Toast.LENGTH_SHORT).show();
                            } else if (!isRefresh && size == 0) {
                                Toast.makeText(DemandListActivity.this, getResources().getString(R.string.list_load_no_data), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            if (isRefresh){
                                Toast.makeText(DemandListActivity.this,getResources().getString(R.string.list_refresh_no_data), Toast.LENGTH_SHORT).show();
                            }
                            else {
                                Toast.makeText(DemandListActivity.this,getResources().getString(R.string.list_load_no_data), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            pull_refresh_list.onRefreshComplete();
                        }
                    });
                    smallDialog.dismiss();
                }
            });
        }
    }

    /**
     * 删除一个需求
     * @param id
     */
    public void Delete(String id){
        SociaxUIUtils soc = new SociaxUIUtils();
        if (!soc.isNetworkConnected(DemandListActivity.this)) {
            Toast.makeText(DemandListActivity.this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        }
        else {
            // On success this dialog stays up until the reload's callbacks dismiss it; each
            // failing branch below dismisses it directly.
            smallDialog.show();
            RequestParams requestParams = new RequestParams();
            requestParams.put("demand_id",id);
            ApiHttpClient.get(new String[]{"DemandExt", "deleteDemand"}, requestParams, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    smallDialog.dismiss();
                    Toast.makeText(DemandListActivity.this,"删除失败！",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    if (!StringUtil.isEmpty(s)) {
                        Gson gson = new Gson();
                        final DemandDeleteEntity demandEntity = gson.fromJson(s, DemandDeleteEntity.class);
                        if (demandEntity.getStatus() == 1) {
                            Toast.makeText(DemandListActivity.this,"删除成功！",Toast.LENGTH_SHORT).show();
                            // Reloading from the first page drops the deleted row and resets
                            // demand_id to the new last item.
                            getDemandList(true);
                        } else {
                            smallDialog.dismiss();
                            Toast.makeText(DemandListActivity.this,"删除失败！",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        smallDialog.dismiss();
                        Toast.makeText(DemandListActivity.this,"删除失败！",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result of RESULT_OK reloads the first page, whatever the request code.
        if (resultCode == RESULT_OK){
            getDemandList(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
