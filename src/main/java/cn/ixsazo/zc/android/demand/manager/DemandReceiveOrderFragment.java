/*
 * Shows a paged list of received orders from the DemandExt demandReceivingList endpoint and opens
 * an order's detail screen on tap. onCreateView builds the views, binds
 * DemandReceiveOrderListAdapter to the shared receiveOrderEntityList, and starts the first
 * request. Pull-down reloads from the first page, and pull-up appends the next page using the
 * Maxid cursor. The response callback changes the shared list and then notifies the adapter, while
 * isFirst decides whether the loading dialog and the empty background appear. setOrderStatus must
 * run before onCreateView for its filter to apply to the first request.
 */
package cn.ixsazo.zc.android.demand.manager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.unit.SociaxUIUtils;
import cn.ixsazo.zc.util.StringUtil;
import cn.ixsazo.zc.util.ToastUtils;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quareto.tschat.widget.SmallDialog;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 接单列表界面
 */
public class DemandReceiveOrderFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2 {
    /**
     * Backing data shared by reference with the adapter; it is only changed in the response
     * callback, which then calls notifyDataSetChanged.
     */
    private ArrayList<DemandReceiveOrderEntity.DataBean> receiveOrderEntityList = new ArrayList<>();
    private DemandReceiveOrderListAdapter receiveOrderListAdapter;
    private SociaxUIUtils soc;
    private PullToRefreshListView pullToRefreshListView;
    protected ListView listView;
    private LinearLayout default_share_bg;
    private SmallDialog dialog;
    private boolean isRefresh = true;
    /**
     * True until the first response is parsed; while true, requests show the loading dialog and
     * empty results show the empty background.
     */
    private boolean isFirst = true;
    /**
     * Paging cursor holding the demand_receiving_id of the last loaded row, sent as max_id when
     * loading more.
     */
    private String Maxid = "";
    /**
     * Status filter sent with every request; 0 unless setOrderStatus was called.
     */
    private int OrderStatus;

    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_evalua, null);
        soc = new SociaxUIUtils();
        initView(view);
        initData();
        getRecevieOrderList(true);
        // The request above is asynchronous, so this assignment runs before its callback can clear
        // the flag.
        isFirst = true;
        return view;
    }


    public void initView(View view) {
        dialog = new SmallDialog(getActivity(), "加载中...");
        dialog.setCanceledOnTouchOutside(false);

        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        default_share_bg = (LinearLayout) view.findViewById(R.id.default_share_bg);
        // Visible by default so the screen is not blank until the first parsed response hides it.
        default_share_bg.setVisibility(View.VISIBLE);

        listView = pullToRefreshListView.getRefreshableView();
        listView.setDivider(new ColorDrawable(0xffdddddd));
        listView.setDividerHeight(1);
        pullToRefreshListView.setOnRefreshListener(this);

        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DemandOrderTakerDetailActivity.class);
                intent.putExtra("type", 0);
                // The list position is one ahead of the data index (position 1 reads element 0),
                // so one is subtracted.
                intent.putExtra("demand_receiving_id", receiveOrderEntityList.get(position - 1).getDemand_receiving_id());
                startActivity(intent);
            }
        });

    }


    public void initData() {
        receiveOrderListAdapter = new DemandReceiveOrderListAdapter(getActivity(), receiveOrderEntityList);
        pullToRefreshListView.setAdapter(receiveOrderListAdapter);
    }


    /**
     * 获取接单列表
     *
     * @param isRefresh
     */
    public void getRecevieOrderList(boolean isRefresh) {
        // Once a response has been parsed, later loads skip the blocking dialog.
        if (isFirst) {
            dialog.show();
        }

        RequestParams params = new RequestParams();
        // A refresh asks for the first page with max_id 0; loading more continues after the last
        // row already shown.
        if (isRefresh) {
            params.put("max_id", 0);
        } else {
            params.put("max_id", Maxid);
        }
        params.put("count", 20);
        params.put("template", 0);
        params.put("status", OrderStatus);
        ApiHttpClient.get(new String[]{"DemandExt", "demandReceivingList"}, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                int size = 0;
                // Dismissing the dialog and ending the pull animation are posted to the current
                // thread's looper, so they run after this callback has updated the list.
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        dialog.dismiss();
                        pullToRefreshListView.onRefreshComplete();
                    }
                });

                if (!StringUtil.isEmpty(response)) {
                    try {
                        Gson gson = new Gson();
                        // Hidden before parsing; the empty cases below bring it back only while
                        // isFirst is still true.
                        default_share_bg.setVisibility(View.GONE);
                        DemandReceiveOrderEntity orderEntity = gson.fromJson(response, DemandReceiveOrderEntity.class);
                        if (orderEntity.getStatus() == 1) {
                            if (orderEntity.getData() != null) {
                                size = orderEntity.getData().size();
                            }


                            // This is the method parameter captured by the callback, not the
                            // field, so a refresh replaces the list and a pull-up page is
                            // appended.
                            if (isRefresh) {
                                receiveOrderEntityList.clear();
                            }

                            for (int i = 0; i < size; i++) {
                                receiveOrderEntityList.add(orderEntity.getData().get(i));
                            }

                            // The cursor advances to the last row of this page. An empty page
                            // keeps the cursor and shows the empty background on the first load.
                            if (size > 0) {
                                Maxid = orderEntity.getData().get(size - 1).getDemand_receiving_id();
                            } else {
                                shoudefaultbg();
                            }
                            receiveOrderListAdapter.notifyDataSetChanged();
                        }
                        // Cleared for any parsed response, even one whose status is not 1, so
                        // later empty pages leave the background hidden; a parse exception skips
                        // this line and keeps isFirst true.
                        isFirst = false;

                    } catch (Exception e) {
                        e.printStackTrace();
                        shoudefaultbg();
                    }

                } else {
                    shoudefaultbg();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showToast("请求失败");
                shoudefaultbg();
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        dialog.dismiss();
                        pullToRefreshListView.onRefreshComplete();
                    }
                });
            }
        });
    }


    /**
     * Shows the empty background only before the first successful parse, so later empty or failed
     * loads leave it hidden.
     */
    private void shoudefaultbg() {
        if (isFirst) {
            default_share_bg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps the caller's status 3 to -1 and passes every other value through, e.g. 3 sends status
     * -1 and 1 sends 1.
     */
    public void setOrderStatus(int status) {
        if (status == 3) {
            OrderStatus = -1;
        } else {
            OrderStatus = status;
        }
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Restarts from the first page and replaces the list.
        getRecevieOrderList(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Requests the page after Maxid and appends it.
        getRecevieOrderList(false);

    }

}
