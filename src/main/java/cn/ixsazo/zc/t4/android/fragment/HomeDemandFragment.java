/*
 * Shows a server-fed, paged list of demands with two filter panels above it, one for addresses and
 * one for service tags. Each panel reports its selection through a callback, which fills
 * service_category or homeAddressList and sets a highlight flag. Pressing confirm reloads the
 * first page with those filters, and changeFilterColor then colours each header from its flag.
 * Pull-down replaces the list, and pull-up appends the next page, using the last item's demand_id
 * as max_id. The tag list loads separately and shows a retry row if that load fails.
 */
package cn.ixsazo.zc.t4.android.fragment;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.adapter.HomeDemandListAdapter;
import cn.ixsazo.zc.android.demand.manager.AdapterDemandService;
import cn.ixsazo.zc.android.demand.manager.OnDemandAdapterListener;
import cn.ixsazo.zc.entity.DemandServiceTagEntity;
import cn.ixsazo.zc.entity.TouristDemandEntity;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.component.SmallDialog;
import cn.ixsazo.zc.util.StringUtil;
import cn.ixsazo.zc.widget.FilterAddressNoLocattionView;
import cn.ixsazo.zc.widget.PreViewGridView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Implements both the pull listener and the scroll listener, so the one instance is registered for
 * both in initView.
 */
public class HomeDemandFragment extends FragmentSociax implements PullToRefreshBase.OnRefreshListener2<ListView>, AbsListView.OnScrollListener {

    private LinearLayout home_nearpeople_ll_all;
    private PullToRefreshListView home_nearpeople_PullToRefreshListView;
    /**
     * The adapter is built on this exact list, so it is only cleared and appended to, never
     * reassigned.
     */
    private ArrayList<TouristDemandEntity.DataBean> demandList = new ArrayList<TouristDemandEntity.DataBean>();

    /**
     * Paging cursor: the demand_id of the last item in the latest non-empty page, sent as max_id
     * on pull-up.
     */
    private String demand_id;
    protected ListView listView;

    private View home_demand_fragment_filterte_view;
    private TextView home_demand_fragment_tv_all;
    private TextView home_demand_fragment_tv_filtrate;
    private RelativeLayout home_demand_rl_filter;
    private TextView home_demand_tv_filter_sure;
    private TextView home_demand_tv_filter_clear;
    private PreViewGridView home_demand_filterte_pregridView;
    private HomeDemandListAdapter demandListAdpater;
    private AdapterDemandService demandAdapter;

    /**
     * Comma-terminated tag ids, e.g. ids 3 and 7 give "3,7,"; the trailing comma is cut before
     * sending, and an empty string means no tag filter.
     */
    private String service_category = "";

    private Drawable drawableDown;
    private Drawable drawableUp;

    /**
     * Copied from onScroll so onScrollStateChanged, which gets no position, can test it.
     */
    private int firstVisibleItem = 0;

    public FilterAddressNoLocattionView addressView;

    /**
     * Holds whatever list the address view last passed to selectAddress; the clear button empties
     * it in place.
     */
    private ArrayList<Integer> homeAddressList = new ArrayList<Integer>();

    private LinearLayout ll_refresh;

    /**
     * These two flags record whether each filter has a non-empty selection; changeFilterColor
     * reads them to colour the headers.
     */
    private boolean demandLabelIsChange = false;
    private boolean demandAddressIsChange = false;
    /**
     * Makes the address view's resetData run only on the first open of that panel.
     */
    private boolean isFirstClickAdressFliter = true;
    private SmallDialog smallDialog;

    @Override
    public int getLayoutId() {
        return R.layout.home_demand_fragment;
    }

