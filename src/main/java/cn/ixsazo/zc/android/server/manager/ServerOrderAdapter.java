/*
 * Binds an array of order entities to list rows, using the buyer layout of buttons when type is
 * "buyer" and the seller layout for any other type. getView fills each recycled row through its
 * ViewHolder. It then calls showDiffStatus, which parses the status and uses setBtn to store a
 * visibility, label and action code on each of the two bottom buttons. A click reads that stored
 * code and passes it, with the row's entity, to OrderManageAction. A callback state of 1 fires the
 * registered refresh listener so the owner can reload the list. Until setOrderEntities is called
 * the list is empty.
 */
package cn.ixsazo.zc.android.server.manager;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.commonutils.glideconfig.GlideCircleTransform;
import cn.ixsazo.zc.entity.MyOrderEntity;
import cn.ixsazo.zc.order.OrderManageAction;
import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.t4.android.popupwindow.PopUpWindowAlertDialog;
import cn.ixsazo.zc.t4.android.user.ActivityUserInfo_2;
import cn.ixsazo.zc.util.StringUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.yixia.camera.util.Log;

/**
 * 我的服务-买家卖家适配器
 *
 */
public class ServerOrderAdapter extends BaseAdapter {

    private Context mContext;
    private MyOrderEntity[] orderEntities;
    /**
     * Only the exact value "buyer" picks buyer buttons and makes the avatar open the seller's
     * profile; anything else is treated as the seller side.
     */
    private String type;

    private Quareto app;
    private PopUpWindowAlertDialog.Builder builder;

    public ServerOrderAdapter(Context mContext, Quareto app, String type) {
        super();
        this.mContext = mContext;
        this.type = type;
        this.app = app;
        builder = new PopUpWindowAlertDialog.Builder(mContext);
    }

    public MyOrderEntity[] getOrderEntities() {
        return orderEntities;
    }

    public void setOrderEntities(MyOrderEntity[] orderEntities) {
        // Stores the reference only and does not call notifyDataSetChanged, so the list redraws
        // only when the caller triggers it.
        this.orderEntities = orderEntities;
    }

