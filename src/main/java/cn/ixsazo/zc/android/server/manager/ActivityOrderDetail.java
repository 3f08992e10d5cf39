/*
 * Shows one order's details, loaded from the server using the "order_id" intent extra, and lets
 * the current user act on that order as its buyer or its seller. Each onResume calls initData,
 * which opens a wait dialog and calls getOrderDetail. A successful reply stores the entity, the
 * status and the buyer or seller role, shows the content and calls initViewData, which fills the
 * views and then lets showDiffStatus choose the two bottom buttons through setBtn. Each button
 * carries an action code as a view tag; clicking it hands a MyOrderEntity copy to
 * OrderManageAction, and a callback state of 1 reloads the order. Several listeners read
 * orderDetailEntity or type, so they depend on a detail having loaded first.
 */
package cn.ixsazo.zc.android.server.manager;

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
import cn.ixsazo.zc.android.server.ui.ActivityServiceDetail;
import cn.ixsazo.zc.t4.component.SmallDialog;
import cn.ixsazo.zc.util.DateUtil;
import cn.ixsazo.zc.util.StringUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quareto.tschat.bean.ExtTextEntity;
import com.quareto.tschat.chat.TSChatManager;

import java.util.List;

import org.apache.http.Header;

/**
 * 订单详情
 *
 */

public class ActivityOrderDetail extends QuaretoAbscractActivity {
    /**
     * The last successful server reply. getOrderDetail replaces it only when the reply's status is
     * 1; initViewData and the click handlers that build intents or action requests read it.
     */
    private OrderDetailEntity orderDetailEntity;
    private ImageButton tv_title_left;//返回
    /**
     * Read from the launching intent in initData on every resume, then reused for each refresh and
     * passed on to the remark screen.
     */
    private String order_id;
    private TextView order_detail_status;//订单状态
    private TextView order_detail_id;//订单编号
    private TextView order_detail_date;//订单时间
    private ImageView server_photo;
    private TextView server_name;
    private TextView order_server_title;//服务标题
    private TextView order_server_money;//服务价格
    private TextView order_server_money_detail;//服务介绍
    private TextView order_server_location;//服务地址
    private TextView order_server_detail;//服务描述
    private TextView order_buyer_remark;
    private TextView order_buyer_name;//联系人
    private TextView order_begin_date;//服务时间
    private TextView order_finish_date;//截止日期
    private TextView order_buyer_count;//购买数量
    private TextView order_buyer_money;//服务总价
    /**
     * The status code copied from the entity; showDiffStatus switches on it, and the remark hint
     * listener checks it for 2.
     */
    private int status;//订单状态
    /**
     * Holds "buyer" or "seller", chosen by comparing the current uid with the entity's buyer and
     * seller uids; if neither matches, it keeps its earlier value.
     */
    private String type;//判断买家卖家
    private Quareto app;
    /**
     * The wait dialog built in initData; getOrderDetail shows it and its onFinish dismisses it.
     */
    private SmallDialog smallDialog;
    private TextView btn_order_chat;//立即沟通
    /**
     * setBtn stores this button's OrderManageAction code under the tag R.id.tag_order_action.
     */
    private TextView btn_order_left;
    private TextView btn_order_right;
    //************卖家端所拥有的属性*******
    private LinearLayout ll_order_seller_remaker;
    private LinearLayout ll_remaker;
    private LinearLayout ll_refresh;//网络请求失败后，点击刷新
    private LinearLayout ll_order_bottom;//底部按钮栏
    private LinearLayout ll_service_endtime;
    private PullToRefreshScrollView sv_order_detail;
    private LinearLayout llServiceInfo = null;//服务模块
    private PopUpWindowAlertDialog.Builder builder;
    private TextView tv_seller_hint;//卖家端的提示
    private boolean isRequestSuccess = false;

