/*
 * Binds a list of service feed items to rows that show a cover image, the author's avatar and
 * badge, a title, a price, a rating, a follow button, an address, labels, like and comment counts,
 * a share popup and a favourite count. getView recycles rows through a ViewHolder kept in the
 * view's tag and rebinds each row's fields, clearing some images and listeners so a recycled row
 * doesn't keep them from its previous item. Like and follow actions run through a background
 * thread or FunctionChangeSociaxItemStatus. They update the item's bean, then send 1 or -1 to a
 * main-looper Handler, which dismisses the wait dialog, shows a toast and, on success, calls
 * notifyDataSetChanged so the rebind shows the new state. The constructor calls setmHandler before
 * any row exists, so every click that sends to mHandler finds it set.
 */
package cn.ixsazo.zc.android.homepage.Service.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.homepage.Bean.HomeFragmentServiceBean;
import cn.ixsazo.zc.android.server.ui.ActivityServiceDetail;
import cn.ixsazo.zc.android.util.glideutils.myGlideLoader;
import cn.ixsazo.zc.commonutils.DisplayUtil;
import cn.ixsazo.zc.commonutils.glideconfig.GlideCircleWithBorder;
import cn.ixsazo.zc.t4.android.Listener.ListenerSociax;
import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.t4.android.function.FunctionChangeSociaxItemStatus;
import cn.ixsazo.zc.t4.android.map.MapActivity;
import cn.ixsazo.zc.t4.android.popupwindow.PopupWindowShare;
import cn.ixsazo.zc.t4.android.user.ActivityUserInfo_2;
import cn.ixsazo.zc.t4.component.SmallDialog;
import cn.ixsazo.zc.t4.model.MyShareModel;
import cn.ixsazo.zc.t4.unit.DensityUtil;
import cn.ixsazo.zc.t4.unit.UnitSociax;
import cn.ixsazo.zc.util.StringUtil;
import cn.ixsazo.zc.util.ToastUtils;
import cn.ixsazo.zc.widget.MyRatingBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class ServiceListFragmentAdapter extends BaseAdapter {
    /**
     * Items in display order; getCount, getItem, getView and changeDiggState all index into it by
     * position. setListData stores the caller's list reference rather than a copy.
     */
    private ArrayList<HomeFragmentServiceBean> listData = new ArrayList<>();

    private Context mContext;
    /**
     * Built on the context's main looper, so messages sent from the like thread are handled on the
     * UI thread, where toasts and notifyDataSetChanged may run.
     */
    private Handler mHandler;
    /**
     * One wait dialog shared by all rows. The like click shows it, and handleMessage dismisses it
     * for any message code.
     */
    private SmallDialog smallDialog;
    /**
     * One share popup shared by all rows. It is configured once here and refilled with the tapped
     * item's data on each share click.
     */
    private PopupWindowShare popup;

    public ServiceListFragmentAdapter(Context mContext) {
        super();
        this.mContext = mContext;
        // Must run before any row is bound, since the like and follow callbacks send to mHandler.
        setmHandler();
        smallDialog = new SmallDialog(mContext, "请稍候");
        //分享
        popup = new PopupWindowShare(mContext);
        popup.showMore();
        popup.setViewGone();
        popup.setCollectVisible();
    }

    /**
     * Replaces the whole data set and redraws. Positions captured by listeners on old rows now
     * index into the new list.
     */
    public void setListData(ArrayList<HomeFragmentServiceBean> list) {
        this.listData = list;
        notifyDataSetChanged();
    }

    /**
     * 点赞、关注操作结果的handler（1 成功，-1 失败）
     */
    private void setmHandler() {
        mHandler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                smallDialog.dismiss();
                // What 1 means the bean has already been updated, so the redraw shows the new like
                // or follow state. What -1 only shows a toast and leaves the rows as they were.
                // Other codes just close the dialog.
                switch (msg.what) {
                    case -1:
                        ToastUtils.showToast("操作失败");
                        break;
                    case 1:
                        ToastUtils.showToast("操作成功");
                        notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        };
    }


    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so an id stays tied to an item only while the list order doesn't
        // change.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated and its views are looked up once, and the holder goes into the tag
        // so later binds skip findViewById. Inflating with a null parent means the root's layout
        // params from XML are not applied.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.service_list_item, null);

            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final HomeFragmentServiceBean serviceBean = listData.get(position);
        List<HomeFragmentServiceBean.AttachInfoBean> attachInfoBeanList = serviceBean.getAttach_info();

        // The first row gets 5dp of top padding and the others 15dp. Bottom padding is 12dp on
        // every row.
        if (position == 0) {//第一个item
            viewHolder.fragment_service_rl.setPadding(0, DisplayUtil.dip2px(5), 0, DisplayUtil.dip2px(12));
        } else {
            viewHolder.fragment_service_rl.setPadding(0, DisplayUtil.dip2px(15), 0, DisplayUtil.dip2px(12));
        }
        viewHolder.fragment_service_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("position" + position);
                Intent intent = new Intent(mContext, ActivityServiceDetail.class);
                // The item is read from listData when the click happens, not from the bean bound
                // here. A feed id that is not numeric makes Integer.parseInt throw
                // NumberFormatException.
                intent.putExtra("weibo_id", Integer.parseInt(listData.get(position).getFeed_id()));
                mContext.startActivity(intent);
            }
        });


        //主图
        if (serviceBean.getAttach_info() != null && serviceBean.getAttach_info().size() > 0) {
            // The cover height keeps a 16:9 ratio of the screen width minus 10dp. Example: a
            // 1080px screen where dip2px(10) is 30 gives (1080 - 30) * 9 / 16 = 590 after integer
            // division.
            int height = (DisplayUtil.getScreenWidth() - DisplayUtil.dip2px(10)) * 9 / 16;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            viewHolder.fragment_service_item_img_main.setLayoutParams(params);
            if (attachInfoBeanList != null) {
                myGlideLoader.loadImage(mContext, serviceBean.getAttach_info().get(0).getAttach_origin(), R.drawable.banner, viewHolder.fragment_service_item_img_main);
            }
        } else {
            // A recycled row drops the previous item's cover and its size.
            viewHolder.fragment_service_item_img_main.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            Glide.clear(viewHolder.fragment_service_item_img_main);
            viewHolder.fragment_service_item_img_main.setImageDrawable(null);
        }

        //设置头像
        Glide.with(mContext).load(serviceBean.getUser_info().getAvatar().getAvatar_middle()).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.default_user).transform(new GlideCircleWithBorder(mContext)).crossFade().into(viewHolder.fragment_service_item_img_user);
        //头像小图标
        if (serviceBean.getUser_info().getUser_group() != null && serviceBean.getUser_info().getUser_group().size() > 0) {
            // Only the first user group entry is shown as the badge. With no entries, the view is
            // cleared so a recycled row doesn't keep the previous author's badge.
            myGlideLoader.loadImage(mContext, serviceBean.getUser_info().getUser_group().get(0), viewHolder.fragment_service_item_img_user_type, 2);
        } else {
            Glide.clear(viewHolder.fragment_service_item_img_user_type);
        }

        viewHolder.fragment_service_item_img_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ActivityUserInfo_2.class);
                // Integer.valueOf throws NumberFormatException if the uid string is not numeric,
                // so the click fails before any activity starts.
                intent.putExtra("uid", Integer.valueOf(serviceBean.getUser_info().getUid()));
                mContext.startActivity(intent);
            }
        });


        //标题
        viewHolder.fragment_service_item_tv_title.setText(serviceBean.getContent());
        //价格
        viewHolder.fragment_service_price.setText("￥" + StringUtil.getMsyPrice(serviceBean.getService().getMoney()));
        if (StringUtil.isNotEmpty(serviceBean.getUser_info().getUname())) {

            viewHolder.fragment_service_item_tv_username.setText(serviceBean.getUser_info().getUname());

            // 用户名比参考文字短时，左边距按名字宽度居中
            int nameWidth = (int) viewHolder.fragment_service_item_tv_username.getPaint().measureText(serviceBean.getUser_info().getUname());
            // The reference string is put in only while its width is measured with the same paint.
            // The real name is set again once the padding is chosen.
            viewHolder.fragment_service_item_tv_username.setText("美丽的小草");
            int referenceWidth = (int) viewHolder.fragment_service_item_tv_username.getPaint().measureText("美丽的小草");
            // Shorter names get a left padding of 52dp minus half their width, and longer ones a
            // flat 12dp. Example: if 52dp is 156px and the name measures 60px, the padding is 156
            // - 30 = 126px.
            if (nameWidth < referenceWidth) {
                int leftPadding = DisplayUtil.dip2px(52) - nameWidth / 2;
                viewHolder.fragment_service_item_tv_username.setPadding(leftPadding, 0, 0, 0);
            } else {
                viewHolder.fragment_service_item_tv_username.setPadding(DisplayUtil.dip2px(12), 0, 0, 0);
            }
            viewHolder.fragment_service_item_tv_username.setText(serviceBean.getUser_info().getUname());
        } else {
            // Empty or missing names show blank text.
            viewHolder.fragment_service_item_tv_username.setText("");
        }

        //点赞按钮
        if (serviceBean.getIs_digg() == 1) {
            viewHolder.fragment_service_item_img_love.setImageResource(R.drawable.btn_love_liang);
        } else {
            viewHolder.fragment_service_item_img_love.setImageResource(R.drawable.btn_love);
        }

        //用户星级
        //设置星数
        viewHolder.fragment_service_item_ratingBar.setmClickable(false);
        // The bar only displays a value here. When user_level is null, the star call is skipped
        // for this bind.
        if (serviceBean.getUser_info().getUser_level() != null) {
            viewHolder.fragment_service_item_ratingBar.setStar(serviceBean.getUser_info().getUser_level().getLevel_value());
        }

        //关注按钮
        if (Integer.parseInt(serviceBean.getUser_info().getUid()) != Quareto.getMy().getUid()) {
            if (serviceBean.getUser_info().getFollow_state().getFollowing() == 0) {
                viewHolder.fragment_service_btn_atten.setVisibility(View.VISIBLE);
                viewHolder.fragment_service_btn_atten.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A new FunctionChangeSociaxItemStatus is created for each click. On
                        // success its listener marks the bean as followed before sending 1, so the
                        // redraw hides the button. Error and cancel both send -1 and leave
                        // following at 0.
                        FunctionChangeSociaxItemStatus changeStatus = new FunctionChangeSociaxItemStatus(mContext);
                        changeStatus.setListenerSociax(new ListenerSociax() {

                            @Override
                            public void onTaskSuccess() {
                                serviceBean.getUser_info().getFollow_state().setFollowing(1);
                                mHandler.sendEmptyMessage(1);

                            }

                            @Override
                            public void onTaskError() {
                                mHandler.sendEmptyMessage(-1);

                            }

                            @Override
                            public void onTaskCancle() {
                                mHandler.sendEmptyMessage(-1);

                            }
                        });
                        changeStatus.changeUserInfoFollow(Integer.parseInt(serviceBean.getUser_info().getUid()), false);

                    }
                });
            } else {
                viewHolder.fragment_service_btn_atten.setVisibility(View.GONE);
            }
        } else {
            viewHolder.fragment_service_btn_atten.setVisibility(View.GONE);
        }
        //地址设置
        if (serviceBean.getAddress() != null) {
            // A non-null address always shows its text. Whether it can be tapped depends on the
            // coordinate check below.
            viewHolder.fragment_service_item_stub_address.setVisibility(View.VISIBLE);
            viewHolder.fragment_service_item_stub_address.setText(serviceBean.getAddress());
            // Coordinates are compared with the exact text "0.0". The map click is attached only
            // when both coordinates pass this check, and removed otherwise.
            if (StringUtil.isNotEmpty(serviceBean.getLatitude()) && !serviceBean.getLatitude().equals("0.0")
                    && StringUtil.isNotEmpty(serviceBean.getLongitude()) && !serviceBean.getLongitude().equals("0.0")) {
                viewHolder.fragment_service_item_stub_address.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The map activity gets the coordinates as the original strings, not as
                        // parsed numbers.
                        Intent intent = new Intent(mContext, MapActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("latitude", serviceBean.getLatitude());
                        bundle.putString("longitude", serviceBean.getLongitude());
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                });
            } else {
                viewHolder.fragment_service_item_stub_address.setOnClickListener(null);
            }
        } else {
            viewHolder.fragment_service_item_stub_address.setVisibility(View.GONE);
        }

        //标签
        List<HomeFragmentServiceBean.ServiceBean.LabelBean> labelBeanList = listData.get(position).getService().getLabel();
        int labels_width = 0;
        // Example: a 1080px window where 115dp is 345px leaves 735px for one line of labels.
        int maxLabelsWidth = UnitSociax.getWindowWidth(mContext) - DensityUtil.dip2px(mContext, 115);
        // Labels are rebuilt on each bind. Old label views are removed first so a recycled row
        // doesn't pile them up.
        viewHolder.fragment_service_item_ll_tags.removeAllViews();
        if (labelBeanList != null) {
            int size = labelBeanList.size();
            for (int j = 0; j < size; j++) {
                // Each label gets its own inflated view, so the views added to the container are
                // never shared between rows.
                View vItemLabel = View.inflate(mContext, R.layout.home_service_label, null);
                TextView tvItemLabel = (TextView) vItemLabel.findViewById(R.id.weiba_service_tv_label);
                HomeFragmentServiceBean.ServiceBean.LabelBean labelBean = labelBeanList.get(j);
                if (labelBean.getTitle() != null) {
                    tvItemLabel.setText(labelBean.getTitle());
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvItemLabel.getLayoutParams();
                    params.setMargins(DensityUtil.dip2px(mContext, 5), 0, 0, 0);

                    // Each label adds its title width measured at size 10 plus 13dp. Because the
                    // total only grows, once it passes maxLabelsWidth (window width minus 115dp), every
                    // later label is skipped, even a short one. Labels with a null title add no
                    // width and are never shown.
                    labels_width += DensityUtil.dip2px(mContext, (int) StringUtil.getStringWidth(mContext, labelBean.getTitle(), 10))
                            + DensityUtil.dip2px(mContext, 13);

                    // 只添加一行放得下的标签
                    if (labels_width <= maxLabelsWidth) {
                        viewHolder.fragment_service_item_ll_tags.addView(vItemLabel);
                    }
                }
            }
            // A label list that is present but empty still shows the container, with nothing in
            // it.
            viewHolder.fragment_service_item_ll_tags.setVisibility(View.VISIBLE);
        } else {
            viewHolder.fragment_service_item_ll_tags.setVisibility(View.GONE);
        }
        /**
         * 绑定点赞，点赞次数，评论次数，分享，收藏
         */
        viewHolder.fragment_service_item_ll_love.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up until changeDiggState sends its result to mHandler.
                smallDialog.show();
                changeDiggState(position, serviceBean);
            }
        });
        // digg_count is a string; it is shown as received here and parsed as an int in
        // changeDiggState.
        viewHolder.fragment_service_item_tv_love_number.setText("" + serviceBean.getDigg_count());

        if(serviceBean.getService()!=null) {
            // When the item has no service, the comment count shows 0.
            viewHolder.fragment_service_item_tv_comment_number.setText("" + serviceBean.getService().getAppraise_count());
        }else{
            viewHolder.fragment_service_item_tv_comment_number.setText("0");
        }
        // The share popup is anchored to this row's view, and a final copy is needed because the
        // listener captures it.
        final View finalConvertView = convertView;
        viewHolder.fragment_service_item_img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyShareModel myShareModel = new MyShareModel();
                myShareModel.setContent(serviceBean.getContent());
                myShareModel.setTitle(serviceBean.getUser_info().getUname());
                myShareModel.setUrl(serviceBean.getFeed_id());
                if (serviceBean.getAttach_info() != null && serviceBean.getAttach_info().size() > 0) {
                    myShareModel.setIcon(serviceBean.getAttach_info().get(0).getAttach_small());
                }
                // is_favorite is a string. Only exactly "0" counts as not favourited; any other
                // value, including null, counts as favourited.
                if ("0".equals(serviceBean.getIs_favorite())) {
                    myShareModel.setIs_favorite(false);
                } else {
                    myShareModel.setIs_favorite(true);
                }
                // Because the popup is shared, its model, bean and position are set on each click
                // before it is shown.
                popup.setModel(myShareModel, false, serviceBean, position);
                popup.change();
                popup.showBottom(finalConvertView);
                popup.setIsDelete();
            }
        });
        //收藏
        viewHolder.fragment_service_item_tv_collection.setText(serviceBean.getFavorite_count() + "人已收藏");
        return convertView;
    }

    /**
     * 点赞网络操作
     *
     * @param position
     * @param serviceBean
     */
    protected void changeDiggState(final int position, final HomeFragmentServiceBean serviceBean) {
        // Runs the like or unlike request off the UI thread. It reads is_digg and digg_count from
        // the bound bean and writes the new count and flag into the item now at that position in
        // listData.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Quareto app = (Quareto) mContext.getApplicationContext();
                try {
                    // A non-numeric count or feed id, or a position past the end of listData,
                    // throws here before any request is made; the catch below reports it as -1.
                    int diggCount = Integer.parseInt(serviceBean.getDigg_count());
                    HomeFragmentServiceBean currentBean = listData.get(position);
                    int feed_id = Integer.parseInt(serviceBean.getFeed_id());
                    if (serviceBean.getIs_digg() == 1) {
                        // A return value of 1 from delDigg or addDig counts as success. The count
                        // is then changed by one locally, not fetched again. Example: a count of
                        // "7" with is_digg 1 becomes "6" with is_digg 0.
                        if (app.getStatuses().delDigg(feed_id) == 1) {
                            currentBean.setDigg_count("" + (diggCount - 1));
                            currentBean.setIs_digg(0);
                            mHandler.sendEmptyMessage(1);
                        } else {
                            mHandler.sendEmptyMessage(-1);
                        }
                    } else {
                        if (app.getStatuses().addDig(feed_id) == 1) {
                            currentBean.setDigg_count("" + (diggCount + 1));
                            currentBean.setIs_digg(1);
                            mHandler.sendEmptyMessage(1);
                        } else {
                            mHandler.sendEmptyMessage(-1);
                        }
                    }
                } catch (Exception e) {
                    // Any exception sends -1, so the dialog still closes and a failure toast
                    // appears.
                    mHandler.sendEmptyMessage(-1);
                    System.err.println(e.toString());
                }

            }
        }).start();
    }

    /**
     * Holds the row's child views, looked up once for each inflated row, so binds don't repeat
     * findViewById.
     */
    static class ViewHolder {
        private ImageView fragment_service_item_img_main;
        private TextView fragment_service_price;
        private TextView fragment_service_item_tv_title;
        private ImageView fragment_service_item_img_user;
        private ImageView fragment_service_item_img_user_type;
        private TextView fragment_service_item_tv_username;
        private MyRatingBar fragment_service_item_ratingBar;
        private LinearLayout fragment_service_ll_atten;
        private Button fragment_service_btn_atten;
        private TextView fragment_service_item_stub_address;
        private LinearLayout fragment_service_item_ll_tags;
        private LinearLayout fragment_service_item_ll_love;
        private ImageView fragment_service_item_img_love;
        private TextView fragment_service_item_tv_love_number;
        private LinearLayout fragment_service_item_ll_comment;
        private TextView fragment_service_item_tv_comment_number;
        private ImageView fragment_service_item_img_share;
        private TextView fragment_service_item_tv_collection;
        private LinearLayout fragment_service_rl;

        /**
         * Each cast assumes service_list_item declares that id with that view type. A mismatch
         * throws ClassCastException when the row is first created.
         */
        public ViewHolder(View view) {
            fragment_service_item_img_main = (ImageView) view.findViewById(R.id.fragment_service_item_img_main);
            fragment_service_price = (TextView) view.findViewById(R.id.fragment_service_price);
            fragment_service_item_tv_title = (TextView) view.findViewById(R.id.fragment_service_item_tv_title);
            fragment_service_item_img_user = (ImageView) view.findViewById(R.id.fragment_service_item_img_user);
            fragment_service_item_img_user_type = (ImageView) view.findViewById(R.id.fragment_service_item_img_user_type);
            fragment_service_item_tv_username = (TextView) view.findViewById(R.id.fragment_service_item_tv_username);
            fragment_service_item_ratingBar = (MyRatingBar) view.findViewById(R.id.fragment_service_item_ratingBar);
            fragment_service_ll_atten = (LinearLayout) view.findViewById(R.id.fragment_service_ll_atten);
            fragment_service_btn_atten = (Button) view.findViewById(R.id.fragment_service_btn_atten);
            fragment_service_item_stub_address = (TextView) view.findViewById(R.id.fragment_service_item_stub_address);
            fragment_service_item_ll_tags = (LinearLayout) view.findViewById(R.id.fragment_service_item_ll_tags);
            fragment_service_item_ll_love = (LinearLayout) view.findViewById(R.id.fragment_service_item_ll_love);
            fragment_service_item_img_love = (ImageView) view.findViewById(R.id.fragment_service_item_img_love);
            fragment_service_item_tv_love_number = (TextView) view.findViewById(R.id.fragment_service_item_tv_love_number);
            fragment_service_item_ll_comment = (LinearLayout) view.findViewById(R.id.fragment_service_item_ll_comment);
            fragment_service_item_tv_comment_number = (TextView) view.findViewById(R.id.fragment_service_item_tv_comment_number);
            fragment_service_item_img_share = (ImageView) view.findViewById(R.id.fragment_service_item_img_share);
            fragment_service_item_tv_collection = (TextView) view.findViewById(R.id.fragment_service_item_tv_collection);
            fragment_service_rl = (LinearLayout) view.findViewById(R.id.fragment_service_rl);
        }
    }
}
