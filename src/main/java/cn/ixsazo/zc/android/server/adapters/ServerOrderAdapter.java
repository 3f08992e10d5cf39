/*
 * Binds an array of order records to list rows, filling each row with the other party's avatar,
 * name, title, quantity, time and total, plus up to two action buttons. getView reads the record
 * at the position, and showDiffStatus picks the buttons from the order's numeric status and the
 * adapter's role string. setBtn writes each button's label, visibility and an integer action code
 * into a view tag. A click reads that tag back and passes it with the record to OrderManageAction;
 * when that reports state 1, the registered OnRefreshOrderListener is asked to reload.
 */
package cn.ixsazo.zc.android.server.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.server.iserver.OnRefreshOrderListener;
import cn.ixsazo.zc.commonutils.GlideUtils;
import cn.ixsazo.zc.commonutils.Logger;
import cn.ixsazo.zc.commonutils.glideconfig.GlideCircleTransform;
import cn.ixsazo.zc.entity.MyOrderEntity;
import cn.ixsazo.zc.order.OrderManageAction;
import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.t4.android.popupwindow.PopUpWindowAlertDialog;
import cn.ixsazo.zc.t4.android.user.ActivityUserInfo_2;
import cn.ixsazo.zc.util.StringUtil;

import com.yixia.camera.util.Log;

public class ServerOrderAdapter extends BaseAdapter {

    private static final String TAG = ServerOrderAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Backing data: null is allowed and makes getCount return 0, while getView indexes straight
     * into it by position.
     */
    private MyOrderEntity[] orderEntities;
    private PopUpWindowAlertDialog.Builder builder;
    /**
     * Role string compared with "buyer": in that role the avatar opens the seller's profile and
     * the buyer button table is used; any other value gets the other table and opens the buyer's
     * profile.
     */
    private String type;
    private Quareto app;
    /**
     * Optional listener: actionClick checks it for null before calling onRefresh.
     */
    private OnRefreshOrderListener onRefreshOrderAdapter;

    public ServerOrderAdapter(Context mContext, Quareto app, String type) {
        this.mContext = mContext;
        this.type = type;
        this.app = app;
        builder = new PopUpWindowAlertDialog.Builder(mContext);
    }

    public MyOrderEntity[] getOrderEntities() {
        return orderEntities;
    }

    /**
     * Only replaces the reference and issues no notifyDataSetChanged, so the caller must trigger
     * the redraw after setting new data.
     */
    public void setOrderEntities(MyOrderEntity[] orderEntities) {
        this.orderEntities = orderEntities;
    }