    /**
     * The request code for the remark screen; onActivityResult reloads on any RESULT_OK without
     * checking this code.
     */
    public static final int ADD_REMARK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreateNoTitle(savedInstanceState);
        // Views must be bound before listeners are attached, because initListener dereferences
        // these fields.
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate means the order is fetched again each time the
        // screen comes back to the foreground, for example after an action screen closes.
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    @Override
    public String getTitleCenter() {
        return null;
    }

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


        // This is only a starting colour; initViewData resets the right button's background from
        // the order status.
        btn_order_right.setBackgroundColor(getResources().getColor(R.color.msy_color));
        // The content and the bottom bar stay hidden until the first successful reply makes them
        // visible.
        sv_order_detail.setVisibility(View.GONE);
        ll_order_bottom.setVisibility(View.GONE);
        tv_seller_hint.setVisibility(View.GONE);

    }

    public void initListener() {
        // The avatar opens the other party's profile: the seller's uid when the viewer is the
        // buyer, and the buyer's uid otherwise, which includes a viewer whose role was never
        // matched.
        server_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityOrderDetail.this,ActivityUserInfo_2.class);
                if(type.equals("buyer")){
                    intent.putExtra("uid",orderDetailEntity.getSeller_uid());
                }else{
                    intent.putExtra("uid",orderDetailEntity.getBuyer_uid());
                }
                startActivity(intent);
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
            public void onClick(View view) {
                // The chat partner is the counterpart, picked the same way as for the avatar
                // click.
                int toChatId;


                if (type.equals("buyer")) {
                    toChatId = orderDetailEntity.getSeller_uid();
                } else {
                    toChatId = orderDetailEntity.getBuyer_uid();
                }
                // If the counterpart uid equals the signed-in user's uid, a toast is shown instead
                // of opening a chat with oneself.
                if (Quareto.getMy().getUid() != toChatId) {
                    // Builds an order card that goes into the chat. Its fields are formatted
                    // strings taken from the entity, and its content text "[订单]" is what the chat
                    // shows as the message.
                    ExtTextEntity extTextEntity = new ExtTextEntity();
                    extTextEntity.setFunction_name("order");//系统展示的消息类别
                    extTextEntity.setStart_time(StringUtil.getTime(orderDetailEntity.getStart_time(), false));/*开始时间*/
                    extTextEntity.setEnd_time(StringUtil.getTime(orderDetailEntity.getEnd_time(), false));/*结束时间*/
                    String serviceTime;
                    // The service time reads "start至end" when an end time is present and only the
                    // start time otherwise.
                    if (orderDetailEntity.getEnd_time()!= null) {
                        serviceTime = DateUtil.getTime(orderDetailEntity.getStart_time(),false) + "至" + DateUtil.getTime(orderDetailEntity.getEnd_time(),false);
                    } else {
                        serviceTime = DateUtil.getTime(orderDetailEntity.getStart_time(),false);
                    }
                    extTextEntity.setService_time(serviceTime);/*服务时间*/
                    extTextEntity.setTitle(orderDetailEntity.getTitle());/*服务标题*/
                    extTextEntity.setOrder_create_time(StringUtil.getTime(orderDetailEntity.getCtime(), true));/*订单创建时间*/
                    extTextEntity.setIcon(orderDetailEntity.getAvatar_small());/*用户头像*/
                    // The price is the formatted order total with "元" appended, the same format
                    // initViewData uses for order_buyer_money.
                    extTextEntity.setPrice(StringUtil.getMsyPrice(orderDetailEntity.getTotal() + "") + "元");/*服务价格*/
                    extTextEntity.setOrder_id(orderDetailEntity.getOrder_id()+"");
                    extTextEntity.setOrder_number(orderDetailEntity.getOrder_number());
                    extTextEntity.setContent("[订单]");/*系统展示的内容*/
                    // The chat is opened with the entity's uname and avatar as the partner's name
                    // and icon, and ActivityChat as the screen to open.
                    TSChatManager.createSingleChat(toChatId, orderDetailEntity.getUname(), orderDetailEntity.getAvatar_small(), extTextEntity, ActivityChat.class);

                } else {
                    Toast.makeText(ActivityOrderDetail.this, "该服务是您自己发布的,您不能和自己创建聊天", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btn_order_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setBtn stores an action only for a visible button, and hidden buttons carry a
                // null tag, so this unboxing relies on the button being shown.
                int action = (int) view.getTag(R.id.tag_order_action);
                // Copies the fields OrderManageAction needs into a MyOrderEntity, turning the ids
                // and the total into strings.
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
        btn_order_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int action = (int) view.getTag(R.id.tag_order_action);
                // The right button also copies start and end times and the appeal flag, which the
                // left button's copy leaves out; the buyer's appeal action is offered on the left
                // button, but its copy does not include is_appeal.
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
                //表示能否可以申诉
                orderEntity.setIs_appeal(orderDetailEntity.getIs_appeal());
                actionClick(action, orderEntity);
            }
        });

