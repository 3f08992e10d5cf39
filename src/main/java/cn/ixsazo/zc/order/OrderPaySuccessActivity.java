/*
 * Shows the payment-success page. onCreate reads the amount and order id from the intent bundle,
 * fills the title, amount and order-number views, and makes the back button close the page.
 * getLayoutId supplies the layout id, and getTitleCenter returns null because the centre title
 * text is set in onCreate.
 */
package cn.ixsazo.zc.order;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;
import cn.ixsazo.zc.util.StringUtil;

/**
 * 支付成功页：显示支付金额（total，单位分）与订单id（orderid）
 */
public class OrderPaySuccessActivity extends QuaretoAbscractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Calls onCreateNoTitle on the base class in place of super.onCreate; the views looked up
        // below must exist after this call.
        super.onCreateNoTitle(savedInstanceState);
        Bundle bundle = getIntentData();
        // A missing bundle leaves both values null; a null total is still passed to getMsyPrice,
        // and a null order id shows as empty text.
        String total = bundle == null ? null : bundle.getString("total");
        String orderId = bundle == null ? null : bundle.getString("orderid");
        ((TextView) findViewById(R.id.tv_title_center)).setText("支付成功");
        ((TextView) findViewById(R.id.tv_pay_total)).setText("支付金额：" + StringUtil.getMsyPrice(total) + "元");
        ((TextView) findViewById(R.id.tv_pay_order_id)).setText("订单号：" + (orderId == null ? "" : orderId));
        ((ImageButton) findViewById(R.id.tv_title_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public String getTitleCenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_pay_success;
    }
}