    @Override
    public int getCount() {
        return orderEntities == null ? 0 : orderEntities.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Maps the three refund statuses -2, -3 and -4 to refund labels; any other status yields null.
     */
    private String getHint(int status) {
        String hint = null;
        switch (status) {
            case -2:
                hint = "退款中";
                break;
            case -3:
                hint = "已退款";
                break;
            case -4:
                hint = "卖家拒绝退款";
                break;
            default:
                break;
        }
        return hint;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        ViewHolder mHolder = null;
        // A new row is inflated without a parent and gets a ViewHolder stored as its tag. A
        // recycled row reuses that holder, so every field below is overwritten for the new
        // position.
        if (rowView == null) {
            LayoutInflater lif = LayoutInflater.from(mContext);
            rowView = lif.inflate(R.layout.list_item_buy_server, null);
            mHolder = new ViewHolder(rowView);
            rowView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) rowView.getTag();
        }
        try {
            // A failure anywhere in this block (index, number parsing, a null field) is logged and
            // both buttons are hidden, and the row is still returned so the list keeps drawing.
            final MyOrderEntity orderEntity = orderEntities[position];

            // Image loading has its own try, so a failed avatar load is only logged and the text
            // fields and buttons are still filled.
            try {
                GlideUtils.createGlideImpl(orderEntity.getAvatar_small(), mContext)
                        .transform(new GlideCircleTransform(mContext)).into(mHolder.server_photo);
            } catch (Exception e) {
                Logger.e(TAG, "", e);
            }

            mHolder.server_name.setText(orderEntity.getUname());
            mHolder.server_title.setText(orderEntity.getTitle());
            mHolder.server_photo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The profile opened depends on role: in the buyer role the seller's uid is
                    // sent, otherwise the buyer's. The string id is converted with Integer.valueOf
                    // when the avatar is tapped, not while binding.
                    Intent intent = new Intent(mContext, ActivityUserInfo_2.class);
                    if (type.equals("buyer"))
                        intent.putExtra("uid", Integer.valueOf(orderEntity.getSeller_uid()));
                    else
                        intent.putExtra("uid", Integer.valueOf(orderEntity.getBuyer_uid()));

                    mContext.startActivity(intent);
                }
            });

            mHolder.tvHint.setText(orderEntity.getStatus_name());
            mHolder.server_num.setText("数量：" + orderEntity.getCount());
            mHolder.server_date.setText("时间：" + StringUtil.getTime(orderEntity.getCtime(), true));
            // The total is parsed as a double and divided by 100 before formatting. For example, a
            // total of "1250" gives 12.5, which is concatenated to "12.5", passed to
            // StringUtil.subZeroAndDot and then suffixed with the currency label.
            mHolder.server_price.setText("合计："
                    + StringUtil.subZeroAndDot(""
                    + (Double.parseDouble(orderEntity.getTotal()) / 100)) + "元");

            // Sets button visibility, labels and action tags. The listeners below read the tag
            // only when clicked, so the code dispatched is whatever the last bind wrote.
            showDiffStatus(mHolder, orderEntity);

            // Both listeners capture this row's orderEntity. Rebinding a recycled row replaces
            // them, so a click acts on the order the row currently shows.
            mHolder.btn_server_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int action = (Integer) v.getTag(R.id.tag_order_action);
                    actionClick(action, orderEntity);
                }
            });

            mHolder.btn_server_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int action = (Integer) v.getTag(R.id.tag_order_action);
                    actionClick(action, orderEntity);
                }
            });
        } catch (Exception e) {
            Log.i("ServerOrderSdapter", "error  " + e);
            setBtn(mHolder, false, "", 0, false, "", 0);
        }

        return rowView;
    }

    /**
     * A fresh OrderManageAction is built for each click. The callback refreshes the list only when
     * state is 1; any other state leaves the rows unchanged.
     */
    private void actionClick(int action, MyOrderEntity orderEntity) {
        OrderManageAction orderManageAction = new OrderManageAction(mContext);
        orderManageAction.action(mContext, action, orderEntity, new OrderManageAction.OrderManageActionCallBack() {
            @Override
            public void callBack(int state) {
                if (state == 1) {
                    if (onRefreshOrderAdapter != null)
                        onRefreshOrderAdapter.onRefresh();
                }
            }
        });
    }

    /**
     * Maps the status to a button pair, with a separate table for each role. Each setBtn call
     * lists left visibility, label and action code, then the same for the right. For instance, a
     * buyer order with status 1 shows a left button tagged 4 and a right one tagged 6.
     */
    public void showDiffStatus(ViewHolder holder, MyOrderEntity orderEntity) {
        // Integer.parseInt throws on a non-numeric or null status; the exception propagates to the
        // catch in getView, which hides both buttons.
        int status = Integer.parseInt(orderEntity.getStatus());
        if (type.equals("buyer")) {
            switch (status) {
                case -4:
                    setBtn(holder, true, "申请退款", 8, true, "服务完成", 5);

                    break;
                case -3:
                    setBtn(holder, false, "", 0, false, "", 0);

                    break;
                case -2:
                    setBtn(holder, false, "", 0, true, "服务完成", 5);

                    break;
                case -1:
                    setBtn(holder, false, "", 0, true, "再次服务", 7);

                    break;
                case 1:
                    setBtn(holder, true, "取消服务", 4, true, "立即付款", 6);

                    break;
                case 11:
                    setBtn(holder, false, "", 0, true, "取消服务", 4);

                    break;
                case 2:
                    setBtn(holder, true, "申请退款", 8, true, "服务完成", 5);

                    break;
                case 3:

                    // Completed buyer orders pick the left button by is_comment: 1 gives the
                    // view-review action 13 and 0 gives the review action 12. Both keep action 7
                    // on the right.
                    if (orderEntity.getIs_comment() == 1)
                        setBtn(holder, true, "查看评价", 13, true, "再次服务", 7);
                    else if (orderEntity.getIs_comment() == 0)
                        setBtn(holder, true, "评价", 12, true, "再次服务", 7);

                    break;
                case 4:
                    setBtn(holder, false, "", 0, true, "再次服务", 7);

                    break;
                case 21:
                    // Calling equals on the literal means a null is_appeal takes the else branch,
                    // where only the right button with action 5 remains.
                    if ("0".equals(orderEntity.getIs_appeal()))
                        setBtn(holder, true, "申诉", 22, true, "服务完成", 5);
                    else
                        setBtn(holder, false, "", 0, true, "服务完成", 5);

                    break;
                default:
                    setBtn(holder, false, "", 0, false, "", 0);
            }
        } else {
            // In the non-buyer role, statuses -3, -1, 3, 4 and 21, and any unlisted value, hide
            // both buttons.
            switch (status) {
                case -4:
                    setBtn(holder, false, "", 0, true, "服务完毕", 11);

                    break;
                case -3:
                    setBtn(holder, false, "", 0, false, "", 0);

                    break;
                case -2:
                    setBtn(holder, true, "同意退款", 2, true, "拒绝退款", 3);

                    break;
                case -1:
                    setBtn(holder, false, "", 0, false, "", 0);

                    break;
                case 1:
                    setBtn(holder, true, "关闭交易", 9, true, "修改订单", 1);

                    break;
                case 2:
                    setBtn(holder, false, "", 0, true, "服务完毕", 11);

                    break;
                case 3:
                    setBtn(holder, false, "", 0, false, "", 0);

                    break;
                case 4:
                    setBtn(holder, false, "", 0, false, "", 0);

                    break;
                case 11:
                    setBtn(holder, true, "关闭交易", 9, true, "确认订单", 10);

                    break;
                case 21:
                    setBtn(holder, false, "", 0, false, "", 0);

                    break;
                default:
                    setBtn(holder, false, "", 0, false, "", 0);
            }
        }
    }

    /**
     * 设置按钮
     *
     * @param holder      viewholder
     * @param leftShow    左按钮是否显示
     * @param leftStr     左按钮文字
     * @param leftAction  左按钮绑定action
     * @param rightShow   右按钮是否显示
     * @param rightStr    右按钮文字
     * @param rigthAction 右按钮绑定action
     */
    public void setBtn(ViewHolder holder, boolean leftShow, String leftStr, int leftAction, boolean rightShow, String rightStr, int rigthAction) {
        // The action code is stored under the tag_order_action key, which the click listeners in
        // getView read back and unbox to an int.
        if (leftShow) {
            holder.btn_server_left.setVisibility(View.VISIBLE);
            holder.btn_server_left.setText(leftStr);
            holder.btn_server_left.setTag(R.id.tag_order_action, leftAction);
        } else {
            // A hidden button gets its text and action tag cleared, so a recycled row keeps no
            // label or code from the order it showed before.
            holder.btn_server_left.setVisibility(View.GONE);
            holder.btn_server_left.setText("");
            holder.btn_server_left.setTag(R.id.tag_order_action, null);
        }

        if (rightShow) {
            holder.btn_server_right.setVisibility(View.VISIBLE);
            holder.btn_server_right.setText(rightStr);
            holder.btn_server_right.setTag(R.id.tag_order_action, rigthAction);
        } else {
            holder.btn_server_right.setVisibility(View.GONE);
            holder.btn_server_right.setText("");
            holder.btn_server_right.setTag(R.id.tag_order_action, null);
        }
    }

    /**
     * Registers the listener called after an order action reports state 1; passing null stops
     * these calls.
     */
    public void setOnRefreshOrderAdapter(OnRefreshOrderListener onRefreshOrderAdapter) {
        this.onRefreshOrderAdapter = onRefreshOrderAdapter;
    }

    /**
     * Holds the view lookups for one inflated row, so findViewById runs once per row instead of on
     * every bind.
     */
    class ViewHolder {

        private ImageView server_photo;
        private TextView server_name;
        private TextView server_title;
        private TextView server_num;
        private TextView server_price;
        private TextView server_date;
        private TextView btn_server_left;
        private TextView btn_server_right;
        /**
         * Shows the order's status name exactly as the record supplies it.
         */
        private TextView tvHint = null;


        public ViewHolder(View v) {
            this.server_photo = (ImageView) v.findViewById(R.id.server_photo);
            this.server_name = (TextView) v.findViewById(R.id.server_name);
            this.server_title = (TextView) v.findViewById(R.id.server_title);
            this.server_num = (TextView) v.findViewById(R.id.server_num);
            this.server_price = (TextView) v.findViewById(R.id.server_price);
            this.server_date = (TextView) v.findViewById(R.id.server_date);
            this.btn_server_left = (TextView) v.findViewById(R.id.btn_server_left);
            this.btn_server_right = (TextView) v.findViewById(R.id.btn_server_right);
            this.tvHint = (TextView) v.findViewById(R.id.service_hint);
        }

    }

}