//跳转到服务详情界面
        llServiceInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 orders open the demand detail screen with type 4. Type 0 orders open the
                // service detail screen, but only when feed_id is non-zero. Any other type does
                // nothing.
                if (orderDetailEntity.getType() == 2) {
                    Intent intent = new Intent(ActivityOrderDetail.this, DemandDetailsActivity.class);
                    intent.putExtra("type", 4);
                    intent.putExtra("demand_id", orderDetailEntity.getDemand_id() + "");
                    startActivity(intent);
                } else if (orderDetailEntity.getType() == 0) {
                    Intent intent = new Intent(ActivityOrderDetail.this, ActivityServiceDetail.class);
                    if (orderDetailEntity.getFeed_id() != 0) {
                        intent.putExtra("weibo_id", orderDetailEntity.getFeed_id());
                        intent.putExtra("is_del", true);
                        startActivity(intent);
                    }

                }

            }
        });
        tv_seller_hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a seller with an order in status 2 may add a remark; the result comes back
                // through onActivityResult with ADD_REMARK.
                if (type.equals("seller") && status == 2) {
                    Intent intent = new Intent(ActivityOrderDetail.this, ActivitySellerRemark.class);
                    intent.putExtra("order_id",order_id);
                    startActivityForResult(intent,ADD_REMARK);
                }
            }
        });

        ll_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry bar and pull-to-refresh both call getOrderDetail again, and its
                // onFinish stops the refresh animation.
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

    /*
    * 执行
    *
    */
    private void actionClick(int action, MyOrderEntity orderEntity) {
        // A new OrderManageAction is made for each click. Only a callback state of 1 reloads
        // through initData, which opens a fresh wait dialog; any other state leaves the screen as
        // it is.
        OrderManageAction orderManageAction = new OrderManageAction(this);
        orderManageAction.action(this, action, orderEntity, new OrderManageAction.OrderManageActionCallBack() {
            @Override
            public void callBack(int state) {
                if (state == 1) {
                    initData();
                }
            }
        });
    }

    public void initData() {
        // The application and the builder are created again on every resume.
        app = (Quareto) getApplication();
        builder = new PopUpWindowAlertDialog.Builder(this);
        Intent intent = getIntent();
        order_id = intent.getStringExtra("order_id");
        // Without an order id nothing is requested, so the content and the bottom bar stay hidden.
        if (order_id != null) {
            // Any earlier dialog is dismissed before a new one is made, so repeated resumes do not
            // stack dialogs.
            if (smallDialog != null)
                smallDialog.dismiss();
            smallDialog = new SmallDialog(ActivityOrderDetail.this, getString(R.string.please_wait));
            smallDialog.setCanceledOnTouchOutside(false);
            smallDialog.show();
            getOrderDetail(order_id);
        }

    }

    public void initViewData() {

        // This repeats the status assignment already made in getOrderDetail.
        if (orderDetailEntity != null) {
            status = orderDetailEntity.getOrder_status();
        }
        Glide.with(ActivityOrderDetail.this).load(orderDetailEntity.getAvatar_small()).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideCircleTransform(this)).crossFade().into(server_photo);
        order_detail_status.setText(orderDetailEntity.getStatus_name());
        order_detail_id.setText(orderDetailEntity.getOrder_number());
        order_detail_date.setText(StringUtil.getTime(orderDetailEntity.getCtime(), true));
        server_name.setText(orderDetailEntity.getUname());
        order_server_title.setText(orderDetailEntity.getTitle());
        // Shows the formatted unit price followed by "元/" and the entity's unit text.
        order_server_money.setText(StringUtil.getMsyPrice(orderDetailEntity.getPrice()) + "元/" + orderDetailEntity.getUnit());
        order_server_money_detail.setText(orderDetailEntity.getPrice_title());
        // The address row is hidden when the address is empty, so no blank line shows.
        if (StringUtil.isNotEmpty(orderDetailEntity.getAddress())) {
            order_server_location.setText(orderDetailEntity.getAddress());
            order_server_location.setVisibility(View.VISIBLE);
        } else {
            order_server_location.setVisibility(View.GONE);
        }
        order_server_detail.setText(orderDetailEntity.getFeed_content());
        order_buyer_remark.setText(orderDetailEntity.getRemark());
        order_buyer_name.setText(orderDetailEntity.getLink_man());
        // A start time that is empty or equal to "0" counts as absent, and its view is hidden.
        if (StringUtil.isNotEmpty(orderDetailEntity.getStart_time()) && !orderDetailEntity.getStart_time().equals("0")) {
            order_begin_date.setText(StringUtil.getTime(orderDetailEntity.getStart_time(), false));
            order_begin_date.setVisibility(View.VISIBLE);
        } else {
            order_begin_date.setVisibility(View.GONE);
        }
        // An absent end time hides its whole row as well as the text view.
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

        // Status 1 gives the right button the app colour; every other status clears the background
        // to colour value 0.
        if (orderDetailEntity.getOrder_status() == 1) {
            btn_order_right.setBackgroundResource(R.color.msy_color);
        } else {
            btn_order_right.setBackgroundColor(0);
        }
        List<OrderDetailEntity.orderRemark> remarks = orderDetailEntity.getOrder_remark();
        // Clearing the container first means a reload replaces the remark rows instead of adding
        // duplicates.
        ll_order_seller_remaker.removeAllViews();
        if (remarks != null && remarks.size() > 0) {
            for (int i = 0; i < remarks.size(); i++) {
                // Each seller remark inflates one row showing its text and its formatted creation
                // time.
                View view = LayoutInflater.from(this).inflate(R.layout.view_order_remark, null);
                TextView tv_remark_content = (TextView) view.findViewById(R.id.tv_remark_content);
                TextView tv_remark_time = (TextView) view.findViewById(R.id.tv_remark_time);
                tv_remark_content.setText(remarks.get(i).getRemark());
                tv_remark_time.setText(StringUtil.getTime(remarks.get(i).getCtime(), true));
                ll_order_seller_remaker.addView(view);
            }
        }
        // This runs last because it reads the status and is_comment fields set above.
        showDiffStatus();
    }

    public void showDiffStatus() {
        // Maps role and status to the bottom buttons. For example, a buyer at status 1 gets "取消服务"
        // with ACTION_BUY_CANCEL on the left and "立即付款" with ACTION_BUY_PAY on the right.
        if (type.equals("buyer")) {
            switch (status) {
                case -1:
                    setBtn(false, "", 0, true, "再次服务", OrderManageAction.ACTION_BUY_TWO_SERVICE);
                    break;
                case -2:
                    setBtn(false, "", 0, true, "服务完成", OrderManageAction.ACTION_BUY_SURE);
                    break;
                case -3:
                    setBtn(false, "", 0, false, "", 0);
                    break;
                case -4:
                    setBtn(true, "申请退款", OrderManageAction.ACTION_BUY_APPLY_BACK, true, "服务完成", OrderManageAction.ACTION_BUY_SURE);
                    break;
                case 1:
                    setBtn(true, "取消服务", OrderManageAction.ACTION_BUY_CANCEL, true, "立即付款", OrderManageAction.ACTION_BUY_PAY);
                    break;
                case 2:
                    setBtn(true, "申请退款", OrderManageAction.ACTION_BUY_APPLY_BACK, true, "服务完成", OrderManageAction.ACTION_BUY_SURE);
                    break;
                case 3:
                    // If is_comment is neither 1 nor 0, no setBtn call is made, so the buttons
                    // keep whatever state they had before.
                    if (orderDetailEntity.getIs_comment() == 1) {
                        setBtn(true, "查看评价", OrderManageAction.ACTION_BUY_LOOK_COMMENT, true, "再次服务", OrderManageAction.ACTION_BUY_TWO_SERVICE);
                    } else if (orderDetailEntity.getIs_comment() == 0) {
                        setBtn(true, "评价", OrderManageAction.ACTION_BUY_COMMENT, true, "再次服务", OrderManageAction.ACTION_BUY_TWO_SERVICE);
                    }
                    break;
                case 4:
                    setBtn(false, "", 0, true, "再次服务", OrderManageAction.ACTION_BUY_TWO_SERVICE);
                    break;
                case 11:
                    setBtn(false, "", 0, true, "取消服务", OrderManageAction.ACTION_BUY_CANCEL);
                    break;
                case 21:
                    // is_appeal is compared as the string "0". The appeal button appears only in
                    // that case, and the complete button is shown either way.
                    if("0".equals(orderDetailEntity.getIs_appeal())){
                        setBtn(true, "申诉", OrderManageAction.STATE_APPEA,true, "服务完成", OrderManageAction.ACTION_BUY_SURE);
                    }else{
                        setBtn(false, "",0, true, "服务完成", OrderManageAction.ACTION_BUY_SURE);
                    }

                    break;
                default:
                    setBtn(false, "", 0, false, "", 0);
                    break;
            }
        } else {
            // On the seller side only statuses -2, 1, 2 and 11 show buttons; every other status,
            // including unknown ones, hides both buttons.
            switch (status) {
                case -1:
                    setBtn(false, "", 0, false, "", 0);
                    break;
                case -2:
                    setBtn(true, "同意退款", OrderManageAction.ACTION_SELLER_AGREE_BACK, true, "拒绝退款", OrderManageAction.ACTION_SELLER_REFUSE_BACK);
                    break;
                case -3:
                    setBtn(false, "", 0, false, "", 0);
                    break;
                case -4:
                    setBtn(false, "", 0, false, "", 0);
                    break;
                case 1:
                    setBtn(true, "关闭交易", OrderManageAction.ACTION_SELLER_APPLY_BACK, true, "修改订单", OrderManageAction.ACTION_SELLER_UPDATE);
                    break;
                case 2:
                    setBtn(false, "", 0, true, "服务完毕", OrderManageAction.ACTION_SELLER_SURE_SERVICE_FINISH);
                    break;
                case 3:
                    setBtn(false, "", 0, false, "", 0);
                    break;
                case 4:
                    setBtn(false, "", 0, false, "", 0);
                    break;
                case 11:

                    setBtn(true, "关闭交易", OrderManageAction.ACTION_SELLER_APPLY_BACK, true, "确认订单", OrderManageAction.ACTION_SELLER_SURE_SERVICE);
                    break;
                case 21:
                    setBtn(false, "", 0, false, "", 0);
                    break;
                default:
                    setBtn(false, "", 0, false, "", 0);
                    break;
            }
        }

    }

    //控制部分button控件的显示和隐藏
    public void setBtn(boolean isLeftShow, String leftName, int leftAction, boolean isRightShow, String rightName, int rightAction) {

        // A hidden button gets empty text and a null tag, so no stale action code stays behind
        // from an earlier status.
        if (isLeftShow) {
            btn_order_left.setVisibility(View.VISIBLE);
            btn_order_left.setText(leftName);
            btn_order_left.setTag(R.id.tag_order_action, leftAction);
        } else {
            btn_order_left.setVisibility(View.GONE);
            btn_order_left.setText("");
            btn_order_left.setTag(R.id.tag_order_action, null);
        }
        if (isRightShow) {
            btn_order_right.setVisibility(View.VISIBLE);
            btn_order_right.setText(rightName);
            btn_order_right.setTag(R.id.tag_order_action, rightAction);
        } else {
            btn_order_right.setVisibility(View.GONE);
            btn_order_right.setText("");
            btn_order_right.setTag(R.id.tag_order_action, null);
        }

    }

    /**
     * Sends a GET request to OrderExt/order_detail with the order id. onFinish runs after either
     * success or failure, closing the dialog and ending the pull-to-refresh.
     */
    public void getOrderDetail(String order_id) {
        // smallDialog must already exist, which initData ensures before the first request; later
        // calls show the dismissed dialog again.
        smallDialog.show();
        RequestParams params = new RequestParams();
        params.put("order_id", order_id);
        ApiHttpClient.get(new String[]{"OrderExt", "order_detail"}, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                // Gson maps the whole reply onto OrderDetailEntity, and its status field 1 marks
                // success. A null result, such as from an empty body, changes nothing except what
                // onFinish does.
                OrderDetailEntity entity = gson.fromJson(responseString, OrderDetailEntity.class);
                if (entity != null) {
                    if (entity.getStatus() == 1) {
                        orderDetailEntity = entity;
                        status = orderDetailEntity.getOrder_status();
                        // The role comes from matching the signed-in uid against the buyer and
                        // seller uids in the reply.
                        if (Quareto.getMy().getUid() == entity.getBuyer_uid()) {
                            type = "buyer";
                        } else if (Quareto.getMy().getUid() == entity.getSeller_uid()) {
                            type = "seller";

                        }
                        // The remark hint appears only for a seller at status 2.
                        if (type.equals("seller") && status == 2) {
                            tv_seller_hint.setVisibility(View.VISIBLE);
                        }
                        // On success the retry bar is hidden and the content and bottom bar are
                        // shown before the views are filled.
                        ll_refresh.setVisibility(View.GONE);
                        sv_order_detail.setVisibility(View.VISIBLE);
                        ll_order_bottom.setVisibility(View.VISIBLE);
                        initViewData();
                    } else {
                        // A reply with a status other than 1 swaps the content for the retry bar,
                        // just as a network failure does.
                        Toast.makeText(ActivityOrderDetail.this, "获取订单详情失败", Toast.LENGTH_SHORT).show();
                        ll_refresh.setVisibility(View.VISIBLE);
                        sv_order_detail.setVisibility(View.GONE);
                        ll_order_bottom.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On a network or HTTP failure the retry bar is shown so the user can request the
                // order again.
                Toast.makeText(ActivityOrderDetail.this, "获取订单详情失败,请稍候再试", Toast.LENGTH_SHORT).show();
                ll_refresh.setVisibility(View.VISIBLE);
                sv_order_detail.setVisibility(View.GONE);
                ll_order_bottom.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Hides and then dismisses the dialog; initData and getOrderDetail show this same
                // instance again on the next load.
                smallDialog.hide();
                smallDialog.dismiss();
                sv_order_detail.onRefreshComplete();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK result, such as a saved remark, triggers a fresh fetch of the order.
        if (resultCode == RESULT_OK) {
            getOrderDetail(order_id);
        }

    }



    @Override
    public void finish() {
        // The title-bar back button ends the screen through this override.
        super.finish();
        if (isRequestSuccess){
            setResult(RESULT_OK);
        }
    }
}
