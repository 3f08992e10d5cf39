/*
 * Turns an integer order-action code and an order entity into one of three outcomes: opening
 * another screen, starting a payment, or showing a confirmation popup whose OK button sends one of
 * four order requests through the application's order list. action() stores the caller's callback
 * in a field, and every response handler reads that field when the reply arrives, so results go to
 * whichever callback the latest action() call installed. Each request shows the shared wait dialog
 * on start and hides it on finish. A JSON status of 1 reports SUCCESS; any other status reports
 * FAIL and toasts the server's msg. A network failure only toasts.
 */
package cn.ixsazo.zc.order;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.demand.manager.DemandOrderTakerDetailActivity;
import cn.ixsazo.zc.android.pay.MsyPay;
import cn.ixsazo.zc.android.server.ui.ActivityServiceDetail;
import cn.ixsazo.zc.android.server.ui.AppealActivity;
import cn.ixsazo.zc.android.server.ui.PushlishEvaluationActivity;
import cn.ixsazo.zc.entity.BrowerEntity;
import cn.ixsazo.zc.entity.MyOrderEntity;
import cn.ixsazo.zc.t4.android.BrowerActivity;
import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.t4.android.popupwindow.PopUpWindowAlertDialog;
import cn.ixsazo.zc.t4.component.SmallDialog;
import cn.ixsazo.zc.util.DateUtil;
import cn.ixsazo.zc.util.StringUtil;
import cn.ixsazo.zc.util.ToastUtils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderManageAction {

    /**
     * Action codes passed as the action argument of action(); the seller and buyer codes run from
     * 1 to 13 without gaps.
     */
    public static final int ACTION_SELLER_UPDATE = 1; // 卖家修改订单
    public static final int ACTION_SELLER_AGREE_BACK = 2; // 卖家同意退款
    public static final int ACTION_SELLER_REFUSE_BACK = 3; // 卖家拒绝退款


    public static final int ACTION_BUY_CANCEL = 4; // 买家取消订单
    public static final int ACTION_BUY_SURE = 5; // 买家确认服务完成
    public static final int ACTION_BUY_PAY = 6; // 买家付款
    public static final int ACTION_BUY_TWO_SERVICE = 7; // 订单为“二次服务”，买家可点击进入相对应的需求收到报价的内页或者是服务详情页
    public static final int ACTION_BUY_APPLY_BACK = 8; // 买家申请退款
    public static final int ACTION_SELLER_APPLY_BACK = 9; // 卖家申请退款
    public static final int ACTION_SELLER_SURE_SERVICE = 10; // 卖家确认接单
    public static final int ACTION_SELLER_SURE_SERVICE_FINISH = 11; // 卖家确认完成服务


    public static final int ACTION_BUY_COMMENT = 12;//评论
    public static final int ACTION_BUY_LOOK_COMMENT = 13;//查看评论


    /**
     * These state values reuse the numbers 1 to 3 of the action codes, and only STATE_APPEA (22)
     * is matched by the switch in action(), where it opens the appeal screen.
     */
    public static final int STATE_WATI_PAY_MONEY = 1; // 待支付
    public static final int STATE_NO_SURE = 2;
    public static final int STATE_FINISH = 3; // 已完成
    public static final int STATE_APPEA = 22; // 申诉

    private static OrderManageAction orderManageAction = null;
    private Quareto app = null;
    private Context mContext = null;

    /**
     * Overwritten by each action() call and read later inside the HTTP handlers, so a second
     * action() before a reply arrives redirects the first reply's result.
     */
    private OrderManageActionCallBack callBack = null;

    private SmallDialog smallDialog;
    /**
     * Both timestamps are static, so the 300 ms pay debounce is shared by every instance; they
     * start at class-load time, so a pay tap within 300 ms of loading is ignored.
     */
    private static long payTapTime = System.currentTimeMillis();
    private static long lastPayTime = System.currentTimeMillis();

    /**
     * The application context must be a Quareto, or the cast throws. The wait dialog is created
     * once and shared by all requests from this instance.
     */
    public OrderManageAction(Context context) {
        mContext = context;
        app = (Quareto) context.getApplicationContext();
        smallDialog = new SmallDialog(context, context.getResources().getString(R.string.please_wait));

    }

    /***************
     * 判断类型进行调用对应的功能
     *
     * @param context  上下文调用的Context
     * @param action   订单的操作类型
     * @param entity   订单实体
     * @param callBack 操作结果的回调
     */
    public void action(final Context context, int action, final MyOrderEntity entity, OrderManageActionCallBack callBack) {

        this.callBack = callBack;
        // entity is dereferenced here for every action code, so it must be non-null whatever the
        // action.
        final String orderId = entity.getOrder_id();

        Intent intent = null;
        Bundle bundle = null;
        switch (action) {

            // Opens the order editor in update mode and passes it only the order id, not the
            // entity.
            case ACTION_SELLER_UPDATE:
                intent = new Intent(mContext, OrderCreateActivity.class);
                bundle = new Bundle();
                bundle.putInt("orderState", OrderCreateActivity.ORDER_UPDATE);
                bundle.putString("orderId", orderId);
                intent.putExtras(bundle);
                mContext.startActivity(intent);

                break;
            case ACTION_SELLER_AGREE_BACK:
                // Nothing is sent until the user taps OK; the refund-agree request then goes
                // through confirmCancleOrder.
                showDialog("确认同意退款么?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmCancleOrder(orderId);
                    }
                }, null);
                break;
            case ACTION_SELLER_REFUSE_BACK:
                showDialog("确认拒绝退款么?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rejectedCancle(orderId);
                    }
                }, null);
                break;
            case ACTION_BUY_APPLY_BACK:
                // Buyer refund, seller close and buyer cancel (the next two cases) all send the
                // same cancleOrder request and differ only in the prompt text.
                showDialog("您是否申请退款?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancleOrder(orderId);
                    }
                }, null);
                break;
            case ACTION_SELLER_APPLY_BACK:
                showDialog("您是否关闭交易?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancleOrder(orderId);
                    }
                }, null);
                break;
            case ACTION_BUY_CANCEL:
                showDialog("您是否取消订单？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancleOrder(orderId);
                    }
                }, null);
                break;

            case ACTION_BUY_PAY:
                // Debounce: with lastPayTime = 1000, a tap at 1200 gives 200, which is not over
                // 300, so it is dropped; a tap at 1400 gives 400, so payment starts and
                // lastPayTime becomes 1400.
                payTapTime = System.currentTimeMillis();
                if (payTapTime - lastPayTime > 300) {
                    lastPayTime = System.currentTimeMillis();
                    // Total, seller uid and order id must be integer strings; anything else throws
                    // NumberFormatException before the payment starts.
                    int money = Integer.parseInt(entity.getTotal());
                    int sellerId = Integer.parseInt(entity.getSeller_uid());
                    // mContext must be an Activity for the payment, and the same cast applies to
                    // context when the success screen finishes it.
                    MsyPay msyPay = new MsyPay((Activity) mContext);
                    msyPay.payMsy(money, sellerId, 2, 4, Integer.parseInt(orderId), new MsyPay.MsyPayCallBack() {
                        @Override
                        public void callback(int status, Object object) {
                            // Only status 1 opens the pay-success screen with the total and order
                            // id and closes the calling activity; any other status does nothing
                            // here.
                            if (1 == status) {
                                Intent i = new Intent();
                                i.setClass(context, OrderPaySuccessActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("total", entity.getTotal());
                                bundle.putString("orderid", orderId);
                                i.putExtras(bundle);
                                mContext.startActivity(i);
                                ((Activity) context).finish();
                            }
                        }
                    });
                }
                break;
            case ACTION_BUY_TWO_SERVICE:
                // Type 2 opens the demand-quote page with feed_id as a string extra; type 0 opens
                // the service detail only when feed_id is non-zero; any other type does nothing.
                if (entity.getType() == 2) {
                    Intent intentDemand = new Intent(mContext, DemandOrderTakerDetailActivity.class);
                    intentDemand.putExtra("demand_receiving_id", "" + entity.getFeed_id());
                    mContext.startActivity(intentDemand);
                } else if (entity.getType() == 0 && entity.getFeed_id() != 0) {
                    // 服务详情页
                    ActivityServiceDetail.callActivity(mContext, entity.getFeed_id(), true, null, -1);
                }
                break;

            case ACTION_SELLER_SURE_SERVICE_FINISH:

                // The current time is formatted to a year-month-day string and parsed back by
                // DateUtil.getTime, so the time of day is dropped before it is compared with the
                // order's timestamps.
                long start_time = Long.parseLong(entity.getStart_time());//时间戳
                SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy年MM月dd日");
                String StringTime = sdfTime.format(new Date());
                long current_time = Long.parseLong(DateUtil.getTime(StringTime));

                // When an end time exists, it is the limit; otherwise the start time is. If today
                // is before the limit, an info popup refuses, and an equal value is already
                // allowed.
                if (StringUtil.isNotEmpty(entity.getEnd_time())) {
                    long end_time = Long.parseLong(entity.getEnd_time());
                    if (current_time < end_time) {
                        showDialog("服务时间未结束，不能确认服务完成");
                        // Returning here ends the method just as the break would; no request is
                        // sent.
                        return;
                    } else {
                        showDialog("您确认服务完毕？", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                confirmOrder(orderId, ACTION_SELLER_SURE_SERVICE_FINISH);
                            }
                        }, null);
                    }
                } else {
                    if (current_time < start_time) {
                        showDialog("服务时间未结束，不能确认服务完成");
                        return;
                    } else {
                        showDialog("您确认服务完毕？", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                confirmOrder(orderId, ACTION_SELLER_SURE_SERVICE_FINISH);
                            }
                        }, null);
                    }
                }
                break;

            case ACTION_BUY_SURE:
                // Prompt choice: an appeal flag of "1" wins; otherwise, if today (date only) is on
                // or after the start time, the normal message is used. Otherwise this
                // not-yet-started warning remains, and all three lead to the same confirmOrder
                // call.
                String msg = "您的服务还未开始，确认服务完成马上游将直接付款给掌柜，是否确认现在就完成服务？";
                if (StringUtil.isNotEmpty(entity.getIs_appeal()) && entity.getIs_appeal().equals("1")) {
                    msg = "您的服务正在申诉中，确认服务完成马上游将直接付款给掌柜，是否确认现在就完成服务？";
                } else {
                    long startTime = Long.parseLong(entity.getStart_time());//时间戳
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                    String StringDate = sdf.format(new Date());
                    long currentTime = Long.parseLong(DateUtil.getTime(StringDate));
                    if (currentTime >= startTime) {
                        msg = "服务完成后将打款给卖家，确认服务已完成吗？";
                    }
                }
                showDialog(msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmOrder(orderId, ACTION_BUY_SURE);
                    }
                }, null);

                break;
            case ACTION_SELLER_SURE_SERVICE:
                showDialog("您是否确认订单?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmOrder(orderId, ACTION_SELLER_SURE_SERVICE);
                    }
                }, null);
                break;

            case ACTION_BUY_COMMENT:
                Intent intentComment = new Intent(mContext, PushlishEvaluationActivity.class);
                intentComment.putExtra("orderId", orderId);
                // Uses the callBack parameter, not the field, with no null check. EVALUATION is
                // reported before the review screen opens, whatever the user then does there.
                callBack.callBack(OrderManageActionCallBack.EVALUATION);
                Activity activity = (Activity) mContext;
                // Request code 1 is shared with the review offer in confirmOrder, so the caller's
                // onActivityResult handles both paths alike.
                activity.startActivityForResult(intentComment, 1);
                break;
            case ACTION_BUY_LOOK_COMMENT:
                if (entity != null) {
                    Intent intentCommentDetail = new Intent(mContext, BrowerActivity.class);
                    Bundle bundleComment = new Bundle();
                    BrowerEntity browerEntity = new BrowerEntity();
                    // The relative page path carries the comment id; BrowerActivity receives the
                    // BrowerEntity under the key "data" with sharing enabled.
                    browerEntity.setUrl("/index.php?app=msyuu&mod=Index&act=service_comment_detail&comment_id=" + entity.getComment_id());
                    browerEntity.setShare(true);
                    bundleComment.putSerializable("data", browerEntity);
                    intentCommentDetail.putExtras(bundleComment);
                    mContext.startActivity(intentCommentDetail);
                }
                break;
            // 22 is matched here as an action code, not as an order state.
            case STATE_APPEA:
                //申诉
                Intent intentAppeal = new Intent(mContext, AppealActivity.class);
                intentAppeal.putExtra("orderId", orderId);
                mContext.startActivity(intentAppeal);

                break;
            // Unknown codes are ignored, and no callback is made.
            default:

                break;
        }


    }

    /**
     * Confirmation popup with an 18-size message and no title; the OK listener runs the real work,
     * and a null cancel listener is replaced by a no-op so the cancel button always has one.
     */
    public void showDialog(String str, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        PopUpWindowAlertDialog.Builder builder = new PopUpWindowAlertDialog.Builder(mContext);
        builder.setMessage(str, 18);
        builder.setTitle(null, 0);

        builder.setPositiveButton("确定", positiveListener);
        if (negativeListener == null) {
            negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            };
        }
        builder.setNegativeButton("取消", negativeListener);

        builder.create();
    }

    /**
     * Information-only popup with a single OK button whose listener does nothing, used when
     * confirming is refused.
     */
    public void showDialog(String str) {
        PopUpWindowAlertDialog.Builder builder = new PopUpWindowAlertDialog.Builder(mContext);
        builder.setMessage(str, 18);
        builder.setTitle(null, 0);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create();
    }


    /**
     * Sends order_id through the order list's cancel request; used by buyer cancel, buyer refund
     * and seller close.
     */
    public void cancleOrder(String orderId) {
        RequestParams params = new RequestParams();
        params.put("order_id", orderId);
        app.getOrderList().cancleOrder(params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The single smallDialog is shared by all four requests; onFinish hides it after
                // success and failure alike.
                smallDialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                smallDialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int status = jsonObject.getInt("status");
                    // Only status 1 is success, reported through the callback field if one is set.
                    if (status == 1) {

                        if (callBack != null) {
                            callBack.callBack(OrderManageActionCallBack.SUCCESS);
                        }
                    } else {
                        callBack.callBack(OrderManageActionCallBack.FAIL);
                        ToastUtils.showToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Transport failures only show the network-error toast; the callback is not told,
                // so callers waiting for SUCCESS or FAIL hear nothing.
                ToastUtils.showToast(R.string.net_work_error);
            }
        });
    }

    /**
     * action is the action code that triggered the confirmation. It only decides whether the
     * review prompt follows.
     */
    public void confirmOrder(final String orderId, final int action) {
        // Confirmation shares one request for seller acceptance, seller completion and buyer
        // completion; the server decides by order state.
        RequestParams params = new RequestParams();
        params.put("order_id", orderId);
        app.getOrderList().confirmOrder(params, new TextHttpResponseHandler() {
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
            public void onSuccess(int statusCode, Header[] headers, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        // Only the buyer's confirmation is followed by the offer to write a
                        // review, and it uses request code 1, the same as ACTION_BUY_COMMENT.
                        if (action == ACTION_BUY_SURE) {
                            showDialog("服务已完成，您可以针对该服务进行评价，是否马上进行评价", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intentComment = new Intent(mContext, PushlishEvaluationActivity.class);
                                    intentComment.putExtra("orderId", orderId);
                                    Activity activity = (Activity) mContext;
                                    activity.startActivityForResult(intentComment, 1);
                                }
                            }, null);
                        }
                        // SUCCESS is reported right after the review prompt appears, not after the
                        // user answers it.
                        if (callBack != null) {
                            callBack.callBack(OrderManageActionCallBack.SUCCESS);
                        }
                    } else {
                        // A non-1 status reports FAIL and shows the server's msg text as a toast.
                        callBack.callBack(OrderManageActionCallBack.FAIL);
                        ToastUtils.showToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    // Parse errors are logged only, as in cancleOrder.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Network failure toasts only; no callback.
                ToastUtils.showToast(R.string.net_work_error);
            }
        });
    }

    /**
     * Runs after the seller agrees to a refund; the response is handled exactly as in cancleOrder.
     */
    public void confirmCancleOrder(String orderId) {
        RequestParams params = new RequestParams();
        params.put("order_id", orderId);
        app.getOrderList().confirmCancleOrder(params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Same shared wait dialog, shown for the length of the request.
                smallDialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                smallDialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {

                        // SUCCESS goes to the callback field if one is set; other statuses report
                        // FAIL with the server message.
                        if (callBack != null) {
                            callBack.callBack(OrderManageActionCallBack.SUCCESS);
                        }
                    } else {
                        callBack.callBack(OrderManageActionCallBack.FAIL);
                        ToastUtils.showToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Network failure toasts only; no callback.
                ToastUtils.showToast(R.string.net_work_error);
            }
        });
    }

    /**
     * Runs after the seller refuses a refund, using the order list's reject request; the response
     * is handled as in the other three requests.
     */
    public void rejectedCancle(String orderId) {
        RequestParams params = new RequestParams();
        params.put("order_id", orderId);
        app.getOrderList().rejectedCancleOrder(params, new TextHttpResponseHandler() {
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
            public void onSuccess(int statusCode, Header[] headers, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        // Status 1 reports SUCCESS; anything else reports FAIL and toasts msg.
                        if (callBack != null) {
                            callBack.callBack(OrderManageActionCallBack.SUCCESS);
                        }
                    } else {
                        callBack.callBack(OrderManageActionCallBack.FAIL);
                        ToastUtils.showToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Network failure toasts only, with no callback.
                ToastUtils.showToast(R.string.net_work_error);
            }
        });
    }


    /**
     * Result codes: SUCCESS (1) and FAIL (-1) come from the four requests, and EVALUATION (2) only
     * from the comment action before the review screen opens.
     */
    public interface OrderManageActionCallBack {
        int SUCCESS = 1;
        int FAIL = -1;
        int EVALUATION = 2;

        void callBack(int status);
    }
}
