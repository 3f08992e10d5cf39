/*
 * Shows demands on the home page or a user's page with the same row layout and the same bindDemand
 * as AdapterDemandList. Where that adapter shows the quote count, this one shows the publisher's
 * name, and it always hides the delete control. Tapping a row opens DemandDetailsActivity with
 * type 4 and the demand id, which makes that screen fetch the demand from the server instead of
 * showing a preview.
 */
package cn.ixsazo.zc.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.demand.manager.DemandDetailsActivity;
import cn.ixsazo.zc.entity.TouristDemandEntity;
import cn.ixsazo.zc.t4.model.ModelUser;
import cn.ixsazo.zc.util.StringUtil;

import java.util.List;

/**
 * 首页需求列表的行：发布人、需求内容；点行打开需求详情（type 4）
 */
public class HomeDemandListAdapter extends BaseAdapter {
    private Context context;
    private List<TouristDemandEntity.DataBean> list;
    /** 某个用户主页上的需求：行里没有发布人时用这个用户 */
    private ModelUser user;

    public HomeDemandListAdapter(Context context, List<TouristDemandEntity.DataBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Used on a user's page. Rows whose uname is empty then show this user's name instead.
     */
    public HomeDemandListAdapter(Context context, List<TouristDemandEntity.DataBean> list, ModelUser user) {
        this(context, list);
        this.user = user;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_demand, null);
        }
        final TouristDemandEntity.DataBean demand = list.get(position);
        // The shared binder fills the row first, and then the count field is overwritten with the
        // publisher. If uname is empty and a user was given, user.getUserName() is shown;
        // otherwise uname is shown as it is, even when it is empty.
        AdapterDemandList.bindDemand(convertView, demand);
        ((TextView) convertView.findViewById(R.id.tv_demand_item_count)).setText(StringUtil.isEmpty(demand.getUname()) && user != null
                ? user.getUserName() : demand.getUname());
        // The shared layout contains the delete view, so it is hidden on every bind.
        convertView.findViewById(R.id.tv_demand_item_delete).setVisibility(View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DemandDetailsActivity.class);
                // Any type other than 1 makes DemandDetailsActivity load the demand by demand_id.
                // The value 4 just selects that branch.
                intent.putExtra("type", 4);
                intent.putExtra("demand_id", demand.getDemand_id());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
