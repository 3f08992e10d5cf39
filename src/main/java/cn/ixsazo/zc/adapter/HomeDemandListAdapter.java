package cn.ixsazo.zc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.entity.TouristDemandEntity;
import cn.ixsazo.zc.t4.model.ModelUser;
import cn.ixsazo.zc.util.StringUtil;

import java.util.List;

/**
 * 需求列表：每行需求描述、地区与预算（元）。列表由调用方持有并就地修改，改后 notifyDataSetChanged。
 * 给了 user 时（某个用户主页上的需求）各行都是他发布的，行上显示他的名字
 */
public class HomeDemandListAdapter extends BaseAdapter {
    private final Context context;
    private final List<TouristDemandEntity.DataBean> list;
    private final ModelUser user;

    public HomeDemandListAdapter(Context context, List<TouristDemandEntity.DataBean> list, ModelUser user) {
        this.context = context;
        this.list = list;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_demand, parent, false);
        }
        TouristDemandEntity.DataBean demand = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_demand_user)).setText(user == null ? "" : user.getUserName());
        ((TextView) convertView.findViewById(R.id.tv_demand_detail)).setText(demand.getDetail());
        ((TextView) convertView.findViewById(R.id.tv_demand_city)).setText(demand.getCity_name());
        ((TextView) convertView.findViewById(R.id.tv_demand_budget)).setText("预算 " + StringUtil.getMsyPrice(demand.getBudget()) + " 元");
        return convertView;
    }
}