    @Override
    public int getCount() {
        // A null array gives zero rows instead of an exception.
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
     * Maps the three negative status codes to a fixed label and returns null for every other
     * status.
     */
    private String getHint(int status) {
        String hint = null;
        switch (status) {
            case -4:// 卖家拒绝退款
                hint = "\u5356\u5bb6\u62d2\u7edd\u9000\u6b3e";
                break;
            case -3:// 已退款
                hint = "\u5df2\u9000\u6b3e";
                break;
            case -2:// 退款中
                hint = "\u9000\u6b3e\u4e2d";
                break;
            default:
                break;
        }
        return hint;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are recycled. Only a fresh row inflates the layout and builds a ViewHolder, which
        // is kept as the view's tag so later binds skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_buy_server, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Any failure while binding, such as a non-numeric total or status, is logged and hides
        // both buttons. The row is still returned but only partly filled in.
        try {
            // 获取此条数据
            // 更新操作界面
            final MyOrderEntity orderEntity = orderEntities[position];
            // Loads the small avatar cropped to a circle, with DiskCacheStrategy.ALL caching both
            // the source and the transformed image on disk.
            Glide.with(mContext)                             // 获取Context
                    .load(orderEntity.getAvatar_small())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideCircleTransform(mContext))
                    .crossFade()
                    .into(holder.server_photo);  // 获取View

            holder.server_name.setText(orderEntity.getUname());

            holder.server_title.setText(orderEntity.getTitle());

            //点击用户头像，进入用户详细
            holder.server_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ActivityUserInfo_2.class);
                    // The profile opened is the other party's: the seller's uid in a buyer list,
                    // the buyer's uid otherwise, parsed from its string into an Integer extra.
                    if (type.equals("buyer")) {
                        intent.putExtra("uid", Integer.valueOf(orderEntity.getSeller_uid()));
                    } else {
                        intent.putExtra("uid", Integer.valueOf(orderEntity.getBuyer_uid()));
                    }
                    mContext.startActivity(intent);
                }
            });
            //服务状态
            holder.tvHint.setText(orderEntity.getStatus_name());

            holder.server_num.setText("\u6570\u91cf\uff1a" + orderEntity.getCount());

            // The total on the next statement arrives in fen as a string and is parsed as a double
            // and divided by 100. For example, "1250" becomes 12.5 before StringUtil.subZeroAndDot
            // and the unit suffix are applied. A non-numeric total throws into the catch block
            // below.
            holder.server_date.setText("\u65f6\u95f4\uff1a" + StringUtil.getTime(orderEntity.getCtime(), true));
            //后台接收的是分单位 显示元
            holder.server_price.setText(
                    "\u5408\u8ba1\uff1a" + StringUtil.subZeroAndDot("" + Double.parseDouble(orderEntity.getTotal()) / 100) + "\u5143");

            //控制底部按钮
            showDiffStatus(holder, orderEntity);


            // Both listeners are reattached on every bind, not only at inflation, so a recycled
            // row acts on the entity captured for this position. The action code is read back from
            // the tag that setBtn wrote, and only visible buttons carry a non-null tag.
            holder.btn_server_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //显示什么按钮 点击事件是什么
                    int action = (int) v.getTag(R.id.tag_order_action);
                    actionClick(action, orderEntity);
                }
            });
            holder.btn_server_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //显示什么按钮 点击事件是什么
                    int action = (int) v.getTag(R.id.tag_order_action);
                    actionClick(action, orderEntity);
                }
            });

        } catch (Exception e) {
            Log.i("ServerOrderSdapter", "error  " + e);
            setBtn(holder, false, "", 0, false, "", 0);
        }
        return convertView;
    }

    //订单按钮操作方法
    private void actionClick(int action, MyOrderEntity orderEntity) {
        // A new OrderManageAction is created for each click. The list is refreshed only when the
        // callback reports state 1 and a listener has been registered; any other state leaves the
        // rows as they are.
        OrderManageAction orderManageAction = new OrderManageAction(mContext);
        orderManageAction.action(mContext, action, orderEntity, new OrderManageAction.OrderManageActionCallBack() {
            @Override
            public void callBack(int state) {
                if (state == 1 && onRefreshOrderAdapter != null) {
                    onRefreshOrderAdapter.onRefresh();
                }
            }
        });
    }


    //不同的状态显示不同的按钮
    public void showDiffStatus(ViewHolder holder, MyOrderEntity orderEntity) {

        // The status string goes through Integer.parseInt, so a non-numeric status throws here and
        // is caught in getView, which then hides both buttons.
        int status = Integer.parseInt(orderEntity.getStatus());
        if (type.equals("buyer")) {
            // In the buyer view, codes -4 and 2 set identical buttons, and -1 falls through to
            // share the branch for 4.
            switch (status) {
                case -4: //卖家拒绝退款  $btn_left_show = true $btn_left_text = "申请退款",8 $btn_right_show = true $btn_right_text = "服务完成",5
                    setBtn(holder, true, "\u7533\u8bf7\u9000\u6b3e", OrderManageAction.ACTION_BUY_APPLY_BACK, true, "\u670d\u52a1\u5b8c\u6210", OrderManageAction.ACTION_BUY_SURE);
                    break;

                case -3: //已退款,没有按钮
                    setBtn(holder, false, "", 0, false, "", 0);
                    break;
                case -2://线上退款 $btn_left_show = false $btn_right_show = true $btn_right_text = "服务完成",5
                    setBtn(holder, false, "", 0, true, "\u670d\u52a1\u5b8c\u6210", OrderManageAction.ACTION_BUY_SURE);
                    break;
                case 1: //$btn_left_show = true $btn_left_text="取消服务",4 $btn_right_show = true $btn_rigt_text = "立即付款", 6
                    setBtn(holder, true, "\u53d6\u6d88\u670d\u52a1", OrderManageAction.ACTION_BUY_CANCEL, true, "\u7acb\u5373\u4ed8\u6b3e", OrderManageAction.ACTION_BUY_PAY);
                    break;
                case 2: //瑞券编码已确认  $btn_left_show = true $btn_left_text = "申请退款",8 $btn_right_show = true $btn_right_text = "服务完成",5
                    setBtn(holder, true, "\u7533\u8bf7\u9000\u6b3e", OrderManageAction.ACTION_BUY_APPLY_BACK, true, "\u670d\u52a1\u5b8c\u6210", OrderManageAction.ACTION_BUY_SURE);
                    break;
                case 3://交易已完成 判断是否评论过
                    if (orderEntity.getIs_comment() == 1) {//已经评论 $btn_left_show = true $btn_left_text = "查看评价",13 $btn_right_show = true $btn_right_text = "再次服务",7
                        setBtn(holder, true, "\u67e5\u770b\u8bc4\u4ef7", OrderManageAction.ACTION_BUY_LOOK_COMMENT, true, "\u518d\u6b21\u670d\u52a1", OrderManageAction.ACTION_BUY_TWO_SERVICE);
                    } else if (orderEntity.getIs_comment() == 0) {//没有评论 $btn_left_show = true $btn_left_text = "评价",12 $btn_right_show = true $btn_right_text = "再次服务",7
                        setBtn(holder, true, "\u8bc4\u4ef7", OrderManageAction.ACTION_BUY_COMMENT, true, "\u518d\u6b21\u670d\u52a1", OrderManageAction.ACTION_BUY_TWO_SERVICE);
                    }
                    break;
                case 11: //买家未确认服务完成 $btn_left_show = false $btn_right_show = true $btn_right_text = "取消服务",4
                    setBtn(holder, false, "", 0, true, "\u53d6\u6d88\u670d\u52a1", OrderManageAction.ACTION_BUY_CANCEL);
                    break;
                case -1: //已取消
                case 4: //已取消 $btn_left_show = false $btn_right_show = true $btn_right_text = "再次服务",7
                    setBtn(holder, false, "", 0, true, "\u518d\u6b21\u670d\u52a1", OrderManageAction.ACTION_BUY_TWO_SERVICE);
                    break;
                case 21: //瑞券异常
                    // The appeal flag is compared as the string "0". Any other value, including
                    // null, counts as already appealed and leaves only the right button.
                    if ("0".equals(orderEntity.getIs_appeal())) {//未申诉 $btn_left_show=true $btn_left_text ="申诉" $btn_right_show =true $btn_right_text="服务完成" 5
                        setBtn(holder,true,"\u7533\u8bc9",OrderManageAction.STATE_APPEA,true,"\u670d\u52a1\u5b8c\u6210",OrderManageAction.ACTION_BUY_SURE);
                    }else{ //已申诉 $btn_left_show=false $btn_left_text= "" $btn_right_show = true $btn_right_text="服务完成",5
                        setBtn(holder,false,"",0,true,"\u670d\u52a1\u5b8c\u6210",OrderManageAction.ACTION_BUY_SURE);
                    }
                    break;
                default:
                    // Unknown buyer codes, such as 0 or 5, hide both buttons.
                    setBtn(holder, false, "", 0, false, "", 0);
                    break;
            }
        } else {
            // In the seller view, six codes hide both buttons, only -2, 1, 2 and 11 offer actions,
            // and any other code reaches default, which also hides both.
            switch (status) {
                case -4:              //卖家拒绝退款  $btn_left_show = false $btn_right_show = false
                case -1://已取消
                case 4:               //已取消 $btn_left_show = false $btn_right_show = false;
                case -3://已退款 $btn_left_show = false $btn_right_show = false
                case 3://交易已完成 $btn_left_show = false $btn_right_show = false
                case 21: //瑞券异常 $btn_left_show = false $btn_right_show = false
                    setBtn(holder, false, "", 0, false, "", 0);
                    break;
                case -2://线上退款 $btn_left_show = true $btn_left_text = "同意退款" $btn_left_action = 2 $btn_right_show = true $btn_right_text = "拒绝退款" $btn_right_action = 3
                    setBtn(holder, true, "\u540c\u610f\u9000\u6b3e", OrderManageAction.ACTION_SELLER_AGREE_BACK, true, "\u62d2\u7edd\u9000\u6b3e", OrderManageAction.ACTION_SELLER_REFUSE_BACK);
                    break;
                case 1: //$btn_left_show = true $btn_left_text = "关闭交易" $btn_left_action = 9 $btn_right_show = true $btn_right_text = "修改订单" $btn_right_action = 1
                    setBtn(holder, true, "\u5173\u95ed\u4ea4\u6613", OrderManageAction.ACTION_SELLER_APPLY_BACK, true, "\u4fee\u6539\u8ba2\u5355", OrderManageAction.ACTION_SELLER_UPDATE);
                    break;
                case 2: //瑞券编码已确认 $btn_left_show = false $btn_right_show = true $btn_right_text = "服务完毕" $btn_right_action = 11
                    setBtn(holder, false, "", 0, true, "\u670d\u52a1\u5b8c\u6bd5", OrderManageAction.ACTION_SELLER_SURE_SERVICE_FINISH);
                    break;
                case 11: //买家未确认服务完成 $btn_left_show = true $btn_left_text = "关闭交易" $btn_left_action = 9 $btn_right_show = true $btn_right_text = "确认订单" $btn_right_action = 10
                    setBtn(holder, true, "\u5173\u95ed\u4ea4\u6613", OrderManageAction.ACTION_SELLER_APPLY_BACK, true, "\u786e\u8ba4\u8ba2\u5355", OrderManageAction.ACTION_SELLER_SURE_SERVICE);
                    break;
                default:
                    setBtn(holder, false, "", 0, false, "", 0);
                    break;
            }
        }
    }

    //左按钮 是否显示 显示文字 点击事件
    //右按钮 是否显示 显示文字 点击事件
    public void setBtn(ViewHolder holder, boolean leftShow, String leftStr, int leftAction, boolean rightShow, String rightStr, int rigthAction) {
        // Each side is set on its own. A hidden button also gets empty text and a null action tag,
        // so a recycled row keeps no label or action from its previous order. A visible button's
        // tag holds the action code that the click listeners cast back to int.
        if (leftShow) {
            holder.btn_server_left.setVisibility(View.VISIBLE);
            holder.btn_server_left.setText(leftStr);
            holder.btn_server_left.setTag(R.id.tag_order_action, leftAction);
        } else {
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

    //更新我的订单列表
    public void setOnRefreshOrderAdapter(OnRefreshOrderListener onRefreshOrderAdapter) {
        this.onRefreshOrderAdapter = onRefreshOrderAdapter;
    }

    /**
     * Optional. While it is null, successful actions do not trigger any refresh.
     */
    private OnRefreshOrderListener onRefreshOrderAdapter;

    /**
     * Caches one row's child views once per inflation. tvHint shows the status name supplied with
     * the entity, not the label from getHint.
     */
    class ViewHolder {

        private ImageView server_photo;
        private TextView server_name;
        private TextView server_title;
        private TextView server_num;
        private TextView server_date;
        private TextView server_price;
        private TextView btn_server_left;
        private TextView btn_server_right;
        private TextView tvHint = null;

        public ViewHolder(View v) {
            server_photo = (ImageView) v.findViewById(R.id.server_photo);
            server_name = (TextView) v.findViewById(R.id.server_name);
            server_title = (TextView) v.findViewById(R.id.server_title);
            server_num = (TextView) v.findViewById(R.id.server_num);
            server_price = (TextView) v.findViewById(R.id.server_price);
            server_date = (TextView) v.findViewById(R.id.server_date);
            btn_server_left = (TextView) v.findViewById(R.id.btn_server_left);
            btn_server_right = (TextView) v.findViewById(R.id.btn_server_right);
            tvHint = (TextView) v.findViewById(R.id.service_hint);
        }

    }
}
