/*
 * Renders each received order row with a circular avatar, the user name, the details and a status
 * label. It reads the list it was given by reference, so the owner changes that list and then
 * calls notifyDataSetChanged. getView reuses rows through viewHolder and sets an avatar click that
 * opens the user's profile.
 */
package cn.ixsazo.zc.android.demand.manager;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.commonutils.GlideUtils;
import cn.ixsazo.zc.commonutils.Logger;
import cn.ixsazo.zc.commonutils.glideconfig.GlideCircleTransform;
import cn.ixsazo.zc.t4.android.user.ActivityUserInfo_2;

import java.util.ArrayList;

public class DemandReceiveOrderListAdapter extends BaseAdapter {
    private static final String TAG = DemandReceiveOrderListAdapter.class.getSimpleName();
    private Context context;
    private ArrayList<DemandReceiveOrderEntity.DataBean> orderList = new ArrayList<>();


    public DemandReceiveOrderListAdapter(Context context, ArrayList<DemandReceiveOrderEntity.DataBean> orderList) {
        this.context = context;
        // Replaces the empty default list with the caller's list; rows reflect later changes to it
        // once the adapter is notified.
        this.orderList = orderList;
    }

    @Override
    public int getCount() {
        return orderList.size();
    }

    @Override
    public Object getItem(int position) {
        return orderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id; the entity's own id is not used here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        // New rows are inflated once and their views cached in a viewHolder tag; recycled rows
        // reuse that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.demand_recrvie_order_list_item, null);
            holder = new viewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        final DemandReceiveOrderEntity.DataBean receiveOrder = orderList.get(position);

        // An error while starting the avatar load is logged, and the rest of the row is still
        // filled.
        try {
            GlideUtils.createGlideImpl(receiveOrder.getAvatar(), context)
                .transform(new GlideCircleTransform(context))
                .crossFade()
                .into(holder.receive_order_list_item_img_user_header);
        } catch (Exception e) {
            Logger.e(TAG, "", e);
        }

        // A new listener is set on every bind, so a recycled row opens the profile of the order it
        // currently shows, not the one it first held.
        holder.receive_order_list_item_img_user_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ActivityUserInfo_2.class);
                // The user id arrives as a string and is converted with parseInt before being
                // passed as the uid extra.
                intent.putExtra("uid", Integer.parseInt(receiveOrder.getDemandUserId()));
                context.startActivity(intent);
            }
        });
        holder.receive_order_list_item_tv_my_username.setText(receiveOrder.getUname());
        String strStatus = "";
        // Status codes -1, 0 and 1 map to the expired, in-progress and purchased labels; any other
        // code leaves the label empty, e.g. "1" shows 已购买.
        switch (Integer.parseInt(receiveOrder.getStatus())) {
            case -1:
                strStatus = "已失效";
                break;
            case 0:
                strStatus = "进行中";
                break;
            case 1:
                strStatus = "已购买";
                break;
        }
        holder.receive_order_list_item_tv_my_details.setText(receiveOrder.getDetails());
        holder.receive_order_list_item_tv_stauts.setText(strStatus);

        return convertView;
    }

    /**
     * Caches the four row views, found once per inflated layout.
     */
    static class viewHolder {
        private ImageView receive_order_list_item_img_user_header;
        private TextView receive_order_list_item_tv_my_username;
        private TextView receive_order_list_item_tv_my_details;
        private TextView receive_order_list_item_tv_stauts;


        public viewHolder(View view) {
            receive_order_list_item_img_user_header = (ImageView) view.findViewById(R.id.receive_order_list_item_img_user_header);
            receive_order_list_item_tv_my_username = (TextView) view.findViewById(R.id.receive_order_list_item_tv_my_username);
            receive_order_list_item_tv_my_details = (TextView) view.findViewById(R.id.receive_order_list_item_tv_my_details);
            receive_order_list_item_tv_stauts = (TextView) view.findViewById(R.id.receive_order_list_item_tv_stauts);
        }
    }
}
