/*
 * Shows one order's details to the current user as either its buyer or its seller, loading them
 * from the server by the "order_id" intent extra. onResume calls initData, which opens a wait
 * dialog and calls getOrderDetail. A successful response stores the entity, the order status and
 * the viewer role ("buyer" or "seller") in fields. initViewData then fills the views, and
 * showDiffStatus picks the two bottom buttons and their action codes. A button click copies the
 * stored entity into a MyOrderEntity for OrderManageAction, whose callback with state 1 reloads
 * the order, so the click handlers read state left by the last successful load.
 */
package cn.ixsazo.zc.android.server.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.demand.manager.DemandDetailsActivity;
import cn.ixsazo.zc.commonutils.GlideUtils;
import cn.ixsazo.zc.commonutils.Logger;
import cn.ixsazo.zc.commonutils.glideconfig.GlideCircleTransform;
import cn.ixsazo.zc.entity.MyOrderEntity;
import cn.ixsazo.zc.entity.OrderDetailEntity;
import cn.ixsazo.zc.order.OrderManageAction;
import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.android.chat.ActivityChat;
import cn.ixsazo.zc.t4.android.popupwindow.PopUpWindowAlertDialog;
import cn.ixsazo.zc.t4.android.user.ActivityUserInfo_2;
import cn.ixsazo.zc.t4.component.SmallDialog;
import cn.ixsazo.zc.util.DateUtil;
import cn.ixsazo.zc.util.StringUtil;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quareto.tschat.bean.ExtTextEntity;
import com.quareto.tschat.chat.TSChatManager;

import java.util.List;

import org.apache.http.Header;

public class ActivityOrderDetail extends QuaretoAbscractActivity {
    private static final String TAG = ActivityOrderDetail.class.getSimpleName();

    /**
     * Request code for the seller remark screen; onActivityResult reloads on any RESULT_OK without
     * checking which request returned.
     */
    public static final int ADD_REMARK = 1;//卖家备注请求码

    private Quareto app;
    private TextView order_detail_status;//订单状态
    private TextView order_detail_id;//订单编号
    private TextView order_detail_date;//订单日期
    private TextView tv_seller_hint;//提示

    private TextView server_name;//用户名
    private ImageView server_photo;//用户头像

    private TextView order_server_title;//服务名称
    private TextView order_server_money;//服务金额
    private TextView order_server_money_detail;//服务金额详情
    private TextView order_server_location;//服务地址
    private TextView order_server_detail;//服务详情

    private TextView order_buyer_remark;//买家备注
    private LinearLayout ll_order_seller_remaker;//卖家备注
    private LinearLayout ll_remaker;
    private LinearLayout ll_refresh;
    private LinearLayout ll_order_bottom;//底部按钮
    private PullToRefreshScrollView sv_order_detail;//订单详情滚动区


    private TextView order_buyer_name;//联系人
    private TextView order_begin_date;//服务开始日期
    private TextView order_finish_date;//服务完成时间
    private LinearLayout ll_service_endtime;//服务完成日期父容器
    private TextView order_buyer_count;//购买数量
    private TextView order_buyer_money;//合计金额
    private OrderDetailEntity orderDetailEntity;//订单详情实体类

    private TextView btn_order_chat;
    private TextView btn_order_left;
    private TextView btn_order_right;
    private LinearLayout llServiceInfo = null;
    private PopUpWindowAlertDialog.Builder builder;//弹出框
    private LinearLayout order_buyer_phone_liner;
    private TextView order_buyer_phone;
    /**
     * Order status copied from the last loaded entity; showDiffStatus, showPhone and the seller
     * hint all branch on it.
     */
    private int status;
    private SmallDialog smallDialog;
    /**
     * Viewer role, set in getOrderDetail by comparing the current user's uid with the order's
     * buyer and seller uids; the click handlers call equals on it, so a load must have set it
     * before they run.
     */
    private String type;
    /**
     * Read from the intent on each initData and reused by the retry row, pull-to-refresh and the
     * seller remark screen.
     */
    private String order_id;
    /**
     * When true, finish also sets RESULT_OK for the caller.
     */
    private boolean isRequestSuccess = false;

