/*
 * Loads one quote by the id passed in the intent and renders it. onCreate binds the title bar, the
 * three text views and a wait dialog, then getDetail sends a GET to
 * DemandExt/demandReceivingDetail and shows the dialog until the request finishes. A reply with
 * status 1 goes to showDetail, which fills the demand text and the quote text with its status
 * label, and decides whether the buy button appears. The buy button hands the whole parsed entity
 * to OrderCreateActivity. The views and the dialog are fields because the network callbacks run
 * after onCreate has returned.
 */
package cn.ixsazo.zc.android.demand.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.entity.DemandOrderTakerDeatilEntity;
import cn.ixsazo.zc.order.OrderCreateActivity;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.component.SmallDialog;
import cn.ixsazo.zc.util.DateUtil;
import cn.ixsazo.zc.util.StringUtil;
import cn.ixsazo.zc.util.ToastUtils;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 需求报价详情：由 demand_receiving_id 指明报价（DemandExt/demandReceivingDetail）。
 * type 0 为创客看自己的报价；type 1（缺省，需求人）另有“立即下单”（报价未失效时），带着详情打开提交订单页。
 * isShowTop 为 false 时不显示上方的需求内容
 */
public class DemandOrderTakerDetailActivity extends QuaretoAbscractActivity {
    private TextView tvDemand;
    private TextView tvReceiving;
    private TextView tvBuy;
    /**
     * Created in onCreate before getDetail runs, so the handler's onStart can show it; outside
     * touches are ignored, so only onFinish closes it.
     */
    private SmallDialog smallDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreateNoTitle(savedInstanceState);
        ((ImageButton) findViewById(R.id.tv_title_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText("报价详情");
        tvDemand = (TextView) findViewById(R.id.tv_demand_receiving_demand);
        tvReceiving = (TextView) findViewById(R.id.tv_demand_receiving_detail);
        tvBuy = (TextView) findViewById(R.id.tv_demand_receiving_buy);
        smallDialog = new SmallDialog(this, getString(R.string.please_wait));
        smallDialog.setCanceledOnTouchOutside(false);
        // The request starts only after every view and the dialog are bound, since its callbacks
        // use them.
        getDetail(getIntent().getStringExtra("demand_receiving_id"));
    }

    private void getDetail(String demand_receiving_id) {
        RequestParams params = new RequestParams();
        params.put("demand_receiving_id", demand_receiving_id);
        // The endpoint is named by the pair DemandExt / demandReceivingDetail; the callbacks below
        // arrive asynchronously.
        ApiHttpClient.get(new String[]{"DemandExt", "demandReceivingDetail"}, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                smallDialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // In the async-http handler, onFinish runs after success and after failure alike,
                // so the dialog closes on either path.
                smallDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Only a toast is shown; there is no retry, and the screen keeps what the layout
                // shows.
                ToastUtils.showToast("网络请求失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Gson maps the reply onto the entity by field name.
                DemandOrderTakerDeatilEntity entity = new Gson().fromJson(responseString, DemandOrderTakerDeatilEntity.class);
                // Status 1 is the only success value; any other value, e.g. 0, is reported as a
                // quote that does not exist.
                if (entity.getStatus() == 1) {
                    showDetail(entity);
                } else {
                    ToastUtils.showToast("报价不存在");
                }
            }
        });
    }

    private void showDetail(final DemandOrderTakerDeatilEntity entity) {
        DemandOrderTakerDeatilEntity.DemandDetails demand = entity.getDemandDetails();
        DemandOrderTakerDeatilEntity.ReceivingDetails receiving = entity.getReceivingDetails();
        // Dates go through DateUtil.getStrTime and money through StringUtil.getMsyPrice; each part
        // is a label and a value on its own line.
        tvDemand.setText("需要的服务：" + demand.getService_category() + "\n"
                + "目的地：" + demand.getCity_name() + "\n"
                + "日期：" + DateUtil.getStrTime(demand.getEffective_begin()) + " 至 " + DateUtil.getStrTime(demand.getEffective_end()) + "\n"
                + "预算：" + StringUtil.getMsyPrice(demand.getBudget()) + "元\n"
                + "需求描述：" + demand.getDetail());
        // The demand text is always filled; only its visibility depends on isShowTop, which is
        // true when the extra is absent.
        tvDemand.setVisibility(getIntent().getBooleanExtra("isShowTop", true) ? View.VISIBLE : View.GONE);
        // A status other than -1, 0 or 1 leaves the label empty.
        String status = "";
        if ("-1".equals(receiving.getStatus())) {
            status = "已失效";
        } else if ("0".equals(receiving.getStatus())) {
            status = "进行中";
        } else if ("1".equals(receiving.getStatus())) {
            status = "已购买";
        }
        // The quoter's name is read from the demand section, not from the receiving section.
        tvReceiving.setText("报价人：" + demand.getUname() + "\n"
                + "报价：" + StringUtil.getMsyPrice(receiving.getOffer()) + "元\n"
                + "说明：" + receiving.getDetails() + "\n"
                + "状态：" + status);
        // 已失效的报价不能再下单
        if (getIntent().getIntExtra("type", 1) == 1 && !"-1".equals(receiving.getStatus())) {
            tvBuy.setVisibility(View.VISIBLE);
            tvBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DemandOrderTakerDetailActivity.this, OrderCreateActivity.class);
                    Bundle bundle = new Bundle();
                    // putSerializable needs the entity type to be Serializable; the order screen
                    // gets the demand and the quote together.
                    bundle.putSerializable("demand", entity);
                    bundle.putInt("orderType", 2);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public String getTitleCenter() {
        // Null, because onCreate sets the title directly on tv_title_center.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_demand_order_taker_detail;
    }
}
