/*
 * Shows a list of users, each with an avatar, name, intro and a follow button. getView reuses rows
 * through a ViewHolder kept in each row's tag. It styles the button from the bean's follow_status
 * and wires a click that sends a follow change through FunctionChangeSociaxItemStatus. On success
 * the callback restyles that row and flips the bean's following value, so later getView calls draw
 * the new state. The list given to the constructor is kept by reference, so the owner changes its
 * contents and then calls notifyDataSetChanged.
 */
package cn.ixsazo.zc.android.server.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.commonutils.glideconfig.GlideCircleTransform;
import cn.ixsazo.zc.android.server.domain.UserInfoBean;
import cn.ixsazo.zc.t4.android.Listener.ListenerSociax;
import cn.ixsazo.zc.t4.android.function.FunctionChangeSociaxItemStatus;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class DiggDetailListAdpater extends BaseAdapter {

    private Context mContext;
    /**
     * The constructor replaces this with the caller's list, and getCount calls size() on it, so a
     * null list throws.
     */
    private ArrayList<UserInfoBean> diggDetailList = new ArrayList<UserInfoBean>();
    /**
     * One field for every row. Each click sets it before its request, and its onTaskSuccess reads
     * the copy taken at that click.
     */
    boolean isFollow=true;

    public DiggDetailListAdpater(Context context, ArrayList<UserInfoBean> diggDetailList) {
        mContext = context;
        this.diggDetailList = diggDetailList;
    }

    @Override
    public int getCount() {
        return diggDetailList.size();
    }

    @Override
    public Object getItem(int position) {
        return diggDetailList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a fresh row is inflated and gets a ViewHolder stored in its tag. A recycled row
        // reuses its holder, so anything set below must be set on every call or it keeps the
        // previous user's value.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_own_rankitem, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
         final UserInfoBean userInfoBean =  diggDetailList.get(position);

        // Glide loads the avatar, crops it to a circle and caches every variant on disk.
        Glide.with(mContext).load(userInfoBean.getAvatar()).transform(new GlideCircleTransform(mContext))
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image_photo);
        holder.unnames.setText(userInfoBean.getUname());
        // The placeholder text is kept when the intro is null or empty. For example, an intro of
        // "" shows the placeholder, while "hello" shows "hello".
        String intro="这家伙很懒，什么都没有留下";
        if (userInfoBean.getIntro()!=null){
            if (userInfoBean.getIntro().equals("")){
                intro ="这家伙很懒，什么都没有留下";
            }else{
                intro = userInfoBean.getIntro();
            }
        }

        holder.uncontent.setText(intro);
        holder.image_add.setVisibility(View.VISIBLE);
        holder.image_add.setTextSize(12);
        //根据当前的状态来显示
        if (userInfoBean.getFollow_status().getFollowing()==0){
            holder.image_add.setBackgroundResource(R.drawable.roundbackground_green_digg);
            holder.image_add.setTextColor(mContext.getResources().getColor(R.color.color_of_cursor));
        }else{
            holder.image_add.setBackgroundResource(R.drawable.roundbackground_gray_digg);
        }
        // This is a final copy, so the click listener and its callback reach this row's views.
        final  ViewHolder finalHolder = holder;


        holder.image_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FunctionChangeSociaxItemStatus fc = new FunctionChangeSociaxItemStatus(mContext);

                // isFollow records the state before the click: it is true when following is 1 and
                // false otherwise.
                if (userInfoBean.getFollow_status().getFollowing()==1){
                    isFollow=true;
                }else {
                    isFollow=false;
                }
                final boolean wasFollow = isFollow;
                fc.setListenerSociax(new ListenerSociax() {

                    @Override
                    public void onTaskSuccess() {
                        // For example, following 1 gives wasFollow true. On success the button
                        // turns green and following becomes 0, which is the same style getView
                        // gives to 0.
                        if (wasFollow) {
                            finalHolder.image_add.setBackgroundResource(R.drawable.roundbackground_green_digg);
                            finalHolder.image_add.setTextColor(mContext.getResources().getColor(R.color.fav_border));
                            userInfoBean.getFollow_status().setFollowing(0);

                        } else {
                            finalHolder.image_add.setBackgroundResource(R.drawable.roundbackground_gray_digg);
                            finalHolder.image_add.setTextColor(mContext.getResources().getColor(R.color.gray0_4));
                            userInfoBean.getFollow_status().setFollowing(1);
                        }
                    }

                    // An error or a cancel leaves both the button and the bean as they were.
                    @Override
                    public void onTaskError() {

                    }

                    @Override
                    public void onTaskCancle() {

                    }


                });
                // The uid string must parse as an int, or Integer.parseInt throws inside the click
                // handler.
                fc.changeUserInfoFollow(Integer.parseInt(userInfoBean.getUid()), isFollow);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        private ImageView image_photo;
        private TextView unnames;
        private TextView uncontent;
        private TextView image_add;

        public ViewHolder(View view) {
            image_photo = (ImageView) view.findViewById(R.id.image_photo);
            unnames = (TextView) view.findViewById(R.id.unnames);
            uncontent = (TextView) view.findViewById(R.id.uncontent);
            image_add = (TextView) view.findViewById(R.id.image_add);
        }


    }

}
