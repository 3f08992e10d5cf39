package cn.ixsazo.zc.t4.android.api;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

/**
 * 借用（本分支单独编译用；合并时以负责者的版本为准）：订单的取消、确认与退款处理，参数 order_id，回复 {status, msg}
 */
public class ApiOrderList {

    public void cancleOrder(RequestParams params, TextHttpResponseHandler handler) {
        ApiHttpClient.get(new String[]{"OrderExt", "cancel"}, params, handler);
    }

    public void confirmOrder(RequestParams params, TextHttpResponseHandler handler) {
        ApiHttpClient.get(new String[]{"OrderExt", "confirm"}, params, handler);
    }

    public void confirmCancleOrder(RequestParams params, TextHttpResponseHandler handler) {
        ApiHttpClient.get(new String[]{"OrderExt", "confirm_cancel"}, params, handler);
    }

    public void rejectedCancleOrder(RequestParams params, TextHttpResponseHandler handler) {
        ApiHttpClient.get(new String[]{"OrderExt", "rejected_cancel"}, params, handler);
    }
}
