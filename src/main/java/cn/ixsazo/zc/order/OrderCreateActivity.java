/*
 * Runs the screen where a buyer either submits a new order or changes the price of an existing
 * one, with the mode taken from intent extras in initData. In create mode, price rows are built
 * from a service post or a demand offer, and the buyer picks dates, a count and a row.
 * setOrderPrice recomputes the total after each such change, and requestOrderCreate posts the
 * order, then starts payment or opens the order detail. In update mode, the order is loaded from
 * the server, the contact fields are locked, and the bottom button opens PopEditPriceWindow, whose
 * save button posts the new price. priceTitleStr, pricePriceStr and priceUnitStr are shared by
 * getPriceView, the order loader and the popup, and hold whatever was written last. One
 * SmallDialog made in initData shows while each request runs.
 */
package cn.ixsazo.zc.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.pay.MsyPay;
import cn.ixsazo.zc.android.server.domain.PriceEntity;
import cn.ixsazo.zc.android.server.ui.ActivityOrderDetail;
import cn.ixsazo.zc.commonutils.DisplayUtil;
import cn.ixsazo.zc.commonutils.GlideUtils;
import cn.ixsazo.zc.commonutils.Logger;
import cn.ixsazo.zc.commonutils.glideconfig.GlideCircleWithBorder;
import cn.ixsazo.zc.entity.DemandOrderTakerDeatilEntity;
import cn.ixsazo.zc.entity.LastLinkmanEntity;
import cn.ixsazo.zc.entity.OrderCreateEntity;
import cn.ixsazo.zc.entity.OrderDetailEntity;
import cn.ixsazo.zc.entity.OrderModifyEntity;
import cn.ixsazo.zc.entity.WeiboServiceExtEntity;
import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.android.widget.BuyNumberView;
import cn.ixsazo.zc.t4.component.SmallDialog;
import cn.ixsazo.zc.t4.model.ModelWeibo;
import cn.ixsazo.zc.unit.SociaxUIUtils;
import cn.ixsazo.zc.util.DateUtil;
import cn.ixsazo.zc.util.StringUtil;
import cn.ixsazo.zc.util.ToastUtils;
import cn.ixsazo.zc.widget.DateTimePickDialog;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;

/**
 * 描述：提交订单，修改订单页----(orderId)
 */
