/*
 * Fills a demand list with one row per TouristDemandEntity.DataBean in the list it was given, and
 * reuses recycled row views. The static bindDemand sets the shared text fields, and
 * HomeDemandListAdapter calls it too, so both adapters depend on the same list_item_demand view
 * ids. This adapter also sets the quote count. When isShowDelete was passed at construction, it
 * shows a delete control that hands the row's demand id to the owning DemandListActivity's Delete.
 */
package cn.ixsazo.zc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.demand.manager.DemandListActivity;
import cn.ixsazo.zc.entity.TouristDemandEntity;
import cn.ixsazo.zc.util.DateUtil;
import cn.ixsazo.zc.util.StringUtil;

import java.util.ArrayList;

/**
 * 我的需求列表的行：需求内容、报价人数；isShowDelete 时带“删除”，交给 DemandListActivity.Delete
 */
public class AdapterDemandList extends BaseAdapter {
    private Context context;
    /**
     * The adapter keeps the caller's list by reference. Whoever changes that list must call
     * notifyDataSetChanged so the rows follow.
     */
    private ArrayList<TouristDemandEntity.DataBean> list;
    private boolean isShowDelete;
    private DemandListActivity activity;

    public AdapterDemandList(Context context, ArrayList<TouristDemandEntity.DataBean> list, boolean isShowDelete, DemandListActivity activity) {
        this.context = context;
        this.list = list;
        this.isShowDelete = isShowDelete;
        this.activity = activity;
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
        // The id is only the position, so ids change whenever elements are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_demand, null);
        }
        // A recycled convertView still holds the previous row's text, so every field is set again
        // on each call.
        final TouristDemandEntity.DataBean demand = list.get(position);
        bindDemand(convertView, demand);
        ((TextView) convertView.findViewById(R.id.tv_demand_item_count)).setText(demand.getReceiving_count() + "人报价");
        TextView tvDelete = (TextView) convertView.findViewById(R.id.tv_demand_item_delete);
        // Visibility is set both ways on every bind, so a recycled row always matches the
        // adapter's flag.
        tvDelete.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);
        // Each bind installs a new listener that captures this row's demand, so a recycled view
        // never deletes the demand it showed earlier.
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.Delete(demand.getDemand_id());
            }
        });
        return convertView;
    }

    /**
     * 填一行需求的文字（HomeDemandListAdapter 也用）
     */
    static void bindDemand(View row, TouristDemandEntity.DataBean demand) {
        ((TextView) row.findViewById(R.id.tv_demand_item_category)).setText(demand.getService_category());
        ((TextView) row.findViewById(R.id.tv_demand_item_city)).setText(demand.getCity_name());
        ((TextView) row.findViewById(R.id.tv_demand_item_time)).setText(DateUtil.getStrTime(demand.getEffective_begin())
                + " 至 " + DateUtil.getStrTime(demand.getEffective_end()));
        ((TextView) row.findViewById(R.id.tv_demand_item_budget)).setText("预算￥" + StringUtil.getMsyPrice(demand.getBudget()));
        ((TextView) row.findViewById(R.id.tv_demand_item_detail)).setText(demand.getDetail());
    }
}
