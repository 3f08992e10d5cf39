/*
 * Renders one service as a fixed set of rows, where the row index is also the view type. Each
 * recycled convertView therefore already has the right layout, and getView only has to refill it.
 * Callers first hand over the service, publisher, tab listener and evaluations through
 * setUserInfo, and optionally the liked-by users through setDiggList; until a service is set the
 * list has no rows. Every bind method reads these fields afresh. It falls back to the service post
 * itself when the service extension, publisher detail or liked-by list is missing, and rebuilds
 * any repeated child views from scratch.
 */
package cn.ixsazo.zc.android.server.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.server.domain.PriceEntity;
import cn.ixsazo.zc.android.server.domain.UserInfoBean;
import cn.ixsazo.zc.android.server.ui.DiggDetailListActivity;
import cn.ixsazo.zc.commonutils.GlideUtils;
import cn.ixsazo.zc.commonutils.Logger;
import cn.ixsazo.zc.entity.UserDetailEntity;
import cn.ixsazo.zc.entity.WeiboServiceExtEntity;
import cn.ixsazo.zc.t4.android.EvaluateActivity;
import cn.ixsazo.zc.t4.android.user.ActivityUserInfo_2;
import cn.ixsazo.zc.t4.model.ModelEvaluateEntity;
import cn.ixsazo.zc.t4.model.ModelImageAttach;
import cn.ixsazo.zc.t4.model.ModelWeibo;
import cn.ixsazo.zc.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务详情的列表，固定六行：
 * 0 封面、标题、价格、地点与点赞；1 发布者；2 “服务/价格/评价”切换栏；3 服务详情（类型、详情、图片与描述、温馨提示、退订条款）；
 * 4 价格；5 评价（有评价时“查看全部评价”进入 EvaluateActivity）。点切换栏时通过 RadioGroupListen 告诉界面跳到第几行（2、4、5）及选中第几个（0、1、2）。
 */
public class ServiceDetailAdapter extends BaseAdapter {
    private static final String TAG = ServiceDetailAdapter.class.getSimpleName();
    /**
     * Row positions, also used as view types. ROW_TAB, ROW_PRICE and ROW_EVALUATE double as jump
     * targets for the tab bar.
     */
    private static final int ROW_HEAD = 0;
    private static final int ROW_USER = 1;
    private static final int ROW_TAB = 2;
    private static final int ROW_DETAIL = 3;
    private static final int ROW_PRICE = 4;
    private static final int ROW_EVALUATE = 5;

    public interface RadioGroupListen {
        /**
         * @param tab    要跳到的行
         * @param select 选中的是第几个（0 服务，1 价格，2 评价）
         */
        void onclick(int tab, int select);
    }

    private Context mContext;
    /**
     * Row count chosen by the caller. getCount reports it only once weibo is set.
     */
    private int count = 0;
    private ModelWeibo weibo;
    private UserDetailEntity userDetail;
    private RadioGroupListen listen;
    /**
     * Replaced by setUserInfo with the caller's list. It may become null, which bindEvaluate
     * handles.
     */
    private List<ModelEvaluateEntity> evaluates = new ArrayList<ModelEvaluateEntity>();
    /**
     * Null means not loaded, which makes the head row show the post's like count instead of names.
     */
    private ArrayList<UserInfoBean> diggList;

    public ServiceDetailAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * 给出要显示的服务、发布者与评价；evaluates 按引用保存，调用方原地更新后 notifyDataSetChanged 即可
     *
     * @param count 行数
     */
    public void setUserInfo(int count, ModelWeibo weibo, UserDetailEntity userDetail, RadioGroupListen listen, List<ModelEvaluateEntity> evaluates) {
        // Fields are only stored here; getView picks them up on the next notifyDataSetChanged.
        this.count = count;
        this.weibo = weibo;
        this.userDetail = userDetail;
        this.listen = listen;
        this.evaluates = evaluates;
    }