public class OrderCreateActivity extends QuaretoAbscractActivity {
    /**
     * Values of orderState, read from the "orderState" intent extra, which defaults to
     * ORDER_CREATE when absent.
     */
    public static final int ORDER_CREATE = 1;//提交订单
    public static final int ORDER_UPDATE = 2;//修改订单
    private static final String TAG = OrderCreateActivity.class.getSimpleName();
    /**
     * Starts as create mode; initData overwrites it before any view code branches on it.
     */
    public int orderState = ORDER_CREATE;
    private LinearLayout llPrices = null;
    private WeiboServiceExtEntity serviceEntity = null;//帖子详情实体
    /**
     * The chosen price row. It is set by a default row in getPriceView, by a row click, or by the
     * order loader in update mode; while it is null no total is shown and requestOrderCreate
     * refuses to send.
     */
    private PriceEntity priceSelect = null;//价格实体
    /**
     * Every inflated price row in the order it was added; the row click handler walks all of them
     * to toggle the check icons, and update mode counts on there being exactly one.
     */
    private ArrayList<View> priceViewList = new ArrayList<View>();
    private LinearLayout ll_service_endtime;
    private ImageView ivAvatar = null;//头像
    private TextView tvShopTitle = null;//标题
    private TextView tvName = null;//用户名
    private TextView tvStartTime = null;//服务开始时间
    private TextView tvEndTime = null;//服务结束时间
    private EditText etContacts = null;//联系人
    private EditText etPhone = null;//手机号码
    private TextView tvSure = null;//提交售卖
    private RelativeLayout rl_bottom;
    private int numberBuy = 0;
    private EditText etRemark = null;//留言
    private ImageView ivBack = null;
    private TextView tvTitleCenter = null;
    private BuyNumberView vBuyNumber = null;//数量选择键盘
    private TextView tvOrderPrice = null;//订单价格
    private String orderId = null;//订单id
    private DemandOrderTakerDeatilEntity demandDetailEntity;//需求订单实体
    /**
     * Becomes the "orderType" extra (default 2) only when a "demand" entity is in the extras;
     * otherwise it stays 0.
     */
    private int orderType = 0;//订单类型，0：购买，2：需求
    /**
     * Written by getPriceView for each row it builds, by setOrderUpdateMsg, and by the popup's
     * save button, so they hold the last values written by any of these.
     */
    private String priceTitleStr = null;
    private String pricePriceStr = null;
    private String priceUnitStr = null;
    private PopEditPriceWindow popEditPriceWindow;
    private ModelWeibo weiboEntity;
    private SmallDialog smallDialog;
    private TextView tv_location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The data step runs first because initView branches on orderState and orderType, and
        // getLastLinkman uses the dialog that initData creates.
        super.onCreateNoTitle(savedInstanceState);
        initData();
        initView();
        initListener();
        // In update mode the contact and phone come from the loaded order, so the most recent
        // contact is fetched only when creating.
        if (orderState == ORDER_CREATE) {//提交订单的话，需要获取最近提交的人
            getLastLinkman();
        }
    }

    public void setIsEdit(boolean isEdit) {
    }

    private void initListener() {
        // Any change in count refreshes the displayed total.
        vBuyNumber.setCallback(new BuyNumberView.BuyNumberViewCallback() {

            @Override
            public void changeNumber(int number) {
                setOrderPrice();
            }
        });
        ivBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // The date pickers are wired only in create mode; in update mode the dates are shown but
        // cannot be changed.
        if (orderState == ORDER_CREATE) {
            tvStartTime.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    DateTimePickDialog dialog = new DateTimePickDialog(OrderCreateActivity.this);
                    dialog.setCallBack(new DateTimePickDialog.CallBack() {
                        @Override
                        public void doSomething(String time) {
                            // The picker result holds a date and a time separated by a space; only
                            // the date part is kept, turned into a timestamp string by
                            // DateUtil.getTime and parsed as a long.
                            long startTimeLong = Long.parseLong(DateUtil.getTime(time.split(" ")[0]));
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                            // Only today's date is formatted, so the time of day is dropped before
                            // comparing with the picked start.
                            String date = sdf.format(new Date());
                            long currentTimeLong = Long.parseLong(DateUtil.getTime(date));
                            if (startTimeLong < currentTimeLong) {
                                ToastUtils.showToast("服务开始时间不能小于当前时间");
                            } else if (StringUtil.isNotEmpty(tvEndTime.getText().toString())) {
                                long endTimeLong = Long.parseLong(DateUtil.getTime(tvEndTime.getText().toString()));
                                if (startTimeLong > endTimeLong) {
                                    ToastUtils.showToast("服务开始时间不能大于服务结束时间");
                                } else {
                                    tvStartTime.setText(time.split(" ")[0]);
                                    setOrderPrice();
                                }
                            } else {
                                tvStartTime.setText(time.split(" ")[0]);
                                setOrderPrice();
                            }
                        }
                    });
                    try {
                        dialog.dateTimePicKDialog();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            });
            tvEndTime.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Ending a range needs its start, so the end picker opens only after a start
                    // date is shown.
                    if (!StringUtil.isNotEmpty(tvStartTime.getText().toString())) {
                        ToastUtils.showToast("请先填写服务开始时间");
                    } else {
                        DateTimePickDialog dialog = new DateTimePickDialog(OrderCreateActivity.this);
                        dialog.setCallBack(new DateTimePickDialog.CallBack() {
                            @Override
                            public void doSomething(String time) {
                                long endTimeLong = Long.parseLong(DateUtil.getTime(time.split(" ")[0]));
                                long startTimeLong = Long.parseLong(DateUtil.getTime(tvStartTime.getText().toString()));
                                // An end date equal to the start is accepted; only an earlier one
                                // is refused.
                                if (endTimeLong < startTimeLong) {
                                    ToastUtils.showToast("服务结束时间应大于服务开始时间");
                                } else {
                                    tvEndTime.setText(time.split(" ")[0]);
                                    setOrderPrice();
                                }
                            }
                        });
                        try {
                            dialog.dateTimePicKDialog();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        tvSure.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The same button submits in create mode and opens the price editor in update
                // mode.
                if (orderState == ORDER_CREATE) {//提交订单
                    requestOrderCreate();
                } else if (orderState == ORDER_UPDATE) {//修改订单，只有一个条目可以修改
                    // setOrderUpdateMsg adds exactly one row, so the editor opens only in that
                    // state.
                    if (priceViewList != null && priceViewList.size() == 1) {
                        // The editor is prefilled from the shared price fields, which at this
                        // point hold the values getPriceView wrote for the loaded order.
                        popEditPriceWindow.setData(priceTitleStr, pricePriceStr, priceUnitStr);
                        // Resizing the window for the soft keyboard keeps the popup's inputs above
                        // it.
                        popEditPriceWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        popEditPriceWindow.showAtLocation(rl_bottom, Gravity.BOTTOM, 0, 0);
                    }
                }
            }
        });
    }

    /**
     * 提交订单请求
     */
    private void requestOrderCreate() {
        // Checks run in this order: name, phone, start date, end not before start, a chosen price,
        // and an end date for per-day prices. The first one that fails shows a toast, and nothing
        // is sent.
        String contactStr = etContacts.getText().toString();
        if (StringUtil.isEmpty(contactStr)) {
            ToastUtils.showToast("请输入姓名");
        } else {
            String phoneStr = etPhone.getText().toString();
            if (StringUtil.isEmpty(phoneStr)) {
                ToastUtils.showToast("请输入手机号");
            } else {
                String startTimeStr = tvStartTime.getText().toString();
                if (StringUtil.isEmpty(startTimeStr)) {
                    ToastUtils.showToast("请输入服务开始时间");
                } else {
                    //判断结束时间应大于开始时间
                    String endTimeStr = tvEndTime.getText().toString();
                    if (StringUtil.isNotEmpty(endTimeStr)) {
                        long endTimeLong = Long.parseLong(DateUtil.getTime(endTimeStr));
                        long startTimeLong = Long.parseLong(DateUtil.getTime(startTimeStr));
                        if (endTimeLong < startTimeLong) {
                            ToastUtils.showToast("服务结束时间应大于服务开始时间");
                            return;
                        }
                    }
                    int buyNumber = vBuyNumber.getNumber();
                    String remarkStr = etRemark.getText().toString();
                    if (priceSelect == null) {
                        ToastUtils.showToast("请选择价格");
                    } else {
                        // A price of type "1" is charged per day, as the toast says, so it cannot
                        // be ordered without an end date.
                        if ("1".equals(priceSelect.getType()) && !StringUtil.isNotEmpty(tvEndTime.getText().toString())) {
                            //按天计价
                            ToastUtils.showToastBottom("您选择的服务为按天计价，请选择结束日期");
                        } else {
                            String priceId = priceSelect.getPrice_id();
                            RequestParams params = new RequestParams();
                            // Times are sent as the timestamp strings from DateUtil.getTime;
                            // end_time is left out when no end date was picked.
                            params.put("start_time", DateUtil.getTime(startTimeStr));//开始时间戳
                            if (StringUtil.isNotEmpty(endTimeStr)) {
                                params.put("end_time", DateUtil.getTime(endTimeStr));//结束时间戳
                            }
                            params.put("link_man", contactStr);//联系人
                            params.put("phone", phoneStr);//联系人手机号
                            params.put("count", buyNumber);//数量
                            // content is always sent empty; the buyer's text goes in remark only
                            // when it is not empty.
                            params.put("content", "");
                            if (StringUtil.isNotEmpty(remarkStr)) { //备注
                                params.put("remark", remarkStr);
                            }
                            // Demand orders are identified by the receiving record and carry no
                            // feed or price id; ordinary orders name the post, the chosen price
                            // row and a unit.
                            if (orderType == 2) {
                                //需求订单
                                params.put("demand_receiving_id", demandDetailEntity.getReceivingDetails().getDemand_receiving_id());
                                params.put("order_type", 2);
                            } else {
                                //普通订单
                                params.put("feed_id", weiboEntity.getWeiboId());//服务id
                                params.put("price_id", priceId);//价格id
                                params.put("order_type", 0);
                                // priceUnitStr holds the unit written last by getPriceView, that
                                // is, the last price row added.
                                params.put("unit", priceUnitStr);
                            }
                            //用于防止点击过快
                            new SmallDialog(this, getString(R.string.please_wait));
                            // The button stays disabled until a response arrives; onSuccess and
                            // onFailure both enable it again.
                            tvSure.setEnabled(false);
                            ApiHttpClient.post(new String[]{"OrderExt", "add"}, params, new TextHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    super.onStart();
                                    // smallDialog is the single dialog created in initData.
                                    smallDialog.show();
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    smallDialog.dismiss();
                                }

                                @Override
                                public void onSuccess(int arg0, Header[] arg1, String json) {
                                    tvSure.setEnabled(true);
                                    // An empty body does nothing beyond enabling the button again.
                                    if (StringUtil.isNotEmpty(json)) {
                                        Gson gson = new Gson();
                                        OrderCreateEntity orderCreateEntity = gson.fromJson(json, OrderCreateEntity.class);
                                        // Status 1 means the order was accepted. Order status 1
                                        // goes on to payment, and order status 11 opens the
                                        // buyer's order detail. With any other order status the
                                        // buyer stays on this screen. With any other status the
                                        // server's message is shown.
                                        if (orderCreateEntity.getStatus() == 1) {
                                            if (orderCreateEntity.getOrder_status() == 1) {
                                                pay(orderCreateEntity.getOrder_id(), orderCreateEntity.getTotal());
                                            } else if (orderCreateEntity.getOrder_status() == 11) {
                                                Intent i = new Intent();
                                                i.setClass(OrderCreateActivity.this, ActivityOrderDetail.class);
                                                i.putExtra("order_id", orderCreateEntity.getOrder_id());
                                                i.putExtra("type", "buyer");
                                                startActivity(i);
                                                finish();
                                            }
                                        } else {
                                            ToastUtils.showToast(orderCreateEntity.getMsg());
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                                    tvSure.setEnabled(true);
                                    ToastUtils.showToast("请求网络失败");
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * 支付方法
     *
     * @param order_id  订单id
     * @param total     总价
     */
    private void pay(final String order_id, final String total) {
        // Pays for a created order through MsyPay, then leaves this screen for either a success
        // page or the order detail.
        MsyPay msyPay = new MsyPay(this);
        int uid;
        // The payee is the demand's owner, whose uid arrives as text and is parsed here, or the
        // author of the service post.
        if (orderType == 2) {
            uid = Integer.parseInt(demandDetailEntity.getDemandDetails().getUid());
        } else {
            uid = weiboEntity.getUid();
        }
        // Both total and order_id are parsed as int, so each must be whole-number text or
        // Integer.parseInt throws NumberFormatException.
        msyPay.payMsy(Integer.parseInt(total), uid, 2
                , 4, Integer.parseInt(order_id), new MsyPay.MsyPayCallBack() {
                    @Override
                    public void callback(int status, Object data) {
                        // Status 1 opens the success page with the total and order id; any other
                        // status opens the order detail as buyer. Both paths finish this activity.
                        if (status == 1) {
                            Intent i = new Intent();
                            i.setClass(OrderCreateActivity.this, OrderPaySuccessActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("total", total);
                            bundle.putString("orderid", order_id);
                            i.putExtras(bundle);
                            startActivity(i);
                            finish();
                        } else {
                            Intent i = new Intent();
                            i.setClass(OrderCreateActivity.this, ActivityOrderDetail.class);
                            i.putExtra("order_id", order_id);
                            i.putExtra("type", "buyer");
                            startActivity(i);
                            finish();
                        }
                    }
                });
    }

    public void initData() {
        // The presence of a "demand" entity alone selects the demand branch, whatever orderState
        // says.
        Bundle bundle = getIntentData();
        if (bundle != null) {
            if (bundle.getSerializable("demand") != null) {//需求订单
                orderType = bundle.getInt("orderType", 2);
                demandDetailEntity = (DemandOrderTakerDeatilEntity) bundle.getSerializable("demand");
                orderState = bundle.getInt("orderState", ORDER_CREATE);
            } else {
                orderState = bundle.getInt("orderState", ORDER_CREATE);
                if (orderState == ORDER_CREATE) {//提交订单
                    // Create mode needs a "weibo" extra; its service entity supplies the price
                    // list used by setOrderCreateMsg.
                    weiboEntity = (ModelWeibo) bundle.getSerializable("weibo");
                    serviceEntity = weiboEntity.getService();
                } else if (orderState == ORDER_UPDATE) {//修改订单
                    // Update mode needs only the order id; everything else is loaded in
                    // setOrderUpdateMsg.
                    orderId = bundle.getString("orderId");
                }
            }
        }
        // The dialog must exist before initView's order loader and getLastLinkman show it.
        smallDialog = new SmallDialog(this, getString(R.string.please_wait));
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // The popup is built in both modes but is shown only from the update-mode button.
        popEditPriceWindow = new PopEditPriceWindow(this);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tv_location = (TextView) findViewById(R.id.tv_location);
        vBuyNumber = (BuyNumberView) findViewById(R.id.order_create_v_buyNumber);
        ivAvatar = (ImageView) findViewById(R.id.img_avatar);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvShopTitle = (TextView) findViewById(R.id.order_create_tv_title);
        llPrices = (LinearLayout) findViewById(R.id.order_create_ll_prices);
        tvStartTime = (TextView) findViewById(R.id.order_create_tv_startTime);
        tvEndTime = (TextView) findViewById(R.id.order_create_tv_endTime);
        etContacts = (EditText) findViewById(R.id.order_create_et_contacts);
        etPhone = (EditText) findViewById(R.id.order_create_et_phone);
        tvSure = (TextView) findViewById(R.id.order_create_tv_sure);
        tvSure.setBackgroundColor(getResources().getColor(R.color.msy_color));
        etRemark = (EditText) findViewById(R.id.oeder_create_et_remark);
        tvOrderPrice = (TextView) findViewById(R.id.order_create_tv_order_price);
        tvTitleCenter = (TextView) findViewById(R.id.tv_title_center);
        ll_service_endtime = (LinearLayout) findViewById(R.id.ll_service_endtime);
        // Create mode fills the header and prices at once from intent data. Update mode locks the
        // contact, phone, remark and count, then loads the order asynchronously.
        if (orderState == ORDER_CREATE) {
            tvTitleCenter.setText("提交订单");
            setOrderCreateMsg();
        } else if (orderState == ORDER_UPDATE) {
            tvTitleCenter.setText("修改订单");
            tvSure.setText("修改");
            etPhone.setFocusable(false);
            etPhone.setFocusableInTouchMode(false);
            etRemark.setFocusable(false);
            etRemark.setFocusableInTouchMode(false);
            etContacts.setFocusable(false);
            etContacts.setFocusableInTouchMode(false);
            vBuyNumber.setIsEdit(false);
            setOrderUpdateMsg();
        }
    }

    private void setOrderUpdateMsg() {
        RequestParams params = new RequestParams();
        params.put("order_id", orderId);
        ApiHttpClient.get(new String[]{"OrderExt", "order_detail"}, params, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                smallDialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                smallDialog.dismiss();
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String json) {
                if (!StringUtil.isEmpty(json)) {
                    Gson gson = new Gson();
                    // Fills every field from the order. An empty remark shows a placeholder text
                    // instead.
                    OrderDetailEntity orderDetailEntity = gson.fromJson(json, OrderDetailEntity.class);
                    etContacts.setText(orderDetailEntity.getLink_man());
                    etPhone.setText(orderDetailEntity.getPhone());
                    tvShopTitle.setText(orderDetailEntity.getTitle());
                    vBuyNumber.setNumber(orderDetailEntity.getCount());
                    String remarkStr = orderDetailEntity.getRemark();
                    if (StringUtil.isNotEmpty(remarkStr)) {
                        etRemark.setText(orderDetailEntity.getRemark());
                    } else {
                        etRemark.setText("暂无留言");
                    }
                    tv_location.setText(orderDetailEntity.getAddress());
                    tvName.setText(orderDetailEntity.getUname());
                    String avatarStr = orderDetailEntity.getAvatar_small();
                    try {
                        GlideUtils.createGlideImpl(avatarStr, Quareto.getContext())
                                .transform(new GlideCircleWithBorder(Quareto.getContext()))
                                .placeholder(R.drawable.default_user).into(ivAvatar);
                    } catch (Exception e) {
                        Logger.e(TAG, "", e);
                    }
                    priceTitleStr = orderDetailEntity.getPrice_title();
                    pricePriceStr = orderDetailEntity.getPrice();
                    priceUnitStr = orderDetailEntity.getUnit();
                    // A single PriceEntity is rebuilt from the order. It has no is_default, so its
                    // check icon is hidden, and in update mode getPriceView attaches no click
                    // listener.
                    PriceEntity price = new PriceEntity();
                    price.setPrice(pricePriceStr);
                    price.setTitle(priceTitleStr);
                    price.setUnit(priceUnitStr);
                    // getPriceView rewrites the three shared price fields, passing the price
                    // through StringUtil.getMsyPrice, so the editor later shows that form.
                    View priceView = getPriceView(price);
                    // An empty or "0" start time means none was set, and the start field is
                    // hidden; the same rule hides the whole end-time row.
                    if (StringUtil.isNotEmpty(orderDetailEntity.getStart_time()) && !orderDetailEntity.getStart_time().equals("0")) {
                        tvStartTime.setText(DateUtil.getStrTime(orderDetailEntity.getStart_time()));
                    } else {
                        tvStartTime.setVisibility(View.GONE);
                    }
                    if (StringUtil.isNotEmpty(orderDetailEntity.getEnd_time()) && !orderDetailEntity.getEnd_time().equals("0")) {
                        tvEndTime.setText(DateUtil.getStrTime(orderDetailEntity.getEnd_time()));
                    } else {
                        ll_service_endtime.setVisibility(View.GONE);
                        tvEndTime.setVisibility(View.GONE);
                    }
                    llPrices.addView(priceView);
                    // Selected directly, so the total below can be shown without a click.
                    priceSelect = price;
                    if (priceSelect != null) {
                        // Total is count times price with no day factor; for example, a count of 2
                        // and a price of "50" give 100.0 before formatting.
                        double orderPrice = vBuyNumber.getNumber() * Double.parseDouble(StringUtil.getMsyPrice(priceSelect.getPrice()));
                        tvOrderPrice.setText(StringUtil.subZeroAndDot("" + orderPrice) + "元");
                    }
                } else {
                    ToastUtils.showToast("获取订单失败");
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                ToastUtils.showToast("请求网络失败");
                System.out.println(arg2);
            }
        });
    }

    /**
     * 修改订单
     */
    private void requestUpdateOrder(String priceTitleStr, String pricePriceStr, String priceUnitStr) {
        // The parameters hide the fields of the same names; the popup passes in the values it has
        // just written to those fields.
        RequestParams params = new RequestParams();
        params.put("order_id", orderId);
        params.put("price_title", priceTitleStr);
        // The price is sent in whole fen. For example, "12.5" is sent as 1250.
        params.put("price", Math.round(Double.parseDouble(pricePriceStr) * 100));//分钱
        params.put("unit", priceUnitStr);
        ApiHttpClient.post(new String[]{"OrderExt", "modify"}, params, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                smallDialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                smallDialog.dismiss();
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String json) {
                if (!StringUtil.isEmpty(json)) {
                    Gson gson = new Gson();
                    OrderModifyEntity orderModifyEntity = gson.fromJson(json, OrderModifyEntity.class);
                    // Only status 1 closes the screen; any other status shows the server's message
                    // and leaves the editor's values on screen.
                    if (orderModifyEntity.getStatus() == 1) {
                        System.out.println(orderModifyEntity);
                        ToastUtils.showToast("修改成功");
                        finish();
                    } else {
                        ToastUtils.showToast(orderModifyEntity.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                ToastUtils.showToast("请求网络失败");
            }
        });
    }

    private void setOrderCreateMsg() {
        // A demand gets one synthetic price row: empty title and unit, the taker's offer as the
        // price, and is_default "1", so getPriceView makes it the selection.
        if (orderType == 2) {
            tvShopTitle.setText(demandDetailEntity.getDemandDetails().getService_category());
            tvName.setText(demandDetailEntity.getDemandDetails().getUname());
            String avatarStr = demandDetailEntity.getDemandDetails().getAvatar();
            try {
                GlideUtils.createGlideImpl(avatarStr, Quareto.getContext())
                        .transform(new GlideCircleWithBorder(Quareto.getContext()))
                        .placeholder(R.drawable.default_user).into(ivAvatar);
            } catch (Exception e) {
                Logger.e(TAG, "", e);
            }
            ArrayList<PriceEntity> demand_prices = new ArrayList<PriceEntity>();
            PriceEntity pri = new PriceEntity();
            pri.setTitle("");
            pri.setUnit("");
            pri.setIs_default("1");
            pri.setPrice(demandDetailEntity.getReceivingDetails().getOffer());
            demand_prices.add(pri);
            for (int i = 0; i < demand_prices.size(); i++) {
                PriceEntity price = demand_prices.get(i);
                View priceView = getPriceView(price);
                llPrices.addView(priceView);
            }
        } else {
            tvShopTitle.setText(weiboEntity.getContent());
            tv_location.setText(weiboEntity.getAddress());
            tvName.setText(weiboEntity.getUsername());
            String avatarStr = weiboEntity.getUserface();

            try {
                GlideUtils.createGlideImpl(avatarStr, Quareto.getContext())
                        .transform(new GlideCircleWithBorder(Quareto.getContext()))
                        .placeholder(R.drawable.default_user).into(ivAvatar);
            } catch (Exception e) {
                Logger.e(TAG, "", e);
            }
            // A row with is_default "1" becomes priceSelect as it is built; if several have it,
            // the last one wins. An empty or null list adds no rows and leaves nothing selected.
            ArrayList<PriceEntity> prices = serviceEntity.getPrices();
            if (prices != null && prices.size() > 0) {
                for (int i = 0; i < prices.size(); i++) {
                    PriceEntity price = prices.get(i);
                    View priceView = getPriceView(price);
                    llPrices.addView(priceView);
                }
            }
        }
        //设置价格
        setOrderPrice();
    }

    @Override
    public String getTitleCenter() {
        // Always returns the create title; update mode sets its own title on tvTitleCenter in
        // initView.
        return "提交订单";
    }

    /**
     * 设置内容布局文件
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_create;
    }

    /**
     * 获取价格view
     */
    private View getPriceView(PriceEntity price) {
        // Each call overwrites the shared price fields with this row's values, the price converted
        // by StringUtil.getMsyPrice, so after a loop they describe the last row.
        priceTitleStr = price.getTitle();
        pricePriceStr = StringUtil.getMsyPrice(price.getPrice());
        priceUnitStr = price.getUnit();
        View v = View.inflate(this, R.layout.layoutsheet_service_price, null);
        // The tag carries the entity, so a click can make it the selection without a separate
        // lookup.
        v.setTag(price);
        priceViewList.add(v);
        // Rows are clickable only in create mode. A click marks the clicked row, unmarks every
        // other row, makes its tag the selection and recomputes the total.
        if (orderState == ORDER_CREATE) {//提交订单
            v.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    for (int i = 0; i < priceViewList.size(); i++) {
                        View vItem = priceViewList.get(i);
                        ImageView ivCheck = (ImageView) vItem.findViewById(R.id.cb_checked_price);
                        if (arg0 == vItem) {
                            ivCheck.setImageResource(R.drawable.cb_phone_checked);
                            priceSelect = (PriceEntity) vItem.getTag();
                            setOrderPrice();
                        } else {
                            ivCheck.setImageResource(R.mipmap.icon_select_style1_unselected);
                        }
                    }
                }
            });
        }
        ImageView vCheck = (ImageView) v.findViewById(R.id.cb_checked_price);
        // An empty is_default hides the check icon, "1" marks the row and selects it, and any
        // other value shows it unmarked.
        if (StringUtil.isEmpty(price.getIs_default())) {
            vCheck.setVisibility(View.GONE);
        } else if (price.getIs_default().equals("1")) {
            vCheck.setImageResource(R.drawable.cb_phone_checked);
            priceSelect = price;
        } else {
            vCheck.setImageResource(R.mipmap.icon_select_style1_unselected);
        }
        String priceDetailStr = "类型：" + priceTitleStr;
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(DisplayUtil.dip2px(20), 0, DisplayUtil.dip2px(10), 0);
        vCheck.setLayoutParams(params);
        TextView tvPriceDetail = (TextView) v.findViewById(R.id.tv_price_detail);
        String priceStr;
        // Demand rows show a fixed type label and a per-time price; other rows show the price over
        // the row's unit.
        if (orderType == 2) {
            priceDetailStr = "类型：需求订单";
            priceStr = "价格：" + pricePriceStr + " 元/次";
        } else {
            priceStr = "价格：" + pricePriceStr + "/" + priceUnitStr;
        }
        tvPriceDetail.setText(priceDetailStr);
        TextView tvPrice = (TextView) v.findViewById(R.id.tv_price);
        tvPrice.setText(priceStr);
        return v;
    }

    /**
     * 设置订单价格
     */
    private void setOrderPrice() {
        // Nothing is shown until a price is selected. Total is count times price times days, with
        // the price text converted by StringUtil.getMsyPrice before parsing.
        if (priceSelect != null) {
            if (orderType == 2) {
                int day = 1;
                // Only a per-day price (type "1") with an end date can raise day above 1.
                if ("1".equals(priceSelect.getType()) && StringUtil.isNotEmpty(tvEndTime.getText().toString())) {
                    long endTimeLong = Long.parseLong(DateUtil.getTime(tvEndTime.getText().toString()));
                    long startTimeLong = Long.parseLong(DateUtil.getTime(tvStartTime.getText().toString()));
                    Logger.e("startTimeLong", endTimeLong - startTimeLong + "");
                    // The timestamp difference is divided by 86400, and day changes only when the
                    // quotient exceeds 1. For example, 259200 gives 3 days, so a count of 2 at 50
                    // gives 300.0, while 86400 keeps day at 1.
                    if ((endTimeLong - startTimeLong) / 86400 > 1) {
                        day = (int) ((endTimeLong - startTimeLong) / 86400);
                    }
                }
                double orderPrice = vBuyNumber.getNumber() * Double.parseDouble(StringUtil.getMsyPrice(priceSelect.getPrice())) * day;
                tvOrderPrice.setText(StringUtil.subZeroAndDot("" + orderPrice) + "元");
            } else {
                int day = 1;
                // Same day rule as the demand branch above.
                if (priceSelect.getType().equals("1") && StringUtil.isNotEmpty(tvEndTime.getText().toString())) {
                    long endTimeLong = Long.parseLong(DateUtil.getTime(tvEndTime.getText().toString()));
                    long startTimeLong = Long.parseLong(DateUtil.getTime(tvStartTime.getText().toString()));
                    if ((endTimeLong - startTimeLong) / 86400 > 1) {
                        day = (int) ((endTimeLong - startTimeLong) / 86400);
                    }
                }
                double orderPrice = vBuyNumber.getNumber() * Double.parseDouble(StringUtil.getMsyPrice(priceSelect.getPrice())) * day;
                tvOrderPrice.setText(StringUtil.subZeroAndDot("" + orderPrice) + "元");
            }
        }
    }

    /**
     * A bottom popup for editing the single price row of an existing order. Its save button writes
     * the outer activity's shared price fields and calls requestUpdateOrder.
     */
    public class PopEditPriceWindow extends PopupWindow {
        private Context mContext;
        private View view;
        private EditText et_serve_type;
        private EditText et_serve_price;
        private EditText et_serve_unit;
        private TextView tv_save_price;
        private ImageView pop_cancle;

        @SuppressWarnings("deprecation")
        public PopEditPriceWindow(Context context) {
            this.mContext = context;
            view = View.inflate(mContext, R.layout.dialog_service_add_price, null);
            et_serve_type = (EditText) view.findViewById(R.id.et_serve_type);
            et_serve_price = (EditText) view.findViewById(R.id.et_serve_price);
            et_serve_unit = (EditText) view.findViewById(R.id.et_serve_unit);
            tv_save_price = (TextView) view.findViewById(R.id.tv_save_price);
            pop_cancle = (ImageView) view.findViewById(R.id.pop_cancle);
            // 动画效果
            view.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.fade_ins));
            // 设置宽高
            this.setWidth(LayoutParams.MATCH_PARENT);
            this.setHeight(LayoutParams.WRAP_CONTENT);
            // 设置可获取焦点
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            this.setContentView(view);
            // 设置背景
            ColorDrawable dw = new ColorDrawable(0xB0000000);
            this.setBackgroundDrawable(dw);
            pop_cancle.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dismiss();
                }
            });

            tv_save_price.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The inputs replace the shared fields before validation, so even a refused
                    // price stays in them.
                    priceTitleStr = et_serve_type.getText().toString();
                    pricePriceStr = et_serve_price.getText().toString();
                    priceUnitStr = et_serve_unit.getText().toString();
                    final String priceDetailStr = "描述：" + priceTitleStr;
                    // The price must be above 0 and at least 0.01. For example, 0.005 passes the
                    // first check and is rejected by the second. An empty or unreadable price counts as 0.
                    double douPrice;
                    try {
                        douPrice = Double.parseDouble(pricePriceStr);
                    } catch (NumberFormatException e) {
                        douPrice = 0;
                    }
                    if (douPrice > 0) {
                        if (douPrice >= 0.01) {
                            // The single row's labels change at once, before the server has
                            // answered.
                            if (priceViewList.size() == 1) {
                                TextView tvPriceDetail = (TextView) priceViewList.get(0).findViewById(R.id.tv_price_detail);
                                tvPriceDetail.setText(priceDetailStr);
                                String priceStr = "价格：" + pricePriceStr + "/" + priceUnitStr;
                                TextView tvPrice = (TextView) priceViewList.get(0).findViewById(R.id.tv_price);
                                tvPrice.setText(priceStr);
                            }
                            // The activity closes only when the server reports success, in
                            // requestUpdateOrder.
                            requestUpdateOrder(priceTitleStr, pricePriceStr, priceUnitStr);
                            SociaxUIUtils.hideSoftKeyboard(mContext, et_serve_unit);
                        } else {
                            ToastUtils.showToast("价格不能小于0.01");
                        }
                    } else {
                        ToastUtils.showToast("价格必须大于0");
                    }
                }
            });
        }

        /**
         * Called before each show so the inputs start from the current title, price and unit.
         */
        public void setData(String title, String price, String unit) {
            et_serve_type.setText(title);
            et_serve_price.setText(price);
            et_serve_unit.setText(unit);
        }
    }

    public void getLastLinkman() {
        // This handler does not override onStart, so the dialog is shown here; onFinish hides it
        // on success and on failure alike.
        smallDialog.show();
        ApiHttpClient.get(new String[]{"OrderExt", "last_linkman"}, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, String json) {
                if (StringUtil.isNotEmpty(json)) {
                    Gson gson = new Gson();
                    LastLinkmanEntity lastLinkmanEntity = gson.fromJson(json, LastLinkmanEntity.class);
                    // Contact and phone are filled only on status 1 with data present; a failed
                    // request leaves the fields as they are with no message. A reply that arrives
                    // after the user has typed replaces what they entered.
                    if (lastLinkmanEntity != null && lastLinkmanEntity.getStatus() == 1) {//成功
                        if (lastLinkmanEntity.getData() != null) {
                            etContacts.setText(lastLinkmanEntity.getData().getLink_man());
                            etPhone.setText(lastLinkmanEntity.getData().getPhone());
                        }
                    }
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
                smallDialog.dismiss();
            }
        });
    }
}
