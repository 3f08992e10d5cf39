package cn.ixsazo.zc.android.demand.manager;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.entity.DemandServiceTagEntity;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;

import java.util.List;

/**
 * 需求详情。type 1 为发布需求前的预览，显示发布页交来的内容；
 * 其他 type（如 4）由 demand_id 指明需求
 */
public class DemandDetailsActivity extends QuaretoAbscractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreateNoTitle(savedInstanceState);
        ((ImageButton) findViewById(R.id.tv_title_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText("需求详情");
        TextView tvContent = (TextView) findViewById(R.id.tv_demand_detail);
        int type = getIntent().getIntExtra("type", 0);
        StringBuilder text = new StringBuilder();
        if (type == 1) {
            text.append("目的地：").append(getExtra("address")).append("\n");
            text.append("生效日期：").append(getExtra("startTime")).append("\n");
            text.append("过期日期：").append(getExtra("endTime")).append("\n");
            text.append("预算：").append(getExtra("money")).append("元\n");
            @SuppressWarnings("unchecked")
            List<DemandServiceTagEntity.ServiceTag> list = (List<DemandServiceTagEntity.ServiceTag>) getIntent().getSerializableExtra("list");
            text.append("需要的服务：");
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    text.append(i == 0 ? "" : "、").append(list.get(i).getTitle());
                }
            }
            text.append("\n");
            text.append("需求描述：").append(getExtra("describe"));
        } else {
            text.append("需求编号：").append(getExtra("demand_id"));
        }
        tvContent.setText(text.toString());
    }

    private String getExtra(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }

    @Override
    public String getTitleCenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_demand_details;
    }
}