    @Override
    public String getTitleCenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreateNoTitle(savedInstanceState);
        // initView must run before initListener, which attaches listeners to the views it looks
        // up; the data itself is loaded in onResume instead.
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means returning from any screen started here (pay, comment,
        // remark, profile) shows the server's current order state.
        initData();
    }

    private ImageButton tv_title_left;

    /**
     * 初始化View对象
     */
    public void initView() {
        tv_title_left = (ImageButton) findViewById(R.id.tv_title_left);
        order_detail_status = (TextView) findViewById(R.id.order_detail_status);
        order_detail_id = (TextView) findViewById(R.id.order_detail_id);
        order_detail_date = (TextView) findViewById(R.id.order_detail_date);
        server_name = (TextView) findViewById(R.id.server_name);
        server_photo = (ImageView) findViewById(R.id.server_photo);
        order_server_title = (TextView) findViewById(R.id.order_server_title);
        order_server_money = (TextView) findViewById(R.id.order_server_money);
        order_server_money_detail = (TextView) findViewById(R.id.order_server_money_detail);
        order_server_location = (TextView) findViewById(R.id.order_server_location);
        order_server_detail = (TextView) findViewById(R.id.order_server_detail);
        order_buyer_remark = (TextView) findViewById(R.id.order_buyer_remark);
        order_buyer_name = (TextView) findViewById(R.id.order_buyer_name);
        order_begin_date = (TextView) findViewById(R.id.order_begin_date);
        order_finish_date = (TextView) findViewById(R.id.order_finish_date);
        order_buyer_count = (TextView) findViewById(R.id.order_buyer_count);
        order_buyer_money = (TextView) findViewById(R.id.order_buyer_money);

        btn_order_chat = (TextView) findViewById(R.id.btn_order_chat);
        btn_order_left = (TextView) findViewById(R.id.btn_order_left);
        btn_order_right = (TextView) findViewById(R.id.btn_order_right);
        llServiceInfo = (LinearLayout) findViewById(R.id.order_detail_ll_service_info);
        ll_order_seller_remaker = (LinearLayout) findViewById(R.id.ll_order_seller_remaker);
        ll_remaker = (LinearLayout) findViewById(R.id.ll_remaker);
        ll_refresh = (LinearLayout) findViewById(R.id.ll_refresh);
        ll_order_bottom = (LinearLayout) findViewById(R.id.ll_order_bottom);
        sv_order_detail = (PullToRefreshScrollView) findViewById(R.id.sv_order_detail);
        tv_seller_hint = (TextView) findViewById(R.id.tv_seller_hint);
        ll_service_endtime = (LinearLayout) findViewById(R.id.ll_service_endtime);
        // Initial background only; initViewData later replaces it according to the order status.
        btn_order_right.setBackgroundColor(getResources().getColor(R.color.msy_color));
        order_buyer_phone = (TextView) findViewById(R.id.order_buyer_phone);
        order_buyer_phone_liner = (LinearLayout) findViewById(R.id.order_buyer_phone_liner);
        // Phone row, scroll area, bottom bar and seller hint stay hidden until a load succeeds;
        // getOrderDetail and showPhone are what show them again.
        order_buyer_phone_liner.setVisibility(View.GONE);
        sv_order_detail.setVisibility(View.GONE);
        ll_order_bottom.setVisibility(View.GONE);
        tv_seller_hint.setVisibility(View.GONE);
    }