    @Override
    public void initView() {
        // One dialog instance, shown at the start of every list request and dismissed in both
        // result branches.
        smallDialog = new SmallDialog(getActivity(),"请稍等");
        home_demand_fragment_tv_all = (TextView) findViewById(R.id.home_demand_fragment_tv_all);
        home_demand_fragment_tv_filtrate = (TextView) findViewById(R.id.home_demand_fragment_tv_filtrate);
        home_nearpeople_ll_all = (LinearLayout) findViewById(R.id.home_nearpeople_ll_all);
        home_nearpeople_PullToRefreshListView = (PullToRefreshListView) findViewById(R.id.home_nearpeople_PullToRefreshListView);
        // BOTH enables both gestures, which route to onPullDownToRefresh (first page) and
        // onPullUpToRefresh (next page).
        home_nearpeople_PullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        home_nearpeople_PullToRefreshListView.setOnRefreshListener(this);

        listView = home_nearpeople_PullToRefreshListView.getRefreshableView();// 获得listview
        listView.setDivider(new ColorDrawable(0xffdddddd));
        listView.setDividerHeight(1);
        listView.setOnScrollListener(this);
        demandListAdpater = new HomeDemandListAdapter(getActivity(), demandList);
        listView.setAdapter(demandListAdpater);

        home_demand_rl_filter = (RelativeLayout) findViewById(R.id.home_demand_rl_filter);
        home_demand_tv_filter_sure = (TextView) findViewById(R.id.home_demand_tv_filter_sure);
        home_demand_tv_filter_clear = (TextView) findViewById(R.id.home_demand_tv_filter_clear);
        home_demand_fragment_filterte_view = findViewById(R.id.home_demand_fragment_filterte_view);
        // The tag grid and the retry row live inside the filter panel view, so they are looked up
        // from it and not from the fragment root.
        home_demand_filterte_pregridView = (PreViewGridView) home_demand_fragment_filterte_view.findViewById(R.id.home_demand_filterte_pregridView);

        ll_refresh = (LinearLayout) home_demand_fragment_filterte_view.findViewById(R.id.ll_refresh);

        demandAdapter = new AdapterDemandService(getActivity());
        demandAdapter.setOnDemandAdapterListener(new OnDemandAdapterListener() {
            @Override
            public void serviceCheckedCallback(List<DemandServiceTagEntity.ServiceTag> data) {
                // The string is rebuilt from the full checked set on every callback, so unchecking
                // a tag drops its id. An empty set also clears the label flag.
                service_category = "";

                if (data.size() != 0) {
                    demandLabelIsChange = true;
                    for (int i = 0; i < data.size(); i++) {
                        service_category += data.get(i).getUu_service_category_id() + ",";
                    }
                } else {
                    demandLabelIsChange = false;
                }
            }

        });
        home_demand_filterte_pregridView.setAdapter(demandAdapter);

        drawableDown = getResources().getDrawable(R.drawable.arrow_down_filter);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
        // here or the arrow has zero size.
        drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(), drawableDown.getMinimumHeight());

