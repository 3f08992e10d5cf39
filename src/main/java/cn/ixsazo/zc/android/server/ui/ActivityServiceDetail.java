/*
 * Shows one service post in detail, loads the poster's profile and the first page of evaluations,
 * and lets the user like it, favorite it, buy it or start a chat about it. Loading is a chain of
 * callbacks: getActivityServiceDetail fetches the post, its onResponse calls getUserDetail, and
 * that onResponse calls getEvalua(1, 3), which hands weibo, userDetail and evaluateEntity to the
 * adapter and ends the pull-to-refresh. A floating tab bar (service, price, evaluate) appears once
 * the list scrolls past row 2. onScroll and the tab clicks share FirstItem, seletTab and isonClick
 * to keep the highlighted tab in step with the visible row. Like and favorite changes set
 * changeData, which finish() uses to return the updated post.
 */
package cn.ixsazo.zc.android.server.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.bean.ServiceEventBean;
import cn.ixsazo.zc.android.homepage.Bean.EventBusIsDel;
import cn.ixsazo.zc.android.server.Request.RequestGetDiggDetailList;
import cn.ixsazo.zc.android.server.adapters.ServiceDetailAdapter;
import cn.ixsazo.zc.android.server.domain.UserInfoBean;
import cn.ixsazo.zc.android.util.OkHttpHelper;
import cn.ixsazo.zc.api.ApiUserDetail;
import cn.ixsazo.zc.commonutils.DisplayUtil;
import cn.ixsazo.zc.commonutils.Logger;
import cn.ixsazo.zc.entity.UserDetailEntity;
import cn.ixsazo.zc.entity.WeiboServiceExtEntity;
import cn.ixsazo.zc.order.OrderCreateActivity;
import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.android.chat.ActivityChat;
import cn.ixsazo.zc.t4.model.ModelEvaluateEntity;
import cn.ixsazo.zc.t4.model.ModelImageAttach;
import cn.ixsazo.zc.t4.model.ModelWeibo;
import cn.ixsazo.zc.t4.unit.UnitSociax;
import cn.ixsazo.zc.unit.SociaxUIUtils;
import cn.ixsazo.zc.util.StringUtil;
import cn.ixsazo.zc.util.ToastUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quareto.tschat.bean.ExtTextEntity;
import com.quareto.tschat.chat.TSChatManager;
import com.quareto.tschat.widget.SmallDialog;
import com.yixia.camera.util.Log;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Registers itself as the list's scroll listener so that onScroll can drive the floating tab bar.
 * The weibo field is null until an extra supplies it or the detail request returns, so the like,
 * favorite, buy and chat handlers all check it first.
 */
public class ActivityServiceDetail extends QuaretoAbscractActivity implements AbsListView.OnScrollListener {

    /**
     * Log tag used by the Logger calls in the request callbacks.
     */
    private static String TAG = "ActivityServiceDetail";

    //存储的key
    private final static String WEIBOID = "weibo_id";
    /**
     * Keys for the Intent extras; callActivity writes them and initIntentData reads them back, so
     * both sides must use these same constants.
     */
    private final static String POSITION = "position";
    private final static String ISDEL = "is_del";
    private final static String WEIBO = "weibo";
    //微博Bean
    public ModelWeibo weibo;
    //判断数据是否发生改变
    public boolean changeData = false;
    public TextView tv_chat, tv_collect;
    private SociaxUIUtils soc;
    /**
     * 0 means no id was supplied; initData then shows an error toast instead of sending a request.
     */
    private int weibo_id;
    private int position;
    private boolean is_del = false;
    private ListView list_comment;
    private PullToRefreshListView pullRefresh;
    private ImageView activity_service_detail_backtop;
    private LinearLayout activity_detail_title;
    private TextView activity_detail_service, activity_detail_price, activity_detail_evaluate, tv_like, tv_pay_service;
    private ServiceDetailAdapter adapter;
    Button btn;
    /**
     * Filled by the parse step of getUserDetail and passed to the adapter in getEvalua.
     */
    private UserDetailEntity userDetail;
    private SmallDialog smallDialog;
    /**
     * Shared with the adapter. getEvalua clears and refills it only when a non-empty page arrives,
     * so an empty or unparsable reply keeps the earlier evaluations.
     */
    private List<ModelEvaluateEntity> evaluateEntity = new ArrayList<>();

