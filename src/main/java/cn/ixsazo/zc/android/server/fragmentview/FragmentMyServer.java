/*
 * Shows the signed-in user's service posts in a pull-to-refresh list and opens a detail or preview
 * screen when a row is tapped. The is_del value, read from the fragment arguments, picks both the
 * server list and the click behaviour. Every load goes through getMyServerList. Shared fields
 * drive it: max_id picks the page and isRefresh chooses between replacing and appending. The
 * parsed array is stored in services and handed to MyServerAdapter, and a Handler message repaints
 * the list. Loads are started by pull-down, pull-up, the adapter's refresh callback and
 * EventBusIsDel events.
 */
package cn.ixsazo.zc.android.server.fragmentview;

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

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.homepage.Bean.EventBusIsDel;
import cn.ixsazo.zc.android.server.adapters.MyServerAdapter;
import cn.ixsazo.zc.android.server.iserver.AdapterServiceChangeListen;
import cn.ixsazo.zc.android.server.iserver.OnRefreshOrderListener;
import cn.ixsazo.zc.android.server.ui.ActivityServiceDetail;
import cn.ixsazo.zc.android.server.ui.ServicePreviewActivity;
import cn.ixsazo.zc.entity.ImageAttachEntity;
import cn.ixsazo.zc.entity.ServiceEntity;
import cn.ixsazo.zc.entity.ServiceImageEntity;
import cn.ixsazo.zc.entity.WeiboServiceExtEntity;
import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.component.LoadingView;
import cn.ixsazo.zc.t4.model.ListData;
import cn.ixsazo.zc.t4.model.ModelImageAttach;
import cn.ixsazo.zc.t4.model.ModelWeibo;
import cn.ixsazo.zc.util.ToastUtils;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentMyServer extends Fragment {
    /**
     * Argument key under which newInstance stores is_del and onCreate reads it back.
     */
    private static final String KEY_IS_DEL = "is_del";
    private String TAG = "FragmentMyServer";

    View view;
    private PullToRefreshListView pull_refresh_list;

    protected ListView listView;
    private MyServerAdapter serverAdapter;
    private LoadingView loadingView;

    private LinearLayout default_share_bg;

    /**
     * Zero asks the server for the first page. Otherwise it holds the feed id of the last loaded
     * service, so the server returns the items after it.
     */
    private int max_id = 0;
    /**
     * Sent to the server with every request and checked on item click: 2 or -2 opens the preview
     * screen, and any other value opens the detail screen.
     */
    private int is_del = 0;
    /**
     * True makes the next response replace services. False makes it append, which only a pull-up
     * sets.
     */
    private boolean isRefresh = true;
    /**
     * Set by the first pull-down and not cleared afterwards. From then on, an empty refresh
     * response shows the "no data" toast.
     */
    private boolean isPullDown = false;

    /**
     * Backs the adapter and the click handler. It stays null until the first successful parse.
     */
    private ServiceEntity[] services;

    private AdapterServiceChangeListen listen;

    /**
     * is_del travels in the argument Bundle, but the listener is only assigned to the field. The
     * Bundle is filled after setArguments, which works because the same Bundle object is kept. The
     * application parameter is not used.
     */
    public static final FragmentMyServer newInstance(int is_del, Quareto application, AdapterServiceChangeListen itmAdapterServiceChangeListen) {
        FragmentMyServer f = new FragmentMyServer();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        bdl.putInt(KEY_IS_DEL, is_del);
        f.listen = itmAdapterServiceChangeListen;
        return f;
    }

    /**
     * Copies first into a new array sized for both, then copies second after it. For example, 10
     * items plus 5 gives a 15-element array with the new items at indexes 10 to 14.
     */
    public static <T> T[] concat(T[] first, T[] second) {
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // is_del must be read here, before onCreateView, because initData passes it to the
        // adapter.
        Bundle bdl = getArguments();
        if (bdl != null) {
            is_del = bdl.getInt(KEY_IS_DEL);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_server, null);
        // initView must run first: initData attaches the adapter to pull_refresh_list, which
        // initView looks up.
        initView(view);
        initData();
        // true shows the loading view over the list for the initial load only.
        getMyServerList(true);
        // Guarded so a recreated view does not register twice. onDestroyView unregisters, which
        // pairs it with the view lifecycle.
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
        // services is usually still null here. Data reaches the adapter later through setWeibos.
        serverAdapter = new MyServerAdapter(getActivity(), is_del, services, listen);
        pull_refresh_list.setAdapter(serverAdapter);
        serverAdapter.setOnRefreshOrderAdapter(new OnRefreshOrderListener() {
            @Override
            public void onRefresh() {
                // The adapter's refresh callback reloads from the first page without the loading
                // overlay.
                isRefresh = true;
                max_id = 0;
                getMyServerList(false);
            }
        });
    }

    public void initView(View view) {
        loadingView = (LoadingView) view.findViewById(R.id.loading_view);
        pull_refresh_list = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        default_share_bg = (LinearLayout) view.findViewById(R.id.default_share_bg);

        listView = pull_refresh_list.getRefreshableView();
        listView.setDivider(new ColorDrawable(0xffdddddd));
        listView.setDividerHeight(1);
        pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                isPullDown = true;
                // Pull-down resets to the first page and replaces the list.
                max_id = 0;
                isRefresh = true;
                getMyServerList(false);
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase refreshView) {
                if (services != null && services.length > 0) {
                    // Pages by the last item's feed id. With 10 items whose last feed id is 57,
                    // max_id becomes 57 and the response is appended.
                    max_id = services[services.length - 1].getFeed_id();
                    isRefresh = false;
                    getMyServerList(false);
                } else {
                    // With nothing loaded there is no page to fetch. The indicator is closed after
                    // 200 ms so the pull-up spinner does not stay open.
                    final Handler handler = new Handler();
                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            refreshView.onRefreshComplete();
                        }
                    };
                    handler.postDelayed(runnable, 200);
                }
            }
        });
        pull_refresh_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (is_del == 1) {
                    // position is reduced by one before indexing services, both here and in the
                    // other branches.
                    ActivityServiceDetail.callActivity(getActivity(), services[position - 1].getFeed_id(), true, null, -1);
                }else if(is_del == 2 || is_del==-2) {
                    initentServicePreviewActivity(services[position-1]);
                }else {
                    ActivityServiceDetail.callActivity(getActivity(), services[position - 1].getFeed_id(), true, null, -1);
                }
            }
        });
    }

    /**
     * 更新列表数据
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateService(EventBusIsDel event) {
        // Triggered by an EventBusIsDel post and run on the main thread. It reloads the first page
        // and replaces the list.
        isRefresh = true;
        max_id = 0;
        getMyServerList(false);
    }

    public void setRefresh() {
        pull_refresh_list.setRefreshing();
    }

    /**
     * 获取我的服务列表
     *
     * @param is_first
     */
    public void getMyServerList(final boolean is_first) {
        // Only the initial call shows the overlay. Every success and failure path hides it again.
        if (is_first) loadingView.show(listView);
        RequestParams params = new RequestParams();
        params.put("max_id", max_id);
        params.put("is_del", is_del);
        ApiHttpClient.get(new String[]{"WeiboExt", "my_service_timeline"}, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final String json) {
                // The HTTP callback work is posted to the list view's queue, so parsing and view
                // updates run on the UI thread.
                pull_refresh_list.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.hide(listView);
                        try {
                            //解析json
                            Gson gson = new Gson();
                            // The response is expected to be a JSON array of services. Anything
                            // else throws and lands in the catch below.
                            ServiceEntity[] service = gson.fromJson(json, ServiceEntity[].class);

                            // Append path (pull-up): a toast reports an empty page, then the new
                            // items are concatenated after the loaded ones.
                            if (!isRefresh) {
                                if (service != null && service.length > 0) {
                                } else {
                                    ToastUtils.showToast(R.string.list_load_no_data);
                                }
                                services = concat(services, service);
                            } else {
                                // Replace path: the "nothing to refresh" toast appears only after
                                // the user has pulled down at least once.
                                if (isPullDown && (service == null || service.length <= 0)) {
                                    ToastUtils.showToast(R.string.list_refresh_no_data);
                                }
                                services = service;
                            }
                            // The empty-state background is shown when the combined list is null
                            // or empty. In that case the adapter is given null.
                            if (services != null && services.length > 0) {
                                default_share_bg.setVisibility(View.GONE);
                                serverAdapter.setWeibos(services);
                                // Repainting goes through the Handler message rather than calling
                                // notifyDataSetChanged directly.
                                handle.sendEmptyMessage(1);
                            } else {
                                default_share_bg.setVisibility(View.VISIBLE);
                                serverAdapter.setWeibos(null);
                                handle.sendEmptyMessage(1);
                            }
                            pull_refresh_list.onRefreshComplete();
                        } catch (Exception e) {
                            // On a parse error the current list is kept. The empty background is
                            // shown only if nothing was ever loaded.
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
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pull_refresh_list.post(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure always shows the empty background, even when earlier
                        // items are still listed.
                        loadingView.hide(listView);
                        default_share_bg.setVisibility(View.VISIBLE);
                        pull_refresh_list.onRefreshComplete();
                    }
                });
            }
        });
    }

    /**
     * Message what 1 is the only code handled, and it tells the adapter its data changed.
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

    /**
     *  跳转服务预览页面
     * @param service
     */
    public void initentServicePreviewActivity(ServiceEntity service) {
        // Converts a ServiceEntity into the ModelWeibo shape that ServicePreviewActivity takes. It
        // builds two lists from attach_info in the same order: one of remarks and one of image
        // models.
        ArrayList<ServiceImageEntity> remarks = new ArrayList<>();
        ListData<ModelImageAttach> attachs = new ListData<>();
        // With no attachments both lists stay empty, but they are still set on the model.
        if (service.getAttach_info() != null && service.getAttach_info().size() != 0) {
            for (int i = 0; i < service.getAttach_info().size(); i++) {
                ServiceImageEntity entity = new ServiceImageEntity();
                entity.setRemark(service.getAttach_info().get(i).getRemark());
                remarks.add(entity);
            }
            for (int i = 0; i < service.getAttach_info().size(); i++) {
                ImageAttachEntity entity = service.getAttach_info().get(i);
                ModelImageAttach modelImageAttach = new ModelImageAttach();
                // Each image model copies the attachment's id, name, size variants, origin
                // dimensions and remark, tagged with the service's feed id.
                modelImageAttach.setId(entity.getAttach_id());
                modelImageAttach.setWeiboId(service.getFeed_id());
                modelImageAttach.setName(entity.getAttach_name());
                modelImageAttach.setMiddle(entity.getAttach_middle());
                modelImageAttach.setSmall(entity.getAttach_small());
                modelImageAttach.setOrigin(entity.getAttach_origin());

                modelImageAttach.setAttach_origin_height(entity.getAttach_origin_height());
                modelImageAttach.setAttach_origin_width(entity.getAttach_origin_width());

                modelImageAttach.setRemark(entity.getRemark());
                attachs.add(modelImageAttach);
            }
        }

        ModelWeibo modelWeibo = new ModelWeibo();
        modelWeibo.setContent(service.getContent().toString());
        modelWeibo.setRemarks(remarks);
        modelWeibo.setAttachImage(attachs);
        modelWeibo.setAddress(service.getAddress());
        // The post type is fixed to "postimage" for the preview.
        modelWeibo.setType("postimage");


        WeiboServiceExtEntity serviceExtEntity = new WeiboServiceExtEntity();

        // Service-specific fields are copied from the nested service object. play_introduce
        // becomes the description.
        serviceExtEntity.setLabel(service.getService().getLabel());
        serviceExtEntity.setPrices(service.getService().getPrices());
        serviceExtEntity.setPrice_type(service.getService().getPrice_type());
        serviceExtEntity.setDescription(service.getService().getPlay_introduce());
        serviceExtEntity.setWarm_prompt(service.getService().getWarm_prompt());
        serviceExtEntity.setUnsubscribe_terms(service.getService().getUnsubscribe_terms());

        modelWeibo.setService(serviceExtEntity);

        ServicePreviewActivity.callActivity(getActivity(), modelWeibo);
    }
}
