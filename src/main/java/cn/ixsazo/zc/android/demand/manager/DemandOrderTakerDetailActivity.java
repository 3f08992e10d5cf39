package cn.ixsazo.zc.android.demand.manager;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;

/**
 * 需求报价详情：由 demand_receiving_id 指明报价
 */
public class DemandOrderTakerDetailActivity extends QuaretoAbscractActivity {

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
        String receivingId = getIntent().getStringExtra("demand_receiving_id");
        ((TextView) findViewById(R.id.tv_demand_receiving_id)).setText("报价编号：" + (receivingId == null ? "" : receivingId));
    }

    @Override
    public String getTitleCenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_demand_order_taker_detail;
    }
}