    /**
     * Last firstVisibleItem reported by onScroll. The tab clicks only scroll while it is at least
     * 2, which is when the floating tab bar is shown.
     */
    private int FirstItem = 0;
    /**
     * Filled in initView in the order service, price, evaluate, and indexed by seletTab in
     * setTextBg.
     */
    private List<TextView> tabViews = new ArrayList<>();
    /**
     * Index (0 to 2) of the highlighted tab in tabViews.
     */
    private int seletTab = 0;
    /**
     * Set when a tab click or the adapter callback scrolls the list, so onScroll does not replace
     * the chosen tab with one derived from the row. A touch scroll clears it in
     * onScrollStateChanged.
     */
    private boolean isonClick = false;

    @Override
    public String getTitleCenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_service_detail;
    }

    /**
     * @param mContext
     * @param weibo_id
     * @param is_del   是否删除
     * @param weibo
     * @param position 位置
     */
    public static void callActivity(Context mContext, int weibo_id, boolean is_del, ModelWeibo weibo, int position) {

        Intent openServiceDetailIntent = new Intent(mContext, ActivityServiceDetail.class);
        Bundle data = new Bundle();
        // A value of -1 for weibo_id or position, or a null weibo, leaves that extra out, and
        // initIntentData then falls back to its defaults; is_del is always written. For example,
        // callActivity(ctx, -1, false, post, -1) sends only the post and the flag.
        if (weibo_id != -1)
            data.putSerializable(WEIBOID, weibo_id);
        if (weibo != null)
            data.putSerializable(WEIBO, weibo);
        if (position != -1)
            data.putSerializable(POSITION, position);
        data.putSerializable(ISDEL, is_del);
        openServiceDetailIntent.putExtras(data);
        mContext.startActivity(openServiceDetailIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Uses the base class's no-title setup. The order matters: initListen attaches handlers to
        // views found in initView, and initData needs the weibo_id that initIntentData reads.
        super.onCreateNoTitle(savedInstanceState);
        initView();
        initListen();
        initIntentData();
        //获取微博详情
        initData();
    }

    /**
     * 接收数据
     */
    private void initIntentData() {

        if (getIntent().hasExtra(WEIBOID)) {
            weibo_id = getIntent().getIntExtra(WEIBOID, 0);
        }
        if (getIntent().hasExtra(ISDEL)) {
            is_del = getIntent().getBooleanExtra(ISDEL, false);
        }
        // When a post is passed, its own id replaces any WEIBOID extra. For example, WEIBOID 12
        // together with a post whose id is 40 loads post 40.
        if (getIntent().hasExtra(WEIBO)) {
            weibo = (ModelWeibo) getIntent().getSerializableExtra(WEIBO);
            weibo_id = weibo.getWeiboId();
        }
        position = getIntent().getIntExtra(POSITION, 0);//如果没有值 默认是0
    }

    private void initData() {
        // With no id, nothing is requested and the list stays empty.
        if (weibo_id == 0) {
            Toast.makeText(this, "读取错误", Toast.LENGTH_SHORT).show();
        } else {
            getActivityServiceDetail();
        }
    }

    /**
     * 初始化控件布局
     */
    public void initView() {
        // One loading dialog is shared by every request; each callback path dismisses it.
        smallDialog = new SmallDialog(this, "加载中...");
        soc = new SociaxUIUtils();
        tv_chat = (TextView) findViewById(R.id.tv_chat);
        tv_collect = (TextView) findViewById(R.id.tv_collect);
        tv_like = (TextView) findViewById(R.id.tv_like);
        tv_pay_service = (TextView) findViewById(R.id.tv_pay_service);
        activity_service_detail_backtop = (ImageView) findViewById(R.id.activity_service_detail_backtop);
        activity_detail_service = (TextView) findViewById(R.id.activity_detail_service);
        tabViews.add(activity_detail_service);
        activity_detail_price = (TextView) findViewById(R.id.activity_detail_price);
        tabViews.add(activity_detail_price);
        activity_detail_evaluate = (TextView) findViewById(R.id.activity_detail_evaluate);
        tabViews.add(activity_detail_evaluate);
        activity_detail_title = (LinearLayout) findViewById(R.id.activity_detail_home_title);

        // The adapter is attached empty and gets its data in getEvalua's onResponse.
        adapter = new ServiceDetailAdapter(this);
        //-----显示详情，订单评价-----
        pullRefresh = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        //设置PulLrefresh样式 只能下拉
        pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        //实现下拉监听
        pullRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //获取服务详情
                getActivityServiceDetail();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        list_comment = pullRefresh.getRefreshableView();
        list_comment.setOnScrollListener(this);
        list_comment.setAdapter(adapter);
        //去掉滚动条
        list_comment.setVerticalScrollBarEnabled(false);

    }

    /**
     * 初始化监听事件
     */
    public void initListen() {

        /**
         * 赞
         */
        tv_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Requires a connection and a loaded post before a like request is sent.
                if (!soc.isNetworkConnected(ActivityServiceDetail.this)) {
                    ToastUtils.showToast(R.string.net_fail);
                } else {
                    if (weibo != null) {
                        changeDiggState();
                    }
                }
            }
        });

        tv_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!soc.isNetworkConnected(ActivityServiceDetail.this)) {
                    ToastUtils.showToast(R.string.net_fail);
                } else {
                    if (weibo != null) {
                        changeCollectionState();
                    }
                }
            }
        });

        /**
         * 点击立即购买
         */
        tv_pay_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Buying needs a loaded post that the current user did not publish, plus service
                // price data. Otherwise a toast is shown.
                if (weibo != null && Quareto.getMy().getUid() != weibo.getUid()) {
                    if (weibo.getService() != null && weibo.getService().getPrices() != null) {
                        Intent i = new Intent();
                        i.setClass(ActivityServiceDetail.this, OrderCreateActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("weibo", weibo);
                        i.putExtras(bundle);
                        startActivity(i);
                    } else {
                        Toast.makeText(ActivityServiceDetail.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // This branch covers both an unloaded post and the user's own post. It reports
                    // a network failure when offline and the own-service message otherwise.
                    if (!soc.isNetworkConnected(ActivityServiceDetail.this)) {
                        ToastUtils.showToast(R.string.net_fail);
                    } else {
                        Toast.makeText(ActivityServiceDetail.this, "该服务是您自己发布的，您不能购买自己的服务", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        /**
         * 聊天
         */
        tv_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (weibo != null && Quareto.getMy().getUid() != weibo.getUid()) {
                    // Builds the card sent with the new chat: type "goods", the first attached
                    // image's small version as icon, the post id, the post text as title, and
                    // "[服务]" as content.
                    ExtTextEntity extTextEntity = new ExtTextEntity();
                    extTextEntity.setFunction_name("goods");
                    if (weibo.getAttachImage() != null && weibo.getAttachImage().size() > 0) {
                        ModelImageAttach icon = weibo.getAttachImage().get(0);
                        extTextEntity.setIcon(icon.getSmall());
                    }
                    extTextEntity.setFeed_id("" + weibo.getWeiboId());
                    extTextEntity.setTitle(weibo.getContent());
                    extTextEntity.setContent("[服务]");
                    WeiboServiceExtEntity serviceExtEntity = weibo.getService();
                    // Finishes any open ActivityChat before the new conversation is created with
                    // ActivityChat as its target.
                    Activity activityChatDetail = Quareto.getActivityByName(ActivityChat.class.getName());
                    if (activityChatDetail != null) {
                        activityChatDetail.finish();
                    }
                    if (serviceExtEntity != null) {
                        // For a unit of "hour", the price reads "￥" +
                        // StringUtil.getMsyPrice(money) + "/hour".
                        extTextEntity.setPrice("￥" + StringUtil.getMsyPrice(serviceExtEntity.getMoney()) + "/" + serviceExtEntity.getUnit());
                    }
                    //创建会话
                    TSChatManager.createSingleChat(weibo.getUid(), weibo.getUsername(), weibo.getUserface(), extTextEntity, ActivityChat.class);
                } else {
                    if (!soc.isNetworkConnected(ActivityServiceDetail.this)) {
                        ToastUtils.showToast("连接聊天服务器失败，请稍候重试..");
                    } else {
                        Toast.makeText(ActivityServiceDetail.this, "该服务是您自己发布的,您不能和自己创建聊天", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        activity_service_detail_backtop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the tab bar and the button right away while jumping to row 0. onScroll
                // would also hide them, because the first visible row drops below 2.
                activity_detail_title.setVisibility(View.GONE);
                list_comment.setSelection(0);
                activity_service_detail_backtop.setVisibility(View.GONE);
            }
        });
        activity_detail_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tab clicks scroll to row 2 for service, row 4 for price and row 5 for
                // evaluate. isonClick is set before scrolling, so the onScroll callbacks caused by
                // setSelection keep this tab highlighted.
                if (FirstItem >= 2) {
                    seletTab = 0;
                    isonClick = true;
                    setTextBg();
                    list_comment.setSelection(2);
                }

            }
        });
        activity_detail_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click already runs on the main thread, so runOnUiThread runs the block at
                // once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (FirstItem >= 2) {
                            seletTab = 1;
                            isonClick = true;
                            setTextBg();
                            list_comment.setSelection(4);
                            // setSelectionFromTop leaves a 40dp gap above row 4 instead of pinning
                            // it to the very top of the list.
                            list_comment.setSelectionFromTop(4, DisplayUtil.dip2px(40));
                        }

                    }
                });
            }
        });

        activity_detail_evaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (FirstItem >= 2) {
                            seletTab = 2;
                            isonClick = true;
                            setTextBg();
                            list_comment.setSelection(5);
                            list_comment.setSelectionFromTop(5, DisplayUtil.dip2px(40));
                        }

                    }
                });
            }
        });
    }

    @Override
    public void finish() {

        // A result is set only after a successful like or favorite change. The caller then gets
        // RESULT_OK and the updated post under "weibo", and the two EventBus events notify other
        // screens. Without a change, no result is set.
        if (changeData) {
            Intent intent = new Intent();
            intent.putExtra("weibo", weibo);
            setResult(RESULT_OK, intent);
            EventBus.getDefault().post(new EventBusIsDel());
            EventBus.getDefault().post(new ServiceEventBean());
        }
        super.finish();
    }

    /**
     * 改变收藏状态
     */
    protected void changeCollectionState() {
        final SociaxUIUtils soc = new SociaxUIUtils();
        if (!soc.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        } else {
            smallDialog.show();
            RequestParams requestParams = new RequestParams();

            // The endpoint depends on the current flag: Weibo/favorite_weibo to add the post,
            // WeiboExt/unfavorite_weibo to remove it.
            requestParams.put("feed_id", weibo.getWeiboId());
            String[] mod_act;
            if (!weibo.isFavorited()) {
                mod_act = (new String[]{"Weibo", "favorite_weibo"});
            } else {
                mod_act = (new String[]{"WeiboExt", "unfavorite_weibo"});
            }
            ApiHttpClient.get(mod_act, requestParams, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    smallDialog.dismiss();
                    ToastUtils.showToast("获取数据失败！");
                }

                @TargetApi(17)
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    smallDialog.dismiss();
                    try {
                        JSONObject json = new JSONObject(responseString);
                        // Only status 1 flips the local flag, updates the icon and marks the data
                        // as changed. Any other status logs the server's msg.
                        if (json.getInt("status") == 1) {
                            ToastUtils.showToast("操作成功");
                            weibo.setFavorited(weibo.isFavorited() ? false : true);
                            if (weibo.isFavorited()) {
                                tv_collect.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.fuwuxiangqing_btn_shoucang), null, null);
                            } else {
                                tv_collect.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.uncollection), null, null);
                            }
                            changeData = true;
                        } else {
                            Logger.e(TAG, json.getString("msg"));
                            ToastUtils.showToast("操作失败");
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, "数据解析失败: ", e);
                        ToastUtils.showToast("操作失败");
                    }

                }
            });

        }
    }

    //获取服务详情
    public void getActivityServiceDetail() {
        SociaxUIUtils soc = new SociaxUIUtils();
        if (!soc.isNetworkConnected(this)) {
            ToastUtils.showToast(R.string.network_unavailable);
        } else {
            smallDialog.show();
            Map<String, String> params = new HashMap<>();
            // Requests the post for the current weibo_id, which initIntentData set from the
            // extras.
            params.put("feed_id", "" + weibo_id);
            OkHttpHelper.getInstance().get("WeiboExt", "weibo_detail", null, params, new Callback() {

                @Override
                public Object parseNetworkResponse(Response response, int id) throws Exception {
                    String result = response.body().string();
                    // The parse step replaces the shared weibo field with the server's copy before
                    // onResponse runs.
                    weibo = new ModelWeibo(new JSONObject(result), true);
                    return weibo;
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastUtils.showToast("获取数据失败！");
                    smallDialog.dismiss();
                    pullRefresh.onRefreshComplete();
                }

                @Override
                public void onResponse(Object response, int id) {
                    // Resyncs the id from the fresh post, refreshes the icons and continues the
                    // chain with the poster's uid. The dialog stays up until getUserDetail
                    // finishes.
                    weibo_id = weibo.getWeiboId();
                    setCollectionAndLike();
                    getUserDetail(weibo.getUid());
                }
            });

        }
    }

    //获取用户详情
    public void getUserDetail(int uid) {
        smallDialog.show();
        SociaxUIUtils soc = new SociaxUIUtils();
        if (!soc.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", "" + uid);
            OkHttpHelper.getInstance().get(ApiUserDetail.MOD_NAME, ApiUserDetail.USER_DETAIL, null, params, new Callback() {
                @Override
                public Object parseNetworkResponse(Response response, int id) throws Exception {
                    String result = response.body().string();
                    Gson gson = new Gson();
                    // Gson maps the whole response body onto UserDetailEntity.
                    userDetail = gson.fromJson(result, UserDetailEntity.class);
                    return userDetail;
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    pullRefresh.onRefreshComplete();
                    smallDialog.dismiss();
                    ToastUtils.showToast("获取数据失败！");
                }

                @Override
                public void onResponse(Object response, int id) {
                    smallDialog.dismiss();
                    // Loads the first page of evaluations, three per page, which completes the
                    // load chain.
                    getEvalua(1, 3);
                }
            });

        }
    }

    public void setCollectionAndLike() {
        // A missing service or appraise count shows 0. For example, a count of "12" gives
        // "评价(12)".
        if (weibo.getService() != null && weibo.getService().getAppraise_count() != null) {
            activity_detail_evaluate.setText("评价(" + weibo.getService().getAppraise_count() + ")");
        } else {
            activity_detail_evaluate.setText("评价(0)");
        }
        if (weibo.isFavorited()) {
            tv_collect.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.fuwuxiangqing_btn_shoucang), null, null);
        } else {
            tv_collect.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.uncollection), null, null);
        }
        // An isDigg value of 1 means the current user has liked the post; any other value shows
        // the unliked icon.
        if (weibo.getIsDigg() == 1) {
            tv_like.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.fuwuxiangqing_btn_dianzan), null, null);
        } else {
            tv_like.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.unlike), null, null);
        }
    }

    //获取评价
    public void getEvalua(int page, int count) {

        HashMap<String, String> params = new HashMap<>();
        params.put("feed_id", "" + weibo_id);
        params.put("count", "" + count);
        params.put("page", "" + page);
        OkHttpHelper.getInstance().get("WeiboExt", "service_comment_list", null, params, new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                String result = response.body().string();
                JSONObject jsonObject = new JSONObject(result);
                // The data array is parsed only when status is 1. In every case the method returns
                // the shared list, possibly unchanged.
                if (jsonObject.getInt("status") == 1) {
                    String data = jsonObject.getString("data");
                    Gson gson = new Gson();
                    List<ModelEvaluateEntity> evaluaList = gson.fromJson(data, new TypeToken<List<ModelEvaluateEntity>>() {
                    }.getType());
                    if (evaluaList != null && evaluaList.size() > 0) {
                        evaluateEntity.clear();
                        evaluateEntity.addAll(evaluaList);
                    }
                }
                return evaluateEntity;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showLongToastBottom("获取评价列表失败");
                pullRefresh.onRefreshComplete();
            }

            @Override
            public void onResponse(Object response, int id) {
                if (adapter != null) {
                    // The adapter gets a fixed count of 6 along with the post, the profile and the
                    // evaluations, and calls back when one of its own tab controls is pressed.
                    int adapterCount = 6;
                    adapter.setUserInfo(adapterCount, weibo, userDetail, new ServiceDetailAdapter.RadioGroupListen() {
                        @Override
                        public void onclick(final int tab, final int select) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // select is the tab to highlight and tab is the row to scroll
                                    // to. Row 2 is placed plainly; other rows get the 40dp top
                                    // gap.
                                    seletTab = select;
                                    setTextBg();
                                    // Set before the scroll runs, so the onScroll callbacks it
                                    // triggers do not override the chosen tab.
                                    isonClick = true;
                                    if (tab == 2) {
                                        list_comment.setSelection(tab);
                                    } else {
                                        list_comment.setSelection(tab);
                                        list_comment.setSelectionFromTop(tab, DisplayUtil.dip2px(40));
                                    }
                                }
                            });

                        }
                    }, evaluateEntity);
                    adapter.notifyDataSetChanged();
                    pullRefresh.onRefreshComplete();
                }
            }
        });

    }

    /**
     * 点赞要求,一个人只能赞和取消赞
     */
    protected void changeDiggState() {
        SociaxUIUtils soc = new SociaxUIUtils();
        if (!soc.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.network_unavailable,Toast.LENGTH_SHORT).show();
        } else {
            smallDialog.show();
            // Disabled so that a second tap cannot send another toggle while a request is running.
            // Every failure path and both getDiggList outcomes enable it again.
            tv_like.setClickable(false);
            final String mod_act;
            // Unlike when the post is currently liked (isDigg 1), otherwise like.
            if (weibo.getIsDigg() == 1) {
                mod_act = "undigg_weibo";
            } else {
                mod_act = "digg_weibo";
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("feed_id", "" + weibo.getWeiboId());
            OkHttpHelper.getInstance().get("Weibo", mod_act, null, params, new Callback() {
                @Override
                public Object parseNetworkResponse(Response response, int id) throws Exception {
                    String result = response.body().string();
                    return new JSONObject(result);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    tv_like.setClickable(true);
                    smallDialog.dismiss();
                    ToastUtils.showToast("获取数据失败！");
                }

                @Override
                public void onResponse(Object response, int id) {
                    try {
                        JSONObject json = (JSONObject) response;
                        if (json.getInt("status") == 1) {
                            changeData = true;
                            ToastUtils.showToast("操作成功");

                            // The local like state flips only after the server reports status 1.
                            // The icons are then refreshed and the like list reloaded, and the
                            // dialog stays up until getDiggList finishes.
                            if (weibo.getIsDigg() == 1) {
                                weibo.setIsDigg(0);
                            } else {
                                weibo.setIsDigg(1);
                            }

                            setCollectionAndLike();
                            getDiggList();
                        } else {

                            tv_like.setClickable(true);
                            smallDialog.dismiss();
                            Logger.e(TAG, json.getString("msg"));
                            ToastUtils.showToast("操作失败");
                        }
                    } catch (Exception e) {
                        tv_like.setClickable(true);
                        smallDialog.dismiss();
                        Logger.e(TAG, "数据解析失败: ", e);
                        ToastUtils.showToast("操作失败");
                    }
                }
            });

        }

    }

    public void getDiggList() {
        // Fetches the users who liked weibo_id. On success the list goes to the adapter; both
        // outcomes dismiss the dialog and enable the like button again.
        new RequestGetDiggDetailList(ActivityServiceDetail.this, 0, weibo_id, new DiggDetailListActivity.requestCallBack() {

            @Override
            public void onSuccess(ArrayList<UserInfoBean> diggDetailList) {
                tv_like.setClickable(true);
                smallDialog.dismiss();
                ToastUtils.showToast("操作成功");
                adapter.setDiggList(diggDetailList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String info) {
                tv_like.setClickable(true);
                smallDialog.dismiss();
                ToastUtils.showToast("操作成功");
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Only a touch scroll clears isonClick, which gives the highlight back to row-based
        // tracking in onScroll. Idle and fling states are only logged.
        switch (scrollState) {
            // 当不滚动时
            case OnScrollListener.SCROLL_STATE_IDLE:

                Logger.i("ActivityServiceDetail", "SCROLL_STATE_IDLE");
                break;
            // 当屏幕滚动且用户使用的触碰或手指还在屏幕上时
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                isonClick = false;
                Log.i("ActivityServiceDetail", "SCROLL_STATE_TOUCH_SCROLL");
                break;
            // 由于用户的操作，屏幕产生惯性滚动
            case OnScrollListener.SCROLL_STATE_FLING:
                Log.i("ActivityServiceDetail", "SCROLL_STATE_FLING");
                break;

        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stored on every callback so the tab clicks know whether the bar is showing.
        FirstItem = firstVisibleItem;
        // From row 2 onward the bar is shown. Rows 3, 4 and 5 map to tabs 0, 1 and 2 unless a
        // click set isonClick. For example, a fling that leaves row 4 first selects the price tab,
        // while row 2 leaves seletTab as it was.
        if (firstVisibleItem >= 2) {
            if (!isonClick) {
                if (firstVisibleItem == 3) {
                    seletTab = 0;
                } else if (firstVisibleItem == 4) {
                    seletTab = 1;
                } else if (firstVisibleItem == 5) {
                    seletTab = 2;
                }
            }
            setTextBg();
            if (View.GONE == activity_detail_title.getVisibility()) {
                Log.i("ActivityServiceDetail", " View.VISIBLE");
                // The bar and back-to-top button are made visible 10 ms later through a Handler on
                // the main looper.
                Handler handler = new Handler(getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity_service_detail_backtop.setVisibility(View.VISIBLE);
                        activity_detail_title.setVisibility(View.VISIBLE);
                    }
                }, 10);
            }
        } else {
            // Below row 2 the bar and button are hidden, and seletTab resets to 0 so the bar
            // reopens with the service tab highlighted.
            if (activity_detail_title.getVisibility() == View.VISIBLE) {
                Log.i("ActivityServiceDetail", " View.GONE");
                activity_service_detail_backtop.setVisibility(View.GONE);
                activity_detail_title.setVisibility(View.GONE);
                seletTab = 0;
            }
        }

    }

    //设置字体变化
    @TargetApi(16)
    public void setTextBg() {
        // Entries in tabViews were added as service, price, evaluate, so index i lines up with
        // seletTab values 0, 1 and 2.
        for (int i = 0; i < tabViews.size(); i++) {
            // The tab matching seletTab gets the selected text style and the blue bottom border;
            // every other tab gets the unselected style and no background.
            boolean isShow = false;
            if (i == seletTab) {
                isShow = true;
            } else {
                isShow = false;
            }
            tabViews.get(i).setTextAppearance(this, isShow ? R.style.ViewPagerButtonSelected : R.style.ViewPagerButtonUnselected);
            tabViews.get(i).setBackground(isShow ? getResources().getDrawable(R.drawable.bottom_border_blue) : null);
            // Padding is set again after setBackground, since a background drawable can replace
            // the view's padding; this keeps 7dp on both sides.
            tabViews.get(i).setPadding(UnitSociax.dip2px(this, 7), 0, UnitSociax.dip2px(this, 7), 0);
        }
    }
}
