/*
 * Binds a list of UserInfoBean users into rows showing a circular avatar, name, intro and a follow
 * button. The intro falls back to a fixed text when null or empty, and the button's look comes
 * from follow_status.following, with 0 giving the green style. Tapping the button sends the
 * current follow state and the user's uid through FunctionChangeSociaxItemStatus. Only its success
 * callback restyles the button and flips following in the bean, so the list the caller passed in
 * is changed in place.
 */
package cn.ixsazo.zc.android.server.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.server.domain.UserInfoBean;
import cn.ixsazo.zc.commonutils.GlideUtils;
import cn.ixsazo.zc.commonutils.Logger;
import cn.ixsazo.zc.commonutils.glideconfig.GlideCircleTransform;
import cn.ixsazo.zc.t4.android.Listener.ListenerSociax;
import cn.ixsazo.zc.t4.android.function.FunctionChangeSociaxItemStatus;

import java.util.ArrayList;

public class DiggDetailListAdpater extends BaseAdapter {

    private static final String TAG = DiggDetailListAdpater.class.getSimpleName();
    private Context mContext;
    /**
     * This is one flag for the whole adapter. Each click overwrites it before starting the
     * request, and its success listener reads the copy taken at that click.
     */
    boolean isFollow = true;
    private ArrayList<UserInfoBean> diggDetailList = new ArrayList<>();

    public DiggDetailListAdpater(Context mContext, ArrayList<UserInfoBean> diggDetailList) {
        this.mContext = mContext;
        // Keeps the caller's list itself, not a copy; a null list makes getCount throw.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row keeps its ViewHolder in the tag, so findViewById runs once per inflated
        // row.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_own_rankitem, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final UserInfoBean userInfoBean = diggDetailList.get(position);
        try {
            // Avatar load errors are logged and the rest of the row is still filled.
            GlideUtils.createGlideImpl(userInfoBean.getAvatar(), mContext).transform(new GlideCircleTransform(mContext)).into(holder.image_photo);
        } catch (Exception e) {
            Logger.e(TAG, "", e);
        }
        holder.unnames.setText(userInfoBean.getUname());
        String mintro = "这家伙很懒，什么都没有留下";
        if (userInfoBean.getIntro() != null) {
            if (userInfoBean.getIntro().equals(""))
                mintro = "这家伙很懒，什么都没有留下";
            else
                mintro = userInfoBean.getIntro();
        }
        holder.uncontent.setText(mintro);
        holder.image_add.setVisibility(View.VISIBLE);

        holder.image_add.setTextSize(12);
        // Only the green branch sets a text color; the gray branch changes just the background, so
        // the text color stays whatever the view last had.
        if (userInfoBean.getFollow_status().getFollowing() == 0) {
            holder.image_add.setBackgroundResource(R.drawable.roundbackground_green_digg);
            holder.image_add.setTextColor(mContext.getResources().getColor(R.color.color_of_cursor));
        } else {
            holder.image_add.setBackgroundResource(R.drawable.roundbackground_gray_digg);
        }
        final ViewHolder finalHolder = holder;
        holder.image_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FunctionChangeSociaxItemStatus fc = new FunctionChangeSociaxItemStatus(mContext);
                // isFollow is true only when following is exactly 1, and that value goes to
                // changeUserInfoFollow as the current state.
                if (userInfoBean.getFollow_status().getFollowing() == 1) {
                    isFollow = true;
                } else {
                    isFollow = false;
                }
                final boolean wasFollow = isFollow;
                fc.setListenerSociax(new ListenerSociax() {
                    public void onTaskSuccess() {
                        // The button moves to the opposite state: following 1 makes isFollow true,
                        // and on success the row turns green with following set to 0; following 0
                        // turns it gray with following set to 1. Errors and cancels leave row and
                        // bean unchanged.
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

                    public void onTaskError() {

                    }

                    public void onTaskCancle() {

                    }
                });
                // The uid string must parse as an int, or the click throws NumberFormatException.
                fc.changeUserInfoFollow(Integer.parseInt(userInfoBean.getUid()), isFollow);
            }
        });
        return convertView;
    }

    /**
     * Static holder caching the four row views, looked up once in its constructor.
     */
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
