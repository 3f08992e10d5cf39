/*
 * Order requests sent asynchronously through ApiHttpClient. Each method builds a {OrderExt, act}
 * pair and passes the caller's params and handler through unchanged. All five calls use GET,
 * including the ones that change an order, and the caller's handler parses the reply.
 */
package cn.ixsazo.zc.api;

import cn.ixsazo.zc.t4.android.api.ApiHttpClient;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 订单接口：列表与状态操作，参数都含 order_id（列表为 type、status、max_id），返回 {status, msg}
 */
public class ApiOrder {
    public static final String MOD_NAME = "OrderExt";
    /** 订单列表：type buyer/seller，status 1-4（不传为全部），max_id 为最后一项的 order_id */
    public static final String ORDER_LIST = "order_list";
    /** 买家取消、买家申请退款、卖家关闭交易 */
    public static final String CANCEL = "cancel";
    /** 卖家确认订单、卖家确认服务完毕、买家确认服务完成 */
    public static final String CONFIRM = "confirm";
    /** 卖家同意退款 */
    public static final String CONFIRM_CANCEL = "confirm_cancel";
    /** 卖家拒绝退款 */
    public static final String REJECTED_CANCEL = "rejected_cancel";

    public void getOrderList(RequestParams params, AsyncHttpResponseHandler handler) {
        ApiHttpClient.get(new String[]{MOD_NAME, ORDER_LIST}, params, handler);
    }

    public void cancleOrder(RequestParams params, AsyncHttpResponseHandler handler) {
        // One act covers three different actions. Nothing in this call tells them apart, so params
        // and the order's state on the server decide the outcome.
        ApiHttpClient.get(new String[]{MOD_NAME, CANCEL}, params, handler);
    }

    public void confirmOrder(RequestParams params, AsyncHttpResponseHandler handler) {
        ApiHttpClient.get(new String[]{MOD_NAME, CONFIRM}, params, handler);
    }

    public void confirmCancleOrder(RequestParams params, AsyncHttpResponseHandler handler) {
        // Approving and rejecting a refund are separate acts, unlike the shared cancel and confirm
        // acts above.
        ApiHttpClient.get(new String[]{MOD_NAME, CONFIRM_CANCEL}, params, handler);
    }

    public void rejectedCancleOrder(RequestParams params, AsyncHttpResponseHandler handler) {
        ApiHttpClient.get(new String[]{MOD_NAME, REJECTED_CANCEL}, params, handler);
    }
}
