/*
 * Shows a paged, filterable list of services below a header that holds an image carousel and two
 * filter labels, city and tag. Arguments from newInstance seed the tag and area filters in
 * onCreate. initView builds the list and header and registers for EventBus, and initListener then
 * needs those views to exist. Tapping a label opens FragmentHomeAddressActivity, and the chosen
 * filter comes back through the EventBus handlers, which update tagID, areaID and the distance
 * fields and reload. The list request and its callback share isRefresh, listData and maxID as a
 * paging cursor, while getPicList separately rebuilds the carousel from homeCarouselBeen and
 * views.
 */
package cn.ixsazo.zc.android.homepage.Service;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.customview.CustomSwipeRefreshLayout;
import cn.ixsazo.zc.android.customview.HomeCustomHotService;
import cn.ixsazo.zc.android.customview.SwpipeListViewOnScrollListener;
import cn.ixsazo.zc.android.homepage.Bean.EventBusBean;
import cn.ixsazo.zc.android.homepage.Bean.EventBusInsDelList;
import cn.ixsazo.zc.android.homepage.Bean.HomeCarouselBean;
import cn.ixsazo.zc.android.homepage.Bean.HomeFragmentServiceBean;
import cn.ixsazo.zc.android.homepage.Bean.HomeSelectAddressBean;
import cn.ixsazo.zc.android.homepage.Bean.HomeSelectTagBean;
import cn.ixsazo.zc.android.homepage.FragmentHomeAddressActivity;
import cn.ixsazo.zc.android.homepage.Request.GetHomeServiceListRequest;
import cn.ixsazo.zc.android.homepage.Service.Adapter.ServiceListFragmentAdapter;
import cn.ixsazo.zc.android.util.Config;
import cn.ixsazo.zc.commonutils.DisplayUtil;
import cn.ixsazo.zc.entity.BrowerEntity;
import cn.ixsazo.zc.t4.android.BrowerActivity;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.android.fragment.FragmentSociax;
import cn.ixsazo.zc.t4.android.video.ActivityVideoDetail;
import cn.ixsazo.zc.t4.component.SmallDialog;
import cn.ixsazo.zc.util.StringUtil;
import cn.ixsazo.zc.util.ToastUtils;
import cn.ixsazo.zc.widget.CarouselViewpager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServiceListFragment extends FragmentSociax implements SwipeRefreshLayout.OnRefreshListener, PullToRefreshBase.OnRefreshListener2 {
    private LinearLayout fragment_service_ll_ads;    //轮播图
    private TextView fragment_service_city;
    private TextView fragment_service_label;

    private CustomSwipeRefreshLayout fragment_service_refresh_layout;
    private PullToRefreshListView fragment_service_PullToRefreshListView;
    private ListView listView;
    private ServiceListFragmentAdapter serviceListAdapter;
    private ArrayList<HomeFragmentServiceBean> listData = new ArrayList<>();
    private SmallDialog smallDialog;

    private Context mContext;

    /**
     * -1 in tagID and areaID means no filter; onCreate replaces them only when a non-empty
     * argument string parses.
     */
    private int tagID = -1;
    private int areaID = -1;
    /**
     * Page size sent with every list request.
     */
    private int count = 20;
    /**
     * Paging cursor: 0 for the first page, otherwise the feed_id of the last loaded item, as set
     * in the list request's success callback.
     */
    private int maxID = 0;
    private String distance = "";
    private String latitude = "";
    private String longitude = "";
    private String tagName = "";
    private String addressName = "";
    /**
     * True makes the next list request discard loaded rows and restart from maxID 0; false appends
     * the next page.
     */
    private boolean isRefresh = true; //是否刷新
    private CarouselViewpager viewpager;
    /**
     * Null until the first carousel response is parsed; clicks map back into it by position.
     */
    private List<HomeCarouselBean> homeCarouselBeen;
    /**
     * Banner views handed to the carousel, padded with a copy of the last item in front and the
     * first item at the end.
     */
    private List<RelativeLayout> views = new ArrayList<>();
    /**
     * Latest address and tag choices from EventBus, null until one arrives; the label click
     * handlers reopen the picker with them.
     */
    private HomeSelectAddressBean mHomeSelectAddressBean;
    private HomeSelectTagBean mHomeSelectTagBean;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_service;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the click handlers, which start the picker activity with this context.
        mContext = getActivity();
        if (getArguments() != null) {
            // tag_id and address_code arrive as strings; an empty or missing value leaves the -1
            // sentinel in place.
            if (getArguments().getString("tag_id") != null && !"".equals(getArguments().getString("tag_id"))) {
                tagID = Integer.parseInt(getArguments().getString("tag_id"));
            }
            if (getArguments().getString("address_code") != null && !"".equals(getArguments().getString("address_code"))) {
                areaID = Integer.parseInt(getArguments().getString("address_code"));
            }
            if (getArguments().getString("tag_name") != null || "".equals(getArguments().getString("tag_name"))) {
                tagName = getArguments().getString("tag_name");
            }
            if (getArguments().getString("address_name") != null || "".equals(getArguments().getString("address_name"))) {
                addressName = getArguments().getString("address_name");
            }
        }
    }

    /**
     * All four values are stored as strings under the keys that onCreate reads back.
     */
    public static ServiceListFragment newInstance(String tag_id, String tag_name, String address_code, String address_name) {
        ServiceListFragment fragmentService = new ServiceListFragment();
        Bundle args = new Bundle();
        args.putString("tag_id", tag_id);
        args.putString("tag_name", tag_name);
        args.putString("address_code", address_code);
        args.putString("address_name", address_name);
        fragmentService.setArguments(args);
        return fragmentService;
    }

    @Override
    public void initView() {
        // The dialog is shown at the start of each list request and dismissed in both callbacks.
        smallDialog = new SmallDialog(getActivity(), "请稍候...");
        viewpager = new CarouselViewpager(getActivity());
        fragment_service_refresh_layout = (CustomSwipeRefreshLayout) findViewById(R.id.fragment_service_refresh_layout);
        fragment_service_PullToRefreshListView = (PullToRefreshListView) findViewById(R.id.fragment_service_PullToRefreshListView);
        // Only pulling up from the list end triggers the pull-to-refresh control, for loading
        // more; pull-down refresh comes from the swipe layout instead.
        fragment_service_PullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        serviceListAdapter = new ServiceListFragmentAdapter(getActivity());
        // listView must be set before setListHead, which adds the header to it.
        listView = fragment_service_PullToRefreshListView.getRefreshableView();
        // Opaque light grey one-pixel dividers between rows.
        listView.setDivider(new ColorDrawable(0xffdddddd));
        listView.setDividerHeight(1);
        listView.setAdapter(serviceListAdapter);
        setListHead();
        // The scroll listener is given the swipe layout so list scrolling and the swipe layout are
        // linked.
        SwpipeListViewOnScrollListener swpipeListViewOnScrollListener = new SwpipeListViewOnScrollListener(fragment_service_refresh_layout);
        fragment_service_PullToRefreshListView.setOnScrollListener(swpipeListViewOnScrollListener);
        // Subscribers are registered with each new view and unregistered in onDestroyView.
        EventBus.getDefault().register(this);
    }

    private void setListHead() {
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_service_list_head, null);
        fragment_service_ll_ads = (LinearLayout) headView.findViewById(R.id.fragment_service_ll_ads);
        // The banner height is two fifths of the screen width, with integer division done first: a
        // width of 1080 gives 216 * 2 = 432 pixels.
        int width = DisplayUtil.getScreenWidth();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width / 5 * 2);
        fragment_service_ll_ads.setLayoutParams(params);
        fragment_service_city = (TextView) headView.findViewById(R.id.fragment_service_city);
        fragment_service_label = (TextView) headView.findViewById(R.id.fragment_service_label);
        // Names passed as arguments replace the default label text and switch to the theme colour.
        if (!tagName.equals("")) {
            fragment_service_label.setText(tagName);
            fragment_service_label.setTextColor(getResources().getColor(R.color.msy_theme_color));
        }
        if (!addressName.equals("")) {
            fragment_service_city.setText(addressName);
            fragment_service_city.setTextColor(getResources().getColor(R.color.msy_theme_color));
        }
        listView.addHeaderView(headView);
    }

    @Override
    public void initListener() {
        // The city and tag labels were created in setListHead, so this must run after initView.
        fragment_service_refresh_layout.setOnRefreshListener(this);
        fragment_service_PullToRefreshListView.setOnRefreshListener(this);
        fragment_service_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is seeded from the most specific state known: a selected area ID and
                // name, then a selected distance parsed to double, then the area code from the
                // arguments, otherwise no preselection.
                if (mHomeSelectAddressBean != null && StringUtil.isNotEmpty(mHomeSelectAddressBean.getAddressID()) && StringUtil.isNotEmpty(mHomeSelectAddressBean.getAddressName())) {
                    FragmentHomeAddressActivity.callActivity(mContext, FragmentHomeAddressActivity.TYPE_ADDRESS, mHomeSelectAddressBean.getAddressID(),
                            mHomeSelectAddressBean.getAddressName(),
                            "ServiceListFragment");
                } else if (mHomeSelectAddressBean != null && StringUtil.isNotEmpty(mHomeSelectAddressBean.getDistance())) {
                    FragmentHomeAddressActivity.callActivity(mContext, FragmentHomeAddressActivity.TYPE_ADDRESS, Double.parseDouble(mHomeSelectAddressBean.getDistance()),
                            "ServiceListFragment");
                } else if (areaID > 0) {
                    FragmentHomeAddressActivity.callActivity(mContext, FragmentHomeAddressActivity.TYPE_ADDRESS, areaID + "", null, "ServiceListFragment");
                } else {
                    FragmentHomeAddressActivity.callActivity(mContext, FragmentHomeAddressActivity.TYPE_ADDRESS, null, null, "ServiceListFragment");
                }
            }
        });
        fragment_service_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tag picked earlier through EventBus wins over the tag_id from the arguments.
                if (mHomeSelectTagBean != null && StringUtil.isNotEmpty(mHomeSelectTagBean.getTagID())) {
                    FragmentHomeAddressActivity.callActivity(mContext, FragmentHomeAddressActivity.TYPE_TAG, mHomeSelectTagBean.getTagID(), "ServiceListFragment");
                } else {
                    if (StringUtil.isNotEmpty(tagID + "")) {
                        FragmentHomeAddressActivity.callActivity(mContext, FragmentHomeAddressActivity.TYPE_TAG, tagID + "", "ServiceListFragment");
                    } else {
                        FragmentHomeAddressActivity.callActivity(mContext, FragmentHomeAddressActivity.TYPE_TAG, null, null, "ServiceListFragment");
                    }
                }
            }
        });
    }

    //切换地址栏的地址
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(HomeSelectAddressBean mHomeSelectAddressBean) {
        // An area ID takes priority over a distance. Picking an area clears the location fields,
        // picking a distance resets areaID to -1, and neither resets the label to its default
        // text.
        this.mHomeSelectAddressBean = mHomeSelectAddressBean;
        if (StringUtil.isNotEmpty(this.mHomeSelectAddressBean.getAddressID())) {
            areaID = Integer.parseInt(this.mHomeSelectAddressBean.getAddressID());
            distance = null;
            latitude = null;
            longitude = null;
            fragment_service_city.setText(this.mHomeSelectAddressBean.getAddressName());
            fragment_service_city.setTextColor(getResources().getColor(R.color.msy_theme_color));
        } else if (StringUtil.isNotEmpty(this.mHomeSelectAddressBean.getDistance())) {
            areaID = -1;
            distance = this.mHomeSelectAddressBean.getDistance();
            latitude = this.mHomeSelectAddressBean.getLatitude();
            longitude = this.mHomeSelectAddressBean.getLongitude();
            // The label shows the distance after StringUtil.subZeroAndDot, followed by the metres
            // unit.
            fragment_service_city.setText("附近：" + StringUtil.subZeroAndDot(distance) + "米");
            fragment_service_city.setTextColor(getResources().getColor(R.color.msy_theme_color));
        } else {
            areaID = -1;
            distance = null;
            latitude = null;
            longitude = null;
            fragment_service_city.setText("定位");
            fragment_service_city.setTextColor(getResources().getColor(R.color.msy_service_tag));
        }
        // Any filter change reloads from the first page and reloads the carousel for the new
        // areaID.
        isRefresh = true;
        initData();
    }

    //切换地址栏的标签
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(EventBusBean event) {
        // EventBusBean carries other events too, so only the service-list describe value is
        // handled, and its data is cast to HomeSelectTagBean.
        if (Config.SERVICELISTDESCRIBE.equals(event.getDescribe())) {
            this.mHomeSelectTagBean = (HomeSelectTagBean) event.getData();
            if (StringUtil.isNotEmpty(mHomeSelectTagBean.getTagID())) {
                tagID = Integer.parseInt(mHomeSelectTagBean.getTagID());
                fragment_service_label.setText(mHomeSelectTagBean.getTagName());
                fragment_service_label.setTextColor(getResources().getColor(R.color.msy_theme_color));
            } else {
                tagID = -1;
                fragment_service_label.setText("标签");
                fragment_service_label.setTextColor(getResources().getColor(R.color.msy_service_tag));
            }
            isRefresh = true;
            initData();
        }
    }

    //刷新服务列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateServiceList(EventBusInsDelList event) {
        // Items were inserted or deleted, so the list is rebuilt from the first page.
        isRefresh = true;
        // Unlike initData, this reloads only the list and leaves the carousel as it is.
        getHomeServiceListRequest();
    }

    @Override
    public void initIntentData() {

    }

    @Override
    public void initData() {
        // Loads the first page and, separately, the carousel for the current areaID; the two
        // requests finish independently.
        getHomeServiceListRequest();
        getPicList(areaID);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Load-more keeps maxID so the request continues after the last loaded item.
        isRefresh = false;
        getHomeServiceListRequest();
    }

    @Override
    public void onRefresh() {
        // Swipe-down refresh resets paging and also reloads the carousel.
        isRefresh = true;
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in initView so a destroyed view no longer receives events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化轮播图数据
     */
    private void initialize(boolean isScroll) {
        //轮播图片地址列表
        ArrayList<String> list = new ArrayList<>();
        int i;
        // Image URLs go to the carousel in their original order, unpadded.
        for (i = 0; i < homeCarouselBeen.size(); i++) {
            list.add(homeCarouselBeen.get(i).getImg_url());
        }

        // For items A, B, C the views become C, A, B, C, A: five views, so a cyclic pager can wrap
        // at both ends.
        views.add(getImageView(homeCarouselBeen.get(homeCarouselBeen.size() - 1)));
        for (i = 0; i < homeCarouselBeen.size(); i++) {
            views.add(getImageView(homeCarouselBeen.get(i)));
        }
        views.add(getImageView(homeCarouselBeen.get(0)));
        viewpager.setCycle(true);
        viewpager.setData(views, list, mAdCycleViewListener);
        // isScroll is false when there is only one image, so auto-advance and swiping are both
        // turned off.
        viewpager.setWheel(isScroll);
        viewpager.setTime(3000);
        viewpager.setIndicatorCenter();
        viewpager.getViewPager().setScrollable(isScroll);
        // The carousel view is added again on each load; getPicList removes the previous one
        // first.
        fragment_service_ll_ads.addView(viewpager.getView());
    }

    /**
     * Each banner gets the same two-fifths height as the header, and the play icon is made visible
     * only for video items.
     */
    private RelativeLayout getImageView(HomeCarouselBean attachment) {
        RelativeLayout relative = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_banner, null);
        int dispwidth = DisplayUtil.getScreenWidth();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dispwidth, dispwidth / 5 * 2);
        ImageView imageView = (ImageView) relative.findViewById(R.id.iv_viewflow_image);
        ImageView bofang = (ImageView) relative.findViewById(R.id.bofang);
        if("video".equals(attachment.getFunction_name())){
            bofang.setVisibility(View.VISIBLE);
        }
        imageView.setLayoutParams(params);

        // Glide loads the image at the banner size, showing the default banner drawable until it
        // arrives.
        Glide.with(getActivity())
                .load(attachment.getImg_url())
                .placeholder(R.drawable.home_banner)
                .crossFade()
                .override(dispwidth, dispwidth / 5 * 2)
                .into(imageView);

        return relative;
    }

    /**
     * 轮播图点击事件
     */
    CarouselViewpager.ImageCycleViewListener mAdCycleViewListener = new CarouselViewpager.ImageCycleViewListener() {
        @Override
        public void onImageClick(String info, int postion, View imageView) {
            if (viewpager != null && viewpager.isCycle() && homeCarouselBeen != null) {
                // Positions count the padded views, where index 0 is a copy of the last item, so
                // position 1 maps to homeCarouselBeen index 0.
                final HomeCarouselBean homeCarouselBean = homeCarouselBeen.get(postion - 1);
                if (homeCarouselBean != null) {
                    if ("video".equals(homeCarouselBean.getFunction_name())) {
                        Intent intent = new Intent(getActivity(), ActivityVideoDetail.class);
                        intent.putExtra("url", homeCarouselBean.getVideo_url());
                        startActivity(intent);
                    } else if ("webview".equals(homeCarouselBean.getFunction_name())) {
                        Intent intentBrower = new Intent(getActivity(), BrowerActivity.class);
                        BrowerEntity entity = new BrowerEntity();
                        entity.setUrl(homeCarouselBean.getUrl());
                        // The browser gets true for every scope except 2.
                        intentBrower.putExtra("scope", homeCarouselBean.getScope() != 2);
                        intentBrower.putExtra("data", entity);
                        startActivity(intentBrower);
                    }
                }
            }
        }
    };

    public void getPicList(int areaCode) {
        RequestParams params = new RequestParams();
        // areaCode may be -1 when no area is selected; application_type is always 2.
        params.put("area_id", areaCode);
        params.put("application_type", 2);
        ApiHttpClient.get(new String[]{"WeiboExt", "home_carousel_figure"}, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showToast(R.string.net_fail);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (!StringUtil.isEmpty(responseString)) {
                    Gson gson = new Gson();
                    try {
                        // Old images and views are cleared before parsing so the carousel is
                        // rebuilt rather than appended to.
                        if (homeCarouselBeen != null && homeCarouselBeen.size() > 0) {
                            homeCarouselBeen.clear();
                            views.clear();
                            fragment_service_ll_ads.removeAllViews();
                        }
                        homeCarouselBeen = gson.fromJson(responseString, new TypeToken<List<HomeCarouselBean>>() {
                        }.getType());
                        // An empty array clears the header so no carousel is shown.
                        if (homeCarouselBeen.size() != 0) {
                            initialize(homeCarouselBeen.size() != 1);

                        } else {
                            homeCarouselBeen.clear();
                            views.clear();
                            fragment_service_ll_ads.removeAllViews();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // An empty response also clears the carousel.
                    views.clear();
                    fragment_service_ll_ads.removeAllViews();
                }
            }
        });
    }

    public void getHomeServiceListRequest() {
        smallDialog.show();
        // On refresh the rows are dropped and the cursor reset before the request is built, so the
        // request sends maxID 0.
        if (isRefresh) {
            listData.clear();
            maxID = 0;
        }
        new GetHomeServiceListRequest(getActivity(), count, maxID, tagID, areaID, distance, latitude, longitude, new HomeCustomHotService.callBackRequest() {
            @Override
            public void onSuccess(ArrayList<HomeFragmentServiceBean> listBean) {
                smallDialog.dismiss();
                // New rows are appended, so a refresh relies on the clear done before the request.
                listData.addAll(listBean);
                serviceListAdapter.setListData(listData);
                if (listData.size() > 0) {
                    // The cursor becomes the last row's feed_id: after a page ending in feed_id
                    // 517, the next pull-up sends 517. If the response is empty it stays at the
                    // same value, or 0 when the list is empty.
                    maxID = Integer.parseInt(listData.get(listData.size() - 1).getFeed_id());
                }
                // Both refresh indicators are stopped whichever one started the request.
                fragment_service_refresh_layout.setRefreshing(false);
                fragment_service_PullToRefreshListView.onRefreshComplete();
            }

            @Override
            public void onFailure(String response) {
                smallDialog.dismiss();
                fragment_service_refresh_layout.setRefreshing(false);
                fragment_service_PullToRefreshListView.onRefreshComplete();
                ToastUtils.showToast(R.string.net_fail);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Page tracking is paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("ServiceListFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ServiceListFragment");
    }
}
