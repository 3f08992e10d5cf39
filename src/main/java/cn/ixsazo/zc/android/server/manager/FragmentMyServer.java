/*
 * Shows the user's services in a pull-to-refresh list, loaded page by page from
 * WeiboExt/my_service_timeline. onCreateView reads is_del, builds the views and adapter, starts
 * the first load and registers with EventBus. Pull-down, the adapter's refresh callback and an
 * EventBusIsDel event each reset max_id to 0 with isRefresh true, which reloads the first page.
 * Pull-up sets max_id to the last loaded feed_id with isRefresh false, which appends a page.
 * getMyServerList runs the request and, on the list's UI thread, replaces or extends services,
 * passes the result to the adapter and shows the empty background when nothing is loaded.
 */
package cn.ixsazo.zc.android.server.manager;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.homepage.Bean.EventBusIsDel;
import cn.ixsazo.zc.entity.ServiceEntity;
import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.android.server.ui.ActivityServiceDetail;
import cn.ixsazo.zc.t4.component.LoadingView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Arrays;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentMyServer extends Fragment {

    private String TAG = "FragmentMyServer";
    private PullToRefreshListView pull_refresh_list;
    /**
     * This holds everything loaded so far and stays null until the first response parses. Item
     * clicks index into it and paging appends to it.
     */
    private ServiceEntity[] services;
    /**
     * This is the paging cursor: 0 asks for the first page, and otherwise it holds the feed_id of
     * the last loaded service.
     */
    private int max_id = 0;
    /**
     * true makes the next response replace services, and false makes it append.
     */
    private boolean isRefresh = true;
    /**
     * Only the onPullDownToRefresh path sets this, and nothing sets it back to false. Once a
     * pull-down has happened, an empty refresh from any source shows the "no new data" toast.
     */
    private boolean isPullDown = false;
    private String type;
    private LinearLayout default_share_bg;
    protected ListView listView;
    private LoadingView loadingView;
    private MyServerAdapter serverAdapter;
    /**
     * The only message handled is what == 1, which makes the adapter redraw after setWeibos.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    serverAdapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    View view;
    private Quareto app;

    private int is_del = 0;


    public FragmentMyServer() {}

    /**
     * is_del is also put into the arguments Bundle, so onCreateView can read it back when the
     * fragment is rebuilt through the no-argument constructor. app is kept only in the field.
     */
    public FragmentMyServer(int is_del,Quareto app) {
        this.app=app;
        this.is_del = is_del;
        Bundle bdl = new Bundle();
        bdl.putInt("is_del", is_del);
        setArguments(bdl);
    }


    public static final FragmentMyServer newInstance(int is_del,Quareto app) {

        return new FragmentMyServer(is_del,app);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A value from the arguments takes precedence over the field set in the constructor.
        if (getArguments() != null) {
            is_del = getArguments().getInt("is_del");
        }
        View view = inflater.inflate(R.layout.fragment_my_server, null);
        initView(view);
        initData();
        // Passing true shows the loading view over the list until the response arrives.
        getMyServerList(true);
        // The check avoids registering twice when the view is created again. Because onDestroyView
        // unregisters, events are delivered only while a view exists.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    public void initData() {
        // On first creation services is still null here, and the adapter gets data later through
        // setWeibos.
        serverAdapter = new MyServerAdapter(getActivity(),is_del,services);
        pull_refresh_list.setAdapter(serverAdapter);

        serverAdapter.setOnRefreshOrderAdapter(new OnRefreshOrderListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                max_id = 0;
                getMyServerList(false);
            }
        });
    }


    public void initView(View v) {
        loadingView = (LoadingView) v.findViewById(R.id.loading_view);
        pull_refresh_list = (PullToRefreshListView) v.findViewById(R.id.pull_refresh_list);
        default_share_bg = (LinearLayout) v.findViewById(R.id.default_share_bg);
        listView = pull_refresh_list.getRefreshableView();
        listView.setDivider(new ColorDrawable(0xffdddddd));
        listView.setDividerHeight(1);

        pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            /**
             * 下拉刷新
             * @param refreshView PullToRefreshBase
             */
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase refreshView) {
                isPullDown = true;
                max_id = 0;
                isRefresh = true;
                getMyServerList(false);

            }

            /**
             * 上拉加载
             * @param refreshView PullToRefreshBase
             */
            @Override
            public void onPullUpToRefresh(final PullToRefreshBase refreshView) {

                // Paging needs a cursor. For example, if the last loaded service has feed_id 120,
                // max_id becomes 120 and the response is appended. With nothing loaded, the
                // spinner is closed after 200 ms without a request.
                if (services != null && services.length > 0) {
                    max_id = services[services.length - 1].getFeed_id();
                    isRefresh = false;
                    getMyServerList(false);
                } else {
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            refreshView.onRefreshComplete();
                        }
                    };
                    handler.postDelayed(runnable, 200L);
                }
            }
        });


        pull_refresh_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                intent = new Intent(getActivity(), ActivityServiceDetail.class);
                // The list's positions include the pull-to-refresh header row, so position - 1
                // indexes services.
                intent.putExtra("weibo_id", services[position - 1].getFeed_id());
                // A boolean true is always sent here, whatever this fragment's is_del value is.
                intent.putExtra("is_del",true);
                startActivity(intent);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateService(EventBusIsDel event) {
        isRefresh=true;
        max_id=0;
        getMyServerList(false);
    }


    public void setRefresh() {
        pull_refresh_list.setRefreshing();
    }


    /**
     * 获取服务数据
     *
     * @param isFirstLoad
     */
    public void getMyServerList(boolean isFirstLoad) {
        if (isFirstLoad) {
            loadingView.show(listView);
        }
        RequestParams params = new RequestParams();
        // max_id and is_del are the only parameters, and together they choose the page and the
        // kind of services.
        params.put("max_id", max_id);
        params.put("is_del",is_del);
        ApiHttpClient.get(new String[]{"WeiboExt", "my_service_timeline"}, params, new
                TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(final int statusCode, Header[] headers, final String json) {
                        // The response is handled through post so that every view change below
                        // runs on the list's UI thread.
                        pull_refresh_list.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingView.hide(listView);

                                try {

                                    Gson gson = new Gson();
                                    ServiceEntity[] service = gson.fromJson(json, ServiceEntity[].class);
                                    Log.e("onSuccess", service.length + "----");
                                    // An empty page shows "no more data" when appending. It shows
                                    // "no new data" when refreshing only if a pull-down has
                                    // happened.
                                    if (!isRefresh) {
                                        if (service == null || service.length <= 0) {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.list_load_no_data), Toast.LENGTH_SHORT).show();
                                        }
                                        // services is non-empty here, because pull-up sets
                                        // isRefresh to false only after checking that.
                                        services = concat(services, service);
                                    } else {
                                        if (isPullDown && (service == null || service.length <= 0)) {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.list_refresh_no_data), Toast.LENGTH_SHORT).show();
                                        }
                                        services = service;
                                    }
                                    // When nothing is loaded, the adapter gets null and the empty
                                    // background is shown. Otherwise the background is hidden and
                                    // the adapter gets the full array.
                                    if (services != null && services.length > 0) {
                                        default_share_bg.setVisibility(View.GONE);
                                        serverAdapter.setWeibos(services);
                                        handle.sendEmptyMessage(1);
                                    } else {

                                        default_share_bg.setVisibility(View.VISIBLE);
                                        serverAdapter.setWeibos(null);
                                        handle.sendEmptyMessage(1);
                                    }
                                    pull_refresh_list.onRefreshComplete();
                                } catch (Exception e) {
                                    pull_refresh_list.onRefreshComplete();
                                    if (services == null) {
                                        default_share_bg.setVisibility(View.VISIBLE);
                                    }
                                    Log.i(TAG, "error    e  " + e.toString());
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, final String responseString, final Throwable throwable) {
                        pull_refresh_list.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingView.hide(listView);
                                default_share_bg.setVisibility(View.VISIBLE);
                                pull_refresh_list.onRefreshComplete();
                            }
                        });
                    }
                });
    }
    /**
     * Arrays.copyOf copies first into a longer array with null slots at the end, and arraycopy
     * then fills those slots. For example, lengths 10 and 5 give a 15-element array with second at
     * indexes 10 to 14. Neither argument may be null.
     */
    public static <T> T[] concat(T[] first, T[] second) {
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