        drawableUp = getResources().getDrawable(R.drawable.arrow_up_filter);
        drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());

        addressView = (FilterAddressNoLocattionView) findViewById(R.id.home_demand_fragment_filterte_address);
        addressView.setiAddressSelect(new FilterAddressNoLocattionView.addressSelectInterface() {
            @Override
            public void selectAddress(ArrayList<Integer> addressList) {
                // An empty selection clears the address flag, so the header falls back to black.
                homeAddressList = addressList;
                if (addressList.size() == 0) {
                    demandAddressIsChange = false;
                } else {
                    demandAddressIsChange = true;
                }
            }
        });

        // The first page and the tag list are requested as soon as the views exist; the two
        // requests are independent.
        getDemandList(true);
        getDemandServiceTags();

    }

    @Override
    public void initData() {
    }

    @Override
    public void initIntentData() {
    }

    @Override
    public void initListener() {

        ll_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry row is only made visible by a failed tag request, so a click here
                // simply repeats that request.
                getDemandServiceTags();
            }
        });

        home_demand_fragment_tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // resetData runs once, before the panel is first shown; later opens keep the
                // earlier selection.
                if (isFirstClickAdressFliter) {
                    addressView.resetData();
                    isFirstClickAdressFliter = false;
                }
                // This toggles the address panel. Opening it hides the parent's animated bar and
                // the list, shows the confirm/clear row, and marks this header active. Closing it
                // restores the list and recolours both headers from the flags, without reloading.
                if (addressView.getVisibility() == View.GONE) {
                    FragmentHome.getInstance().animatorHide();
                    addressView.setVisibility(View.VISIBLE);
                    home_nearpeople_ll_all.setVisibility(View.GONE);
                    home_demand_rl_filter.setVisibility(View.VISIBLE);
                    home_demand_fragment_tv_filtrate.setCompoundDrawables(null, null, drawableDown, null);
                    home_demand_fragment_tv_filtrate.setTextColor(getResources().getColor(R.color.black));
                    home_demand_fragment_tv_all.setCompoundDrawables(null, null, drawableUp, null);
                    home_demand_fragment_tv_all.setTextColor(getResources().getColor(R.color.msy_color));
                } else {
                    FragmentHome.getInstance().animatorShow(true);
                    addressView.setVisibility(View.GONE);
                    home_nearpeople_ll_all.setVisibility(View.VISIBLE);
                    home_demand_rl_filter.setVisibility(View.GONE);
                    home_demand_fragment_tv_filtrate.setCompoundDrawables(null, null, drawableDown, null);
                    home_demand_fragment_tv_all.setCompoundDrawables(null, null, drawableDown, null);
                    changeFilterColor();
                }
                // The tag panel is always closed here, so at most one panel is open at a time.
                home_demand_fragment_filterte_view.setVisibility(View.GONE);

            }
        });

        home_demand_fragment_tv_filtrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same toggle for the tag panel, with the active arrow and colour on
                // the filter header instead.
                if (home_demand_fragment_filterte_view.getVisibility() == View.GONE) {
                    FragmentHome.getInstance().animatorHide();
                    home_nearpeople_ll_all.setVisibility(View.GONE);
                    home_demand_fragment_filterte_view.setVisibility(View.VISIBLE);
                    home_demand_rl_filter.setVisibility(View.VISIBLE);
                    home_demand_fragment_tv_filtrate.setCompoundDrawables(null, null, drawableUp, null);
                    home_demand_fragment_tv_filtrate.setTextColor(getResources().getColor(R.color.msy_color));
                    home_demand_fragment_tv_all.setCompoundDrawables(null, null, drawableDown, null);
                    home_demand_fragment_tv_all.setTextColor(getResources().getColor(R.color.black));
                } else {

                    FragmentHome.getInstance().animatorShow(true);
                    home_nearpeople_ll_all.setVisibility(View.VISIBLE);
                    home_demand_fragment_filterte_view.setVisibility(View.GONE);
                    home_demand_rl_filter.setVisibility(View.GONE);
                    home_demand_fragment_tv_filtrate.setCompoundDrawables(null, null, drawableDown, null);
                    home_demand_fragment_tv_all.setCompoundDrawables(null, null, drawableDown, null);
                    changeFilterColor();
                }
                // Closes the address panel for the same one-panel-at-a-time rule.
                addressView.setVisibility(View.GONE);
            }
        });

        home_demand_tv_filter_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm closes both panels and resets both headers to black. It then loads page
                // one with the current filters. changeFilterColor runs last, so it re-highlights
                // any header whose filter is still set.
                FragmentHome.getInstance().animatorShow(true);
                home_nearpeople_ll_all.setVisibility(View.VISIBLE);
                home_demand_fragment_filterte_view.setVisibility(View.GONE);
                addressView.setVisibility(View.GONE);
                home_demand_rl_filter.setVisibility(View.GONE);
                home_demand_fragment_tv_filtrate.setCompoundDrawables(null, null, drawableDown, null);
                home_demand_fragment_tv_filtrate.setTextColor(getResources().getColor(R.color.black));
                home_demand_fragment_tv_all.setCompoundDrawables(null, null, drawableDown, null);
                home_demand_fragment_tv_all.setTextColor(getResources().getColor(R.color.black));
                getDemandList(true);
                changeFilterColor();
            }
        });

        home_demand_tv_filter_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing only resets the selection, the chosen tags and the highlight flags; the
                // list is not reloaded until the confirm button is pressed.
                demandAdapter.notifyDataSetChanged();
                service_category = "";
                addressView.selectClear();
                homeAddressList.clear();
                demandAddressIsChange = false;
                demandLabelIsChange = false;
            }
        });
    }

    /*
     * 改变过滤后的提示字体颜色
     */
    private void changeFilterColor() {
        // A header shows the accent colour only while its filter has at least one selection;
        // otherwise it is black.
        if (demandAddressIsChange) {
            home_demand_fragment_tv_all.setTextColor(getResources().getColor(R.color.msy_color));
        } else {
            home_demand_fragment_tv_all.setTextColor(getResources().getColor(R.color.black));
        }
        if (demandLabelIsChange) {
            home_demand_fragment_tv_filtrate.setTextColor(getResources().getColor(R.color.msy_color));
        } else {
            home_demand_fragment_tv_filtrate.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * 获取需求列表
     */
    public void getDemandList(final boolean isRefresh) {
        // Builds the query from the current filter state and sends 20 items per page. Tags "3,7,"
        // are sent as service_category=3,7, and addresses [110, 120] as city_id=110,120. An empty
        // filter omits its parameter entirely.
        smallDialog.show();
        RequestParams params = new RequestParams();
        if (!"".equals(service_category)) {
            params.put("service_category", service_category.substring(0, service_category.length() - 1));
        }
        if (isRefresh) {
            // max_id 0 asks for the first page; a pull-up sends the stored cursor instead.
            params.put("max_id", 0);
        } else {
            params.put("max_id", demand_id);
        }

        int addressListSize = homeAddressList.size();
        if (addressListSize != 0) {
            String strAddress = "";
            for (int i = 0; i < addressListSize; i++) {
                strAddress = strAddress + homeAddressList.get(i) + ",";
            }
            params.put("city_id", strAddress.substring(0, strAddress.length() - 1));
        }
        // count and type are fixed for every request from this screen.
        params.put("count", 20);
        params.put("type", 1);
        ApiHttpClient.get(new String[] { "DemandExt", "demandList" }, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, final String responseString) {
                // onRefreshComplete is posted to run after this callback returns, not called
                // inline.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        home_nearpeople_PullToRefreshListView.onRefreshComplete();
                    }
                });
                Gson gson = new Gson();
                // Parsing happens before the status check; any status other than 1 leaves the list
                // and cursor unchanged.
                TouristDemandEntity demandEntity = gson.fromJson(responseString, TouristDemandEntity.class);
                smallDialog.dismiss();
                if (demandEntity.getStatus() == 1) {
                    int size = 0;
                    // Clearing only on refresh is what makes pull-down replace the list while
                    // pull-up appends to it.
                    if (isRefresh) {
                        demandList.clear();
                    }
                    if (demandEntity.getData() == null) {
                        size = 0;
                    } else {
                        size = demandEntity.getData().size();
                    }
                    if (size != 0) {
                        for (int j = 0; j < size; j++) {
                            demandList.add(demandEntity.getData().get(j));
                        }
                        // The cursor moves only when the page had items, so after an empty page
                        // the next pull-up sends the same max_id again.
                        demand_id = demandEntity.getData().get(size - 1).getDemand_id();
                    }
                    // demandList is the same list the adapter was built with, so it is changed
                    // in place and the adapter notified, also when a refresh emptied it. Assigning
                    // a new list would leave the adapter showing the old one.
                    demandListAdpater.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        home_nearpeople_PullToRefreshListView.onRefreshComplete();
                    }
                });
                // On failure the list and cursor stay as they were, so the user can simply pull
                // again.
                smallDialog.dismiss();
            }
        });
    }

    /**
     * 获取标签信息
     */
    public void getDemandServiceTags() {
        // Success always hides the retry row, even when the body is empty and nothing is applied.
        // Failure shows the row, whose click repeats this request.
        ApiHttpClient.get(new String[] { "DemandExt", "getDemandServiceLabel" }, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ll_refresh.setVisibility(View.GONE);
                if (StringUtil.isNotEmpty(responseString)) {
                    Gson gson = new Gson();
                    DemandServiceTagEntity demandServiceTag = gson.fromJson(responseString, DemandServiceTagEntity.class);
                    if (demandServiceTag.getStatus() == 1) {
                        // Tags are applied only when the status is 1; otherwise the grid keeps
                        // what it had.
                        demandAdapter.setServiceTags(demandServiceTag.getData());
                        demandAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ll_refresh.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // This ends the pull animation at once and then reloads page one; the request handlers
        // also call onRefreshComplete when they finish.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                home_nearpeople_PullToRefreshListView.onRefreshComplete();
            }
        });
        getDemandList(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Fetches the page after demand_id and appends it.
        getDemandList(false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Once scrolling stops past the second row, the parent's animated bar is hidden.
        if (scrollState == SCROLL_STATE_IDLE && firstVisibleItem > 1) {
            FragmentHome.getInstance().animatorHide();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        // When the last visible index reaches the end of the list, the bar is hidden. For example,
        // first 10, visible 5 and total 15 give 15 == 15. At the top of the list it is shown
        // again.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            FragmentHome.getInstance().animatorHide();
        }
        if (firstVisibleItem == 0) {
            FragmentHome.getInstance().animatorShow(true);
        }
    }

    /**
     * Closes whichever filter panel is open and recolours the headers from the flags. It neither
     * reloads the list nor calls animatorShow.
     */
    public void setViewGone() {
        if (addressView.getVisibility() == View.VISIBLE) {
            addressView.setVisibility(View.GONE);
            home_nearpeople_ll_all.setVisibility(View.VISIBLE);
            home_demand_rl_filter.setVisibility(View.GONE);
            home_demand_fragment_tv_filtrate.setCompoundDrawables(null, null, drawableDown, null);
            home_demand_fragment_tv_all.setCompoundDrawables(null, null, drawableDown, null);
            changeFilterColor();
        }

        if (home_demand_fragment_filterte_view.getVisibility() == View.VISIBLE) {
            home_nearpeople_ll_all.setVisibility(View.VISIBLE);
            home_demand_fragment_filterte_view.setVisibility(View.GONE);
            home_demand_rl_filter.setVisibility(View.GONE);
            home_demand_fragment_tv_filtrate.setCompoundDrawables(null, null, drawableDown, null);
            home_demand_fragment_tv_all.setCompoundDrawables(null, null, drawableDown, null);
            changeFilterColor();
        }
    }

    /**
     * Declares the same two operations this fragment calls on addressView: resetData on the first
     * open and selectClear on clear.
     */
    public interface FilterDemandSelectInterFace {
        void resetData();

        void selectClear();
    }
}
