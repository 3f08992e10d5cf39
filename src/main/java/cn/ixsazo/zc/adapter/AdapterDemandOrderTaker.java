/*
 * Shows the quotes received for one demand, one row per OrderTakerEntity.Data, with the quoter's
 * name, the offered price and the details. The activity serves both as the inflation context and
 * as the callback target. Each row's neglect control passes that quote's demand_receiving_id to
 * the activity's Delete.
 */
package cn.ixsazo.zc.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.demand.manager.DemandOrderTakerActivity;
import cn.ixsazo.zc.entity.OrderTakerEntity;
import cn.ixsazo.zc.util.StringUtil;

import java.util.ArrayList;

/**
 * 我的需求收到的报价的行：报价人、报价、说明；“忽略”交给 DemandOrderTakerActivity.Delete
 */
public class AdapterDemandOrderTaker extends BaseAdapter {
    private DemandOrderTakerActivity activity;
    /**
     * The list is kept by reference. The activity must call notifyDataSetChanged after it removes
     * a quote, or the rows stay stale.
     */
    private ArrayList<OrderTakerEntity.Data> list;

    public AdapterDemandOrderTaker(DemandOrderTakerActivity activity, ArrayList<OrderTakerEntity.Data> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are reused, so the three text fields and the click listener are all rebound
            // below on every call.
            convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_demand_order_taker, null);
        }
        final OrderTakerEntity.Data taker = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_order_taker_uname)).setText(taker.getUname());
        ((TextView) convertView.findViewById(R.id.tv_order_taker_offer)).setText("报价￥" + StringUtil.getMsyPrice(taker.getOffer()));
        ((TextView) convertView.findViewById(R.id.tv_order_taker_details)).setText(taker.getDetails());
        // The listener is replaced on each bind so that the captured taker matches the row now
        // shown, not the one the recycled view held before.
        convertView.findViewById(R.id.tv_order_taker_neglect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.Delete(taker.getDemand_receiving_id());
            }
        });
        return convertView;
    }
}
