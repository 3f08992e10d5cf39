/*
 * Hosts three tab labels over one frame container. Clicking a label calls showTab with its index,
 * which shows that tab's list fragment and hides the others in a single transaction. Each fragment
 * is found by the tag "status" plus its STATUS value, so tabs, STATUS and the tags must stay in
 * the same order. A fragment is created the first time its tab is chosen and then reused, so
 * switching back keeps its list. onCreate opens tab 0.
 */
package cn.ixsazo.zc.android.demand.manager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;

/**
 * 接单列表：我发出的报价，按状态分“进行中”“已购买”“已失效”三个页签，各放一个 DemandReceiveOrderFragment
 */
public class DemandReceiveOrderActivity extends QuaretoAbscractActivity {
    /** 页签对应的报价状态（DemandReceiveOrderFragment.setOrderStatus，3 即已失效） */
    private static final int[] STATUS = {0, 1, 3};
    /**
     * Index i here matches STATUS[i], so this order must follow the order of STATUS.
     */
    private TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreateNoTitle(savedInstanceState);
        findViewById(R.id.tv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabs = new TextView[]{(TextView) findViewById(R.id.tv_receive_going), (TextView) findViewById(R.id.tv_receive_bought),
                (TextView) findViewById(R.id.tv_receive_invalid)};
        for (int i = 0; i < tabs.length; i++) {
            // Copied to a final local so each anonymous listener keeps its own index.
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        showTab(0);
    }

    /**
     * 显示第 index 个页签；它的列表第一次显示时才建立
     */
    private void showTab(int index) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
            // Tags are built from STATUS, e.g. index 2 gives "status3"; fragments the system
            // restores after recreation are found the same way.
            Fragment f = fragmentManager.findFragmentByTag("status" + STATUS[i]);
            if (i != index && f != null) {
                ft.hide(f);
            } else if (i == index && f != null) {
                ft.show(f);
            } else if (i == index) {
                DemandReceiveOrderFragment list = new DemandReceiveOrderFragment();
                list.setOrderStatus(STATUS[i]);
                ft.add(R.id.fl_receive_order, list, "status" + STATUS[i]);
            }
        }
        // Allowing state loss lets the switch run even after the activity state has been saved, at
        // the risk that the change is not restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    public String getTitleCenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_demand_receive_order;
    }
}
