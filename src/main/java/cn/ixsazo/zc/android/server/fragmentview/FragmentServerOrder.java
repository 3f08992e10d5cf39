/*
 * Lists orders of one type, optionally filtered by status, with pull-to-refresh paging and a
 * tap-through to order details. Type and status travel in the fragment arguments and are read back
 * in onCreateView. All loads go through getOrderList: its isRefresh flag decides whether to fetch
 * the first page and replace orderEntities, or fetch after max_id and append. The list reloads on
 * every onResume, after the detail screen returns RESULT_OK and when the adapter's refresh
 * callback fires.
 */
package cn.ixsazo.zc.android.server.fragmentview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.server.adapters.ServerOrderAdapter;
import cn.ixsazo.zc.android.server.iserver.OnRefreshOrderListener;
import cn.ixsazo.zc.android.server.ui.ActivityOrderDetail;
import cn.ixsazo.zc.entity.MyOrderEntity;
import cn.ixsazo.zc.t4.android.Quareto;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Arrays;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentServerOrder extends Fragment {

    private PullToRefreshListView pull_refresh_list;
    private LinearLayout default_share_bg;

    protected ListView listView;
    /**
     * Order id of the last loaded order, sent only with pull-up requests.
     */
    private String max_id;
    /**
     * Zero means no status filter. getOrderList omits the status parameter in that case.
     */
    private int status = 0;

    /**
     * Set by the adapter callback so the next successful parse re-attaches the adapter to the
     * list, then cleared.
     */
    private boolean isReset = false;
    private boolean isPullDown = false;

    private Quareto app;
    private ServerOrderAdapter serverAdapter;
    private MyOrderEntity[] orderEntities;

    private String type;

    public FragmentServerOrder() {
    }

    /**
     * The values are also put into the argument Bundle, so a fragment recreated through the empty
     * constructor can read them back in onCreateView.
     */
    public FragmentServerOrder(String type, int status, Quareto app) {
        this.status = status;
        this.app = app;
        this.type = type;
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("status", status);
        setArguments(args);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_server, null);
        // Arguments take priority over the constructor fields, and app is always taken from the
        // hosting activity.
        type = getArguments().getString("type");
        status = getArguments().getInt("status");
        app = (Quareto) getActivity().getApplication();
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including the first, reloads the first page.
        getOrderList(true);
    }

    public void onRefreshList() {
        getOrderList(true);
    }

    public void initView(View view) {
        pull_refresh_list = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        default_share_bg = (LinearLayout) view.findViewById(R.id.default_share_bg);

        listView = pull_refresh_list.getRefreshableView();
        listView.setDivider(new ColorDrawable(0xffdddddd));
        listView.setDividerHeight(1);
        pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                isPullDown = true;
                getOrderList(true);
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase refreshView) {
                if (orderEntities != null && orderEntities.length > 0) {

                    // With the last loaded order id stored, the next request fetches the following
                    // page and appends it.
                    max_id = orderEntities[orderEntities.length - 1].getOrder_id();
                    getOrderList(false);
                } else {
                    // Nothing is loaded, so the indicator is closed after 200 ms instead of
                    // requesting a page.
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
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Intent intent = new Intent(getActivity(), ActivityOrderDetail.class);
                intent.putExtra("type", type);
                // position is reduced by one before indexing orderEntities.
                intent.putExtra("order_id", orderEntities[position - 1].getOrder_id());
                // Request code 1; onActivityResult reloads the list when the detail screen returns
                // RESULT_OK.
                startActivityForResult(intent,1);
            }
        });
        serverAdapter = new ServerOrderAdapter(getActivity(), app, type);
        serverAdapter.setOnRefreshOrderAdapter(new OnRefreshOrderListener() {
            @Override
            public void onRefresh() {
                isReset = true;
                getOrderList(true);
            }
        });
        serverAdapter.setOrderEntities(orderEntities);
        pull_refresh_list.setAdapter(serverAdapter);
    }

    /**
     * isRefresh true requests the first page (no max_id) and replaces the list. False sends max_id
     * and appends the result.
     */
    public void getOrderList(final boolean isRefresh) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", type);

        if (status != 0) {
            requestParams.put("status", status);
        }
        if (!isRefresh) {
            requestParams.put("max_id",max_id);
        }

        app.getOrderList().getOrderList(requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String json) {
                // Skips the response if the fragment is no longer attached, because the code below
                // needs getActivity and getResources.
                if (!isAdded()) return;
                try {
                    // A JSON object with status "0" marks an empty result: it clears the list on
                    // refresh, or only toasts on pull-up. An array response makes JSONObject
                    // throw, and the block is skipped.
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getString("status").equals("0")) {
                        if (!isRefresh) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.list_load_no_data), Toast.LENGTH_SHORT).show();

                        } else {
                            if (isPullDown) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.list_refresh_no_data), Toast.LENGTH_SHORT).show();
                            }
                            serverAdapter.setOrderEntities(null);
                            serverAdapter.notifyDataSetChanged();
                            default_share_bg.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {

                }
                try {
                    //解析json
                    Gson gson = new Gson();
                    // An array response is parsed into orders. An object response throws here, so
                    // the empty state set above is left in place.
                    MyOrderEntity[] entities = gson.fromJson(json, MyOrderEntity[].class);
                    default_share_bg.setVisibility(View.GONE);

                    if (!isRefresh) {
                        if (entities != null && entities.length > 0) {
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.list_load_no_data), Toast.LENGTH_SHORT).show();
                        }
                        // Pull-up appends. For example, 20 loaded orders plus 10 returned gives
                        // 30.
                        orderEntities = concat(orderEntities,entities);
                    } else {
                        if (isPullDown) {
                            if (entities == null || entities.length <= 0) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.list_refresh_no_data), Toast.LENGTH_SHORT).show();
                            }
                        }
                        orderEntities = entities;
                    }
                    serverAdapter.setOrderEntities(orderEntities);
                    // After an adapter-triggered reload, the adapter is set on the list again
                    // before notifying it.
                    if (isReset) {
                        pull_refresh_list.setAdapter(serverAdapter);
                        isReset = false;
                    }
                    serverAdapter.notifyDataSetChanged();
                } catch (Exception e) {

                }
                // Runs after both parse attempts, so the refresh indicator closes whether or not
                // either one succeeded.
                pull_refresh_list.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                default_share_bg.setVisibility(View.VISIBLE);
                pull_refresh_list.onRefreshComplete();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK reloads the first page, regardless of request code.
        if (resultCode == Activity.RESULT_OK) {
            getOrderList(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns a new array holding first's items followed by second's.
     */
    public static <T> T[] concat(T[] first, T[] second) {
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
