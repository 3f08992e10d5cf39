/*
 * Bottom share menu that is reused across list items. The actions and change() read whichever
 * model and bean setModel stored last, so setModel must come before showBottom. showMore,
 * setViewGone and setCollectVisible choose what the "more" row shows. Share sends the model's
 * title and content to the system chooser. Collect calls the favorite or unfavorite API based on
 * the model's current state and, when the status is 1, flips that state on the model and updates
 * the list bean's flag and count.
 */
package cn.ixsazo.zc.t4.android.popupwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.homepage.Bean.HomeFragmentServiceBean;
import cn.ixsazo.zc.android.server.api.ServiceApi;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.model.MyShareModel;
import cn.ixsazo.zc.util.ToastUtils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 底部弹出的分享菜单：“分享给朋友”交给系统的分享；“更多”一行里有收藏（收藏 / 取消收藏这一服务）；取消。
 * 一个弹窗可重复使用：每次弹出前 setModel 放入要分享的那一项。
 */
public class PopupWindowShare extends PopupWindow {
    private final Context context;
    private final LinearLayout ll_share_more;
    private final TextView tv_share_collect;

    /**
     * Both model and bean are replaced on each setModel, and the click handlers use the last
     * values set.
     */
    private MyShareModel model;
    private HomeFragmentServiceBean bean;

    public PopupWindowShare(Context context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.popup_share, null);
        ll_share_more = (LinearLayout) view.findViewById(R.id.ll_share_more);
        tv_share_collect = (TextView) view.findViewById(R.id.tv_share_collect);
        view.findViewById(R.id.tv_share_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                share();
            }
        });
        tv_share_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                collect();
            }
        });
        view.findViewById(R.id.tv_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    /**
     * 显示“更多”一行
     */
    public void showMore() {
        ll_share_more.setVisibility(View.VISIBLE);
    }

    /**
     * 收起“更多”一行里的各项，需要哪项再单独打开（如 setCollectVisible）
     */
    public void setViewGone() {
        // Hides every child of the row, including the collect item, so setCollectVisible must run
        // after this to show it again.
        for (int i = 0; i < ll_share_more.getChildCount(); i++) {
            ll_share_more.getChildAt(i).setVisibility(View.GONE);
        }
    }

    /**
     * 显示收藏项
     */
    public void setCollectVisible() {
        tv_share_collect.setVisibility(View.VISIBLE);
    }

    /**
     * 放入要分享的一项
     *
     * @param model    分享的内容与收藏状态
     * @param isDelete 这一项能否在弹窗里删除
     * @param bean     列表中的这一项，收藏结果写回它
     * @param position 这一项在列表中的位置
     */
    public void setModel(MyShareModel model, boolean isDelete, HomeFragmentServiceBean bean, int position) {
        // Call change() after this so the collect label matches the new item.
        this.model = model;
        this.bean = bean;
    }

    /**
     * 按当前一项的收藏状态换收藏项的文字
     */
    public void change() {
        // With no model set, the label is "收藏".
        tv_share_collect.setText(model != null && model.isIs_favorite() ? "取消收藏" : "收藏");
    }

    /**
     * 在 parent 所在窗口的底部弹出
     */
    public void showBottom(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 按 setModel 的 isDelete 决定弹窗里能否删除这一项。本弹窗只有分享与收藏，没有删除项，
     * 所以这里没有要改的视图
     */
    public void setIsDelete() {
    }

    private void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, model.getTitle());
        // The subject is the title, and the text joins title and content with a full-width colon,
        // so title "A" and content "B" give "A：B".
        intent.putExtra(Intent.EXTRA_TEXT, model.getTitle() + "：" + model.getContent());
        Intent chooser = Intent.createChooser(intent, "分享给朋友");
        // The context may not be an Activity, and starting an activity from a non-Activity context
        // requires FLAG_ACTIVITY_NEW_TASK.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * 收藏或取消收藏（按 model 的收藏状态），成功后写回 model 与列表中的这一项
     */
    private void collect() {
        // The model and bean are captured at click time, so a setModel for another item while the
        // request is running does not change where the result is written.
        final MyShareModel current = model;
        final HomeFragmentServiceBean currentBean = bean;
        RequestParams params = new RequestParams();
        params.put("feed_id", current.getUrl());
        // The request follows the current state: a favorited item sends UNFAVORITE under
        // MOD_EXT_NAME, and any other item sends FAVORITE under MOD_NAME.
        String[] modAct = current.isIs_favorite()
                ? new String[]{ServiceApi.MOD_EXT_NAME, ServiceApi.Collection.UNFAVORITE}
                : new String[]{ServiceApi.MOD_NAME, ServiceApi.Collection.FAVORITE};
        ApiHttpClient.get(modAct, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject json = new JSONObject(responseString);
                    if (json.getInt("status") == 1) {
                        // Example: a bean with count 5 that was not favorited becomes "1" with
                        // count 6, and unfavoriting it later gives "0" with count 5.
                        boolean favorite = !current.isIs_favorite();
                        current.setIs_favorite(favorite);
                        if (currentBean != null) {
                            currentBean.setIs_favorite(favorite ? "1" : "0");
                            currentBean.setFavorite_count(currentBean.getFavorite_count() + (favorite ? 1 : -1));
                        }
                        ToastUtils.showToast("操作成功");
                    } else {
                        // A status other than 1 shows the server's msg, or a generic failure text
                        // when msg is absent.
                        ToastUtils.showToast(json.optString("msg", "操作失败"));
                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing status ends here with the same toast as a
                    // network failure.
                    ToastUtils.showToast("操作失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showToast("操作失败");
            }
        });
    }
}