    /**
     * 初始化Listener，根据不同操作操作不同的监听
     */
    public void initListener() {
        server_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityOrderDetail.this, ActivityUserInfo_2.class);
                // Opens the other party's profile: a buyer sees the seller's profile, any other
                // viewer sees the buyer's.
                if (type.equals("buyer")) {
                    intent.putExtra("uid", Integer.valueOf(orderDetailEntity.getSeller_uid()));
                } else {
                    intent.putExtra("uid", Integer.valueOf(orderDetailEntity.getBuyer_uid()));
                }
                ActivityOrderDetail.this.startActivity(intent);
            }
        });
        tv_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_order_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int toChatId;
                if (type.equals("buyer")) {//如果是买家则去聊天
                    toChatId = orderDetailEntity.getSeller_uid();
                } else {//如果是卖家，则去找对应的买家聊天
                    toChatId = orderDetailEntity.getBuyer_uid();
                }
                // When the chat target is the current user, a toast is shown instead of opening a
                // chat.
                if (Quareto.getMy().getUid() != toChatId) {
                    Activity activityChatDetail = Quareto.getActivityByName(ActivityChat.class.getName());
                    if (activityChatDetail != null) {
                        activityChatDetail.finish();
                    }
                    // The extension entity carries an order card into the chat, with "[订单]" as its
                    // plain-text body.
                    ExtTextEntity extTextEntity = new ExtTextEntity();
                    extTextEntity.setFunction_name("order");//添加功能性名称
                    extTextEntity.setStart_time(StringUtil.getTime(orderDetailEntity.getStart_time(), false));
                    extTextEntity.setEnd_time(StringUtil.getTime(orderDetailEntity.getEnd_time(), false));
                    // Service time is the start time alone, or start and end joined by "至" when
                    // end_time is non-null.
                    String serviceTime = null;
                    if (orderDetailEntity.getEnd_time() != null) {
                        serviceTime = DateUtil.getTime(orderDetailEntity.getStart_time(), false) + "至"
                                + DateUtil.getTime(orderDetailEntity.getEnd_time(), false);
                    } else {
                        serviceTime = DateUtil.getTime(orderDetailEntity.getStart_time(), false);
                    }
                    extTextEntity.setService_time(serviceTime);//添加服务时间
                    extTextEntity.setTitle(orderDetailEntity.getTitle());//添加标题
                    extTextEntity.setOrder_create_time(StringUtil.getTime(orderDetailEntity.getCtime(), true));//设置创建时间
                    extTextEntity.setIcon(orderDetailEntity.getAvatar_small());//设置头像，用于发送方显示
                    extTextEntity.setPrice(StringUtil.getMsyPrice(orderDetailEntity.getTotal() + "") + "元");//设置订单总金额
                    extTextEntity.setOrder_id(orderDetailEntity.getOrder_id() + "");//设置订单号
                    extTextEntity.setOrder_number(orderDetailEntity.getOrder_number());
                    extTextEntity.setContent("[订单]");//设置正文，用于正文显示
                    TSChatManager.createSingleChat(toChatId, orderDetailEntity.getUname(), orderDetailEntity.getAvatar_small(), extTextEntity,
                            ActivityChat.class);
                } else {
                    Toast.makeText(ActivityOrderDetail.this, "该服务是您自己发布的,您不能和自己创建聊天", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //底部左边的按钮点击
        btn_order_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action code comes from the tag setBtn stored; a hidden button gets a null
                // tag but cannot be clicked while GONE.
                int action = (Integer) view.getTag(R.id.tag_order_action);
                // The left button's entity omits the start time, end time and appeal flag that the
                // right button's entity carries.
                MyOrderEntity orderEntity = new MyOrderEntity();
                orderEntity.setOrder_id(orderDetailEntity.getOrder_id() + "");
                orderEntity.setSeller_uid(orderDetailEntity.getSeller_uid() + "");
                orderEntity.setFeed_id(orderDetailEntity.getFeed_id());
                orderEntity.setTotal(orderDetailEntity.getTotal() + "");
                orderEntity.setIs_comment(orderDetailEntity.getIs_comment());
                orderEntity.setComment_id(orderDetailEntity.getComment_id());
                orderEntity.setType(orderDetailEntity.getType());
                orderEntity.setDemand_id(orderDetailEntity.getDemand_id());
                actionClick(action, orderEntity);
            }
        });
        //底部右边的按钮点击
        btn_order_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int action = (Integer) view.getTag(R.id.tag_order_action);
                // Same copy as the left button plus start time, end time and is_appeal, which the
                // right-side actions can use.
                MyOrderEntity orderEntity = new MyOrderEntity();
                orderEntity.setFeed_id(orderDetailEntity.getFeed_id());
                orderEntity.setOrder_id(orderDetailEntity.getOrder_id() + "");
                orderEntity.setSeller_uid(orderDetailEntity.getSeller_uid() + "");
                orderEntity.setTotal(orderDetailEntity.getTotal() + "");
                orderEntity.setIs_comment(orderDetailEntity.getIs_comment());
                orderEntity.setComment_id(orderDetailEntity.getComment_id());
                orderEntity.setType(orderDetailEntity.getType());
                orderEntity.setDemand_id(orderDetailEntity.getDemand_id());
                orderEntity.setStart_time(orderDetailEntity.getStart_time());
                orderEntity.setEnd_time(orderDetailEntity.getEnd_time());
                orderEntity.setIs_appeal(orderDetailEntity.getIs_appeal());
                actionClick(action, orderEntity);
            }
        });
        //查看服务详情或需求详情
        llServiceInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Type 2 orders came from a demand and open its details with type 4; type 0 opens
                // the service detail only for a non-zero feed_id; any other type does nothing.
                if (orderDetailEntity.getType() == 2) {//从需求发布的订单
                    Intent intent = new Intent(ActivityOrderDetail.this, DemandDetailsActivity.class);
                    intent.putExtra("type", 4);
                    intent.putExtra("demand_id", orderDetailEntity.getDemand_id() + "");
                    startActivity(intent);
                } else if (orderDetailEntity.getType() == 0) {
                    if (orderDetailEntity.getFeed_id() != 0) {
                        ActivityServiceDetail.callActivity(ActivityOrderDetail.this, orderDetailEntity.getFeed_id(), true, null, -1);
                    }
                }
            }
        });
        // The hint is only made visible for a seller on a status 2 order, and the click rechecks
        // the same condition before opening the remark screen.
        tv_seller_hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //如果是等待卖方接单，且是卖家
                if (type.equals("seller") && status == 2) {
                    //去添加卖家备注页面
                    Intent intent = new Intent(ActivityOrderDetail.this, ActivitySellerRemark.class);
                    intent.putExtra("order_id", order_id);
                    // The remark screen's result comes back to onActivityResult, which reloads the
                    // order so the new remark appears.
                    startActivityForResult(intent, ADD_REMARK);
                }
            }
        });
        //重新加载订单详情
        ll_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Retry row shown after a failed load; tapping it repeats the request with the
                // same order id.
                getOrderDetail(order_id);
            }
        });
        sv_order_detail.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getOrderDetail(order_id);
            }
        });
    }

    //执行点击动作
    private void actionClick(int action, MyOrderEntity orderEntity) {
        // A callback with state 1 runs initData, which reloads the order behind a new wait dialog;
        // any other state leaves the screen as it is.
        OrderManageAction orderManageAction = new OrderManageAction(this);
        orderManageAction.action(ActivityOrderDetail.this, action, orderEntity, new OrderManageAction.OrderManageActionCallBack() {
            @Override
            public void callBack(int state) {
                if (state == 1) {
                    initData();
                }
            }
        });
    }

    /**
     * 初始化Data，初始化状态变量和数据变量
     */
    public void initData() {
        app = (Quareto) getApplication();
        builder = new PopUpWindowAlertDialog.Builder(this);
        // Without an order id nothing is requested, and the content views stay hidden as initView
        // left them.
        order_id = getIntent().getStringExtra("order_id");

        if (order_id != null) {
            // Any earlier dialog is dismissed before a new one is made, so repeated resumes do not
            // stack wait dialogs.
            if (smallDialog != null)
                smallDialog.dismiss();
            smallDialog = new SmallDialog(this, getString(R.string.please_wait));
            smallDialog.setCanceledOnTouchOutside(false);
            smallDialog.show();
            getOrderDetail(order_id);
        }
    }

    /**
     * 将数据放置到View上
     */
    public void initViewData() {
        if (orderDetailEntity != null) {
            // getOrderDetail already set status from the same entity; this keeps it in step when
            // initViewData is called on its own.
            status = orderDetailEntity.getOrder_status();
        }

        // An image load failure is only logged, so the remaining fields are still filled.
        try {
            //加载图片资源
            GlideUtils.createGlideImpl(orderDetailEntity.getAvatar_small(), this).transform(new GlideCircleTransform(this))
                    .into(server_photo);

        } catch (Exception e) {
            Logger.e(TAG, "", e);
        }

        order_detail_status.setText(orderDetailEntity.getStatus_name());
        order_detail_id.setText(orderDetailEntity.getOrder_number());
        order_detail_date.setText(StringUtil.getTime(orderDetailEntity.getCtime(), true));
        server_name.setText(orderDetailEntity.getUname());
        order_server_title.setText(orderDetailEntity.getTitle());
        // Price text is only replaced when the price is non-empty, e.g. price "100" with unit "次"
        // shows the formatted price followed by "元/次"; otherwise the previous text stays.
        if (StringUtil.isNotEmpty(orderDetailEntity.getPrice())) {
            order_server_money.setText(StringUtil.getMsyPrice(orderDetailEntity.getPrice()) + "元/" + orderDetailEntity.getUnit());
        }
        if (StringUtil.isNotEmpty(orderDetailEntity.getPrice_title())) {
            order_server_money_detail.setText(orderDetailEntity.getPrice_title());
        }
        order_buyer_phone.setText(orderDetailEntity.getPhone());
        if (StringUtil.isNotEmpty(orderDetailEntity.getAddress())) {
            order_server_location.setText(orderDetailEntity.getAddress());
            order_server_location.setVisibility(View.VISIBLE);
        } else {
            order_server_location.setVisibility(View.GONE);
        }
        order_server_detail.setText(orderDetailEntity.getFeed_content());
        order_buyer_remark.setText(orderDetailEntity.getRemark());
        order_buyer_name.setText(orderDetailEntity.getLink_man());
        // A start time of "0" is treated as unset, the same as an empty one. Views hidden here are
        // shown again when a later load has the value.
        if (StringUtil.isNotEmpty(orderDetailEntity.getStart_time()) && !orderDetailEntity.getStart_time().equals("0")) {
            order_begin_date.setText(StringUtil.getTime(orderDetailEntity.getStart_time(), false));
            order_begin_date.setVisibility(View.VISIBLE);
        } else {
            order_begin_date.setVisibility(View.GONE);
        }
        if (StringUtil.isNotEmpty(orderDetailEntity.getEnd_time()) && !orderDetailEntity.getEnd_time().equals("0")) {
            order_finish_date.setText(StringUtil.getTime(orderDetailEntity.getEnd_time(), false));
            ll_service_endtime.setVisibility(View.VISIBLE);
            order_finish_date.setVisibility(View.VISIBLE);
        } else {
            ll_service_endtime.setVisibility(View.GONE);
            order_finish_date.setVisibility(View.GONE);
        }
        order_buyer_count.setText(orderDetailEntity.getCount() + "");
        order_buyer_money.setText(StringUtil.getMsyPrice(orderDetailEntity.getTotal() + "") + "元");
        // Only status 1 gives the right button the theme colour; every other status sets colour 0,
        // a transparent background.
        if (orderDetailEntity.getOrder_status() == 1) {
            btn_order_right.setBackgroundResource(R.color.msy_color);
        } else {
            btn_order_right.setBackgroundColor(0);
        }
        List<OrderDetailEntity.orderRemark> remarks = orderDetailEntity.getOrder_remark();
        // Clearing first keeps reloads from duplicating rows; one view_order_remark row with
        // content and time is added per remark, none when the list is null or empty.
        ll_order_seller_remaker.removeAllViews();
        if (remarks != null && remarks.size() > 0) {
            for (int i = 0; i < remarks.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.view_order_remark, null);
                TextView tv_remark_content = (TextView) view.findViewById(R.id.tv_remark_content);
                TextView tv_remark_time = (TextView) view.findViewById(R.id.tv_remark_time);
                tv_remark_content.setText(remarks.get(i).getRemark());
                tv_remark_time.setText(StringUtil.getTime(remarks.get(i).getCtime(), true));
                ll_order_seller_remaker.addView(view);
            }
        }

        // Buttons are chosen last, after status has been taken from the freshly loaded entity.
        showDiffStatus();
    }

    /**
     * 根据不同的显示显示不同的信息和按钮
     */
    public void showDiffStatus() {

        showPhone();
        // Any viewer whose role is not "buyer" gets the seller's set of buttons.
        if (type.equals("buyer")) {//如果自己是买家
            switch (status) {
                case 1://待付款
                    setBtn(true, "取消服务", OrderManageAction.ACTION_BUY_CANCEL, true, "立即付款", OrderManageAction.ACTION_BUY_PAY);
                    break;
                case 2://已付款等待卖方接单
                    setBtn(true, "申请退款", OrderManageAction.ACTION_BUY_APPLY_BACK, true, "服务完成", OrderManageAction.ACTION_BUY_SURE);
                    break;
                case 3://成功
                    // With is_comment neither 1 nor 0, no setBtn call is made and both buttons
                    // keep what the previous load set.
                    if (orderDetailEntity.getIs_comment() == 1) {//已评价
                        setBtn(true, "查看评价", OrderManageAction.ACTION_BUY_LOOK_COMMENT, true, "再次服务", OrderManageAction.ACTION_BUY_TWO_SERVICE);
                    } else if (orderDetailEntity.getIs_comment() == 0) {//未评价
                        setBtn(true, "评价", OrderManageAction.ACTION_BUY_COMMENT, true, "再次服务", OrderManageAction.ACTION_BUY_TWO_SERVICE);
                    }
                    break;
                case -1://交易关闭
                    setBtn(false, "", 0, true, "再次服务", OrderManageAction.ACTION_BUY_TWO_SERVICE);
                    break;
                case 4://完成交易等待评论
                    setBtn(false, "", 0, true, "再次服务", OrderManageAction.ACTION_BUY_TWO_SERVICE);
                    break;
                case 11:
                    setBtn(false, "", 0, true, "取消服务", OrderManageAction.ACTION_BUY_CANCEL);
                    break;
                case 21://待申请退款
                    // The appeal flag is compared as the string "0"; any other value hides the
                    // left button and leaves only "服务完成".
                    if ("0".equals(orderDetailEntity.getIs_appeal())) {
                        setBtn(true, "申诉", OrderManageAction.STATE_APPEA, true, "服务完成", OrderManageAction.ACTION_BUY_SURE);
                    } else {//已申诉
                        setBtn(false, "", 0, true, "服务完成", OrderManageAction.ACTION_BUY_SURE);
                    }
                    break;
                case -2:
                    setBtn(false, "", 0, true, "服务完成", OrderManageAction.ACTION_BUY_SURE);
                    break;
                case -4://卖方已发货
                    setBtn(true, "申请退款", OrderManageAction.ACTION_BUY_APPLY_BACK, true, "服务完成", OrderManageAction.ACTION_BUY_SURE);
                    break;
                default://其他状态
                    // Status values not listed above hide both buttons.
                    setBtn(false, "", 0, false, "", 0);
                    break;
            }
        } else {//如果卖方是浏览者自己
            // Seller cases, e.g. status -2 offers agree or refuse on a refund, while status 21
            // shows no buttons.
            switch (status) {
                case 1:
                    setBtn(true, "关闭交易", OrderManageAction.ACTION_SELLER_APPLY_BACK, true, "修改订单", OrderManageAction.ACTION_SELLER_UPDATE);
                    break;
                case 2:
                    setBtn(false, "", 0, true, "服务完毕", OrderManageAction.ACTION_SELLER_SURE_SERVICE_FINISH);
                    break;
                case 11:
                    setBtn(true, "关闭交易", OrderManageAction.ACTION_SELLER_APPLY_BACK, true, "确认订单", OrderManageAction.ACTION_SELLER_SURE_SERVICE);
                    break;
                case 21:
                    setBtn(false, "", 0, false, "", 0);
                    break;
                case -2:
                    setBtn(true, "同意退款", OrderManageAction.ACTION_SELLER_AGREE_BACK, true, "拒绝退款", OrderManageAction.ACTION_SELLER_REFUSE_BACK);
                    break;
                case -4:
                    setBtn(false, "", 0, true, "服务完毕", OrderManageAction.ACTION_SELLER_SURE_SERVICE_FINISH);
                    break;
                default:
                    setBtn(false, "", 0, false, "", 0);
                    break;
            }
        }
    }

    /**
     * 显示电话的状态
     */
    public void showPhone() {
        // This method only ever makes the phone row visible; initView is the one place it is
        // hidden, so once shown it stays shown on later loads.
        if (type.equals("buyer")) {//如果是买方本人
            order_buyer_phone_liner.setVisibility(View.VISIBLE);
        } else {
            if (4 == status//完成交易等待评论
                    || 21 == status//待申请退款
                    || -4 == status//卖方已发货
                    || -3 == status
                    || 2 == status//已付款等待卖方接单
                    || 3 == status//服务成功
                    || -2 == status
                    ) {
                order_buyer_phone_liner.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设置底部按钮的状态
     *
     * @param leftShow    左边按钮是否显示
     * @param leftStr     左边按钮的文本信息
     * @param leftAction  左边按钮的事件
     * @param rightShow   右边按钮是否显示
     * @param rightStr    右边按钮的文本信息
     * @param rigthAction 右边按钮的事件
     */
    public void setBtn(boolean leftShow, String leftStr, int leftAction, boolean rightShow, String rightStr, int rigthAction) {
        // A hidden button also gets empty text and a null tag, so no stale action code is left on
        // it.
        if (leftShow) {
            btn_order_left.setVisibility(View.VISIBLE);
            btn_order_left.setText(leftStr);
            btn_order_left.setTag(R.id.tag_order_action, leftAction);
        } else {
            btn_order_left.setVisibility(View.GONE);
            btn_order_left.setText("");
            btn_order_left.setTag(R.id.tag_order_action, null);
        }

        if (rightShow) {
            btn_order_right.setVisibility(View.VISIBLE);
            btn_order_right.setText(rightStr);
            btn_order_right.setTag(R.id.tag_order_action, rigthAction);
        } else {
            btn_order_right.setVisibility(View.GONE);
            btn_order_right.setText("");
            btn_order_right.setTag(R.id.tag_order_action, null);
        }
    }

    /**
     * 请求订单详情数据
     *
     * @param orderId 订单id
     */
    public void getOrderDetail(String orderId) {
        // Shown on every request, including retry and pull-to-refresh; onFinish hides and
        // dismisses it.
        smallDialog.show();
        RequestParams params = new RequestParams();
        params.put("order_id", orderId);

        // GET to the OrderExt/order_detail endpoint with the order id as the only parameter.
        ApiHttpClient.get(new String[]{"OrderExt", "order_detail"}, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, String json) {
                Gson gson = new Gson();
                // A status field of 1 in the response marks success; a null parse result leaves
                // the screen unchanged apart from the dialog and refresh state cleared in
                // onFinish.
                OrderDetailEntity orderDetail = gson.fromJson(json, OrderDetailEntity.class);
                if (orderDetail != null) {
                    if (orderDetail.getStatus() == 1) {
                        orderDetailEntity = orderDetail;
                        status = orderDetail.getOrder_status();
                        // The buyer uid is checked first; if neither uid matches the current user,
                        // type keeps the value from an earlier load.
                        if (Quareto.getMy().getUid() == orderDetail.getBuyer_uid()) {
                            type = "buyer";
                        } else {
                            if (Quareto.getMy().getUid() == orderDetail.getSeller_uid()) {
                                type = "seller";
                            }
                        }
                        // The hint is only ever shown here, never hidden, so it remains after the
                        // status leaves 2 until the screen is recreated.
                        if (type.equals("seller") && status == 2) {//如果是卖方浏览者，且是等待卖方接单，允许卖方添加备注
                            tv_seller_hint.setVisibility(View.VISIBLE);
                        }
                        ll_refresh.setVisibility(View.GONE);
                        sv_order_detail.setVisibility(View.VISIBLE);
                        ll_order_bottom.setVisibility(View.VISIBLE);
                        // Containers are made visible before initViewData fills them and picks the
                        // buttons.
                        initViewData();
                    } else {
                        Toast.makeText(ActivityOrderDetail.this, "获取订单详情失败", Toast.LENGTH_SHORT).show();
                        ll_refresh.setVisibility(View.VISIBLE);
                        sv_order_detail.setVisibility(View.GONE);
                        ll_order_bottom.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                // Network or HTTP errors show the same retry row as a response with a non-1
                // status.
                Toast.makeText(ActivityOrderDetail.this, "获取订单详情失败,请稍候再试", Toast.LENGTH_SHORT).show();
                ll_refresh.setVisibility(View.VISIBLE);
                sv_order_detail.setVisibility(View.GONE);
                ll_order_bottom.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                // Runs after both success and failure, closing the wait dialog and stopping any
                // pull-to-refresh spinner.
                super.onFinish();
                smallDialog.hide();
                smallDialog.dismiss();
                sv_order_detail.onRefreshComplete();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result reloads the order, whichever screen returned it.
        if (resultCode == RESULT_OK) {
            getOrderDetail(order_id);
        }
    }

    @Override
    public void finish() {
        super.finish();

        // The result code is set after super.finish, and only when the flag is true.
        if (isRequestSuccess) {
            setResult(RESULT_OK);
        }
    }
}