    /**
     * 赞过的用户（最新的在前）
     */
    public void setDiggList(ArrayList<UserInfoBean> diggList) {
        // Stored by reference, and the head row lists the names in this order.
        this.diggList = diggList;
    }

    @Override
    public int getCount() {
        // With no service yet the list is empty, so no bind method runs with a null weibo.
        return weibo == null ? 0 : count;
    }

    @Override
    public Object getItem(int position) {
        // Every row describes the same service, so each position returns it.
        return weibo;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per row, so ListView never hands the head layout to, say, the price row.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        // Types must stay within 0 to 5, the range declared by getViewTypeCount.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Recycled views come only from the same type, so each row inflates once and later calls
        // just rebind.
        switch (position) {
            case ROW_HEAD:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_service_detail_head, parent, false);
                }
                bindHead(convertView);
                break;
            case ROW_USER:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_service_detail_user, parent, false);
                }
                bindUser(convertView);
                break;
            case ROW_TAB:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_service_detail_tab, parent, false);
                }
                bindTab(convertView);
                break;
            case ROW_DETAIL:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_service_detail_content, parent, false);
                }
                bindDetail(convertView);
                break;
            case ROW_PRICE:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_service_detail_price, parent, false);
                }
                bindPrice(convertView);
                break;
            // Any position past ROW_PRICE binds the evaluation row.
            default:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_service_detail_evaluate, parent, false);
                }
                bindEvaluate(convertView);
                break;
        }
        return convertView;
    }

    private void loadImage(String url, ImageView imageView) {
        // Glide failures are logged and dropped, so one bad URL does not abort binding the rest of
        // the row.
        try {
            GlideUtils.createGlideImpl(url, mContext).into(imageView);
        } catch (Exception e) {
            Logger.e(TAG, "", e);
        }
    }

    private void bindHead(View v) {
        // The service extension may be null, and every use below checks it.
        WeiboServiceExtEntity service = weibo.getService();
        ImageView iv_detail_cover = (ImageView) v.findViewById(R.id.iv_detail_cover);
        // The cover is the service title picture, or else the first attached image. With neither,
        // the image view is not touched.
        if (service != null && service.getTitle_pic() != null) {
            loadImage(service.getTitle_pic().getAttach_origin(), iv_detail_cover);
        } else if (weibo.getAttachImage() != null && weibo.getAttachImage().size() > 0) {
            loadImage(weibo.getAttachImage().get(0).getOrigin(), iv_detail_cover);
        }
        ((TextView) v.findViewById(R.id.tv_detail_title)).setText(weibo.getContent());
        TextView tv_detail_price = (TextView) v.findViewById(R.id.tv_detail_price);
        if (service != null) {
            // Shown as ￥, the formatted money, a slash and the unit. Without a service extension
            // the price text is blanked.
            tv_detail_price.setText("￥" + StringUtil.getMsyPrice(service.getMoney()) + "/" + service.getUnit());
        } else {
            tv_detail_price.setText("");
        }
        ((TextView) v.findViewById(R.id.tv_detail_address)).setText(weibo.getAddress());
        TextView tv_detail_digg = (TextView) v.findViewById(R.id.tv_detail_digg);
        if (diggList != null) {
            // Names are joined with 、, so users A and B give A、B 等2人赞过. An empty list shows the
            // no-likes text instead.
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < diggList.size(); i++) {
                names.append(i == 0 ? "" : "、").append(diggList.get(i).getUname());
            }
            tv_detail_digg.setText(diggList.isEmpty() ? "还没有人赞过" : names + " 等" + diggList.size() + "人赞过");
        } else {
            tv_detail_digg.setText(weibo.getDiggCount() + "人赞过");
        }
        tv_detail_digg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the full liked-by list for this post by its weibo id.
                DiggDetailListActivity.callActivity(mContext, weibo.getWeiboId());
            }
        });
    }

    private void bindUser(View v) {
        ImageView iv_detail_avatar = (ImageView) v.findViewById(R.id.iv_detail_avatar);
        TextView tv_detail_uname = (TextView) v.findViewById(R.id.tv_detail_uname);
        TextView tv_detail_intro = (TextView) v.findViewById(R.id.tv_detail_intro);
        // The publisher detail wins when loaded, and an empty intro shows a placeholder text.
        // Otherwise the post's own face and name are used and the intro is blanked.
        if (userDetail != null) {
            loadImage(userDetail.getAvatar(), iv_detail_avatar);
            tv_detail_uname.setText(userDetail.getUname());
            tv_detail_intro.setText(StringUtil.isEmpty(userDetail.getIntro()) ? "这家伙很懒，什么都没有留下" : userDetail.getIntro());
        } else {
            loadImage(weibo.getUserface(), iv_detail_avatar);
            tv_detail_uname.setText(weibo.getUsername());
            tv_detail_intro.setText("");
        }
        // The whole row opens the publisher's profile, passing the post's uid as the uid extra.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ActivityUserInfo_2.class);
                intent.putExtra("uid", weibo.getUid());
                mContext.startActivity(intent);
            }
        });
    }

    private void bindTab(View v) {
        // The service button jumps to the tab row itself (ROW_TAB), not to ROW_DETAIL, which sits
        // directly below it.
        bindTabButton(v.findViewById(R.id.rb_detail_service), ROW_TAB, 0);
        bindTabButton(v.findViewById(R.id.rb_detail_price), ROW_PRICE, 1);
        bindTabButton(v.findViewById(R.id.rb_detail_evaluate), ROW_EVALUATE, 2);
    }

    private void bindTabButton(View button, final int row, final int select) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks made before setUserInfo supplies a listener are ignored.
                if (listen != null) {
                    listen.onclick(row, select);
                }
            }
        });
    }

    private void bindDetail(View v) {
        WeiboServiceExtEntity service = weibo.getService();
        TextView tv_detail_labels = (TextView) v.findViewById(R.id.tv_detail_labels);
        TextView tv_detail_description = (TextView) v.findViewById(R.id.tv_detail_description);
        TextView tv_detail_warm_prompt = (TextView) v.findViewById(R.id.tv_detail_warm_prompt);
        TextView tv_detail_unsubscribe_terms = (TextView) v.findViewById(R.id.tv_detail_unsubscribe_terms);
        // Labels are joined with two spaces, so titles X and Y give X  Y. No service or no labels
        // gives empty text.
        StringBuilder labels = new StringBuilder();
        if (service != null && service.getLabel() != null) {
            for (int i = 0; i < service.getLabel().size(); i++) {
                labels.append(i == 0 ? "" : "  ").append(service.getLabel().get(i).getTitle());
            }
        }
        tv_detail_labels.setText(labels.toString());
        tv_detail_description.setText(service == null ? "" : service.getDescription());
        tv_detail_warm_prompt.setText(service == null ? "" : service.getWarm_prompt());
        tv_detail_unsubscribe_terms.setText(service == null ? "" : service.getUnsubscribe_terms());
        LinearLayout ll_detail_images = (LinearLayout) v.findViewById(R.id.ll_detail_images);
        // The image list is rebuilt on every bind; without clearing, a recycled row would stack a
        // second copy of each image.
        ll_detail_images.removeAllViews();
        if (weibo.getAttachImage() != null) {
            for (ModelImageAttach attach : weibo.getAttachImage()) {
                View item = LayoutInflater.from(mContext).inflate(R.layout.item_service_detail_image, ll_detail_images, false);
                loadImage(attach.getOrigin(), (ImageView) item.findViewById(R.id.iv_detail_image));
                ((TextView) item.findViewById(R.id.tv_detail_image_remark)).setText(attach.getRemark());
                ll_detail_images.addView(item);
            }
        }
    }

    private void bindPrice(View v) {
        WeiboServiceExtEntity service = weibo.getService();
        LinearLayout ll_detail_prices = (LinearLayout) v.findViewById(R.id.ll_detail_prices);
        // Cleared for the same reason as the image list, because each bind rebuilds every price
        // child.
        ll_detail_prices.removeAllViews();
        if (service != null && service.getPrices() != null) {
            for (PriceEntity price : service.getPrices()) {
                View item = LayoutInflater.from(mContext).inflate(R.layout.item_service_detail_price_row, ll_detail_prices, false);
                ((TextView) item.findViewById(R.id.tv_detail_price_title)).setText(price.getTitle());
                ((TextView) item.findViewById(R.id.tv_detail_price_money)).setText("￥" + StringUtil.getMsyPrice(price.getPrice())
                        + "/" + price.getUnit() + ("1".equals(price.getType()) ? "（按天计价）" : ""));
                ll_detail_prices.addView(item);
            }
        }
        TextView tv_detail_price_type = (TextView) v.findViewById(R.id.tv_detail_price_type);
        // Also hidden when there is no service extension.
        tv_detail_price_type.setVisibility(service != null && service.getPrice_type() == 1 ? View.VISIBLE : View.GONE);
    }

    private void bindEvaluate(View v) {
        WeiboServiceExtEntity service = weibo.getService();
        // A missing service or count shows 评价(0).
        String appraiseCount = service != null && service.getAppraise_count() != null ? service.getAppraise_count() : "0";
        ((TextView) v.findViewById(R.id.tv_detail_evaluate_count)).setText("评价(" + appraiseCount + ")");
        LinearLayout ll_detail_evaluates = (LinearLayout) v.findViewById(R.id.ll_detail_evaluates);
        // Rebuilt on every bind like the other child lists.
        ll_detail_evaluates.removeAllViews();
        TextView tv_detail_evaluate_empty = (TextView) v.findViewById(R.id.tv_detail_evaluate_empty);
        // The empty text and the view-all link are toggled as opposites, so exactly one of them is
        // visible.
        tv_detail_evaluate_empty.setVisibility(evaluates == null || evaluates.isEmpty() ? View.VISIBLE : View.GONE);
        // 有评价时可进入按等级分页的全部评价
        TextView tv_detail_evaluate_all = (TextView) v.findViewById(R.id.tv_detail_evaluate_all);
        tv_detail_evaluate_all.setVisibility(evaluates == null || evaluates.isEmpty() ? View.GONE : View.VISIBLE);
        // Opens all evaluations by weibo id. The link can only be tapped while it is visible.
        tv_detail_evaluate_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EvaluateActivity.callActivity(mContext, weibo.getWeiboId());
            }
        });
        // Null evaluations stop here, after the empty text has been shown.
        if (evaluates == null) {
            return;
        }
        // Every evaluation in the list gets a child row, in list order.
        for (ModelEvaluateEntity evaluate : evaluates) {
            View item = LayoutInflater.from(mContext).inflate(R.layout.item_service_detail_evaluate_row, ll_detail_evaluates, false);
            loadImage(evaluate.getAvatar(), (ImageView) item.findViewById(R.id.iv_evaluate_avatar));
            ((TextView) item.findViewById(R.id.tv_evaluate_uname)).setText(evaluate.getUname());
            ((TextView) item.findViewById(R.id.tv_evaluate_level)).setText(levelText(evaluate.getLevel()));
            ((TextView) item.findViewById(R.id.tv_evaluate_content)).setText(evaluate.getContent());
            ((TextView) item.findViewById(R.id.tv_evaluate_time)).setText(StringUtil.getTime(evaluate.getCtime(), true));
            ll_detail_evaluates.addView(item);
        }
    }

    /**
     * 评价等级：1 好评，0 中评，-1 差评
     */
    private String levelText(String level) {
        // Anything but "1" or "-1", including null or "0", falls through to 中评. Calling equals on
        // the literal avoids a null check.
        if ("1".equals(level)) {
            return "好评";
        } else if ("-1".equals(level)) {
            return "差评";
        }
        return "中评";
    }
}
