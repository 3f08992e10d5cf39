/*
 * Lists the users who liked a feed, with pull-down to reload and pull-up for more. onCreate builds
 * the views, then reads the feed id and loads the first page. Every response is gathered in
 * cacheDiggDetailList. Handler message 1 then copies the cache into mDiggDetailList, which the
 * adapter holds, and redraws. The next page's cursor is the id of the last cached user.
 */
package cn.ixsazo.zc.android.server.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.server.Request.RequestGetDiggDetailList;
import cn.ixsazo.zc.android.server.adapters.DiggDetailListAdpater;
import cn.ixsazo.zc.android.server.domain.UserInfoBean;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;
import cn.ixsazo.zc.t4.android.user.ActivityUserInfo_2;
import cn.ixsazo.zc.t4.component.SmallDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class DiggDetailListActivity extends QuaretoAbscractActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{


    /**
     * This is the extra key that callActivity writes and initIntentData reads, with 0 used when
     * the extra is missing.
     */
    public static String FEED_ID = "feed_id";
    private PullToRefreshListView digg_detail_list_pulltorefresh;
    private DiggDetailListAdpater diggDetailListAdpater;
    private ListView diggDetailListView;
    /**
     * Responses go into cacheDiggDetailList, and mDiggDetailList is the list the adapter draws.
     * The two stay separate until the handler copies one into the other.
     */
    private ArrayList<UserInfoBean> cacheDiggDetailList = new ArrayList<UserInfoBean>();
    private ArrayList<UserInfoBean> mDiggDetailList = new ArrayList<UserInfoBean>();
    private ImageView iv_back;
    private  int feedID=0;
    private int max_id=0;



    private SmallDialog  smallDialog;

    public static void callActivity(Context mContext, int feed_id) {
        Intent i = new Intent();
        i.putExtra(FEED_ID, feed_id);
        i.setClass(mContext, DiggDetailListActivity.class);
        mContext.startActivity(i);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreateNoTitle(savedInstanceState);
        // initView must run first, because the load started by initIntentData uses smallDialog and
        // the list built there.
        initView();
        initIntentData();
    }

    private void initView() {
        smallDialog =new SmallDialog(this,"请稍候..");
        digg_detail_list_pulltorefresh = (PullToRefreshListView) findViewById(R.id.digg_detail_list_pulltorefresh);
        // BOTH enables pull-down and pull-up, which map to reload and next page.
        digg_detail_list_pulltorefresh.setMode(PullToRefreshBase.Mode.BOTH);
        digg_detail_list_pulltorefresh.setOnRefreshListener(this);
        diggDetailListView = digg_detail_list_pulltorefresh.getRefreshableView();
        diggDetailListView.setDivider(new ColorDrawable(0xffdddddd));
        diggDetailListView.setDividerHeight(1);

        diggDetailListAdpater = new DiggDetailListAdpater(this, mDiggDetailList);
        diggDetailListView.setAdapter(diggDetailListAdpater);

        diggDetailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DiggDetailListActivity.this, ActivityUserInfo_2.class);
                // position - 1 skips the pull-to-refresh header row. The uid must parse as an int.
                intent.putExtra("uid", Integer.parseInt(mDiggDetailList.get(position - 1).getUid()));
                startActivity(intent);
            }
        });



        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    private void getDigDetailList(final boolean isRefrsh){
        // nothing loaded yet to page from
        if (!isRefrsh && cacheDiggDetailList.isEmpty()) {
            // post runs the completion after the current refresh callback returns. The method
            // returns before the dialog is shown.
            digg_detail_list_pulltorefresh.post(new Runnable() {
                @Override
                public void run() {
                    digg_detail_list_pulltorefresh.onRefreshComplete();
                }
            });
            return;
        }
        smallDialog.show();
        if (isRefrsh){
            max_id =0;
        }else {
            // For example, if the last cached user's id is "88", the next page asks from max_id
            // 88. A reload always asks from 0.
            max_id =  Integer.parseInt(cacheDiggDetailList.get(cacheDiggDetailList.size() - 1).getId());
        }
        new RequestGetDiggDetailList(this, max_id, feedID, new requestCallBack() {

            @Override
            public void onSuccess(ArrayList<UserInfoBean> diggDetailList) {
                digg_detail_list_pulltorefresh.onRefreshComplete();
                if (isRefrsh){
                   // The cache is cleared only after a reload succeeds, so a failed reload keeps
                   // the old rows.
                   cacheDiggDetailList.clear();
                }
                // A null page adds nothing but still triggers the redraw, which also closes the
                // dialog.
                if (diggDetailList != null) {
                    cacheDiggDetailList.addAll(diggDetailList);
                }
                mhHandler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(String info) {
                digg_detail_list_pulltorefresh.onRefreshComplete();
                // A failure leaves both lists unchanged, and the message is ignored.
                smallDialog.dismiss();
            }
        });
    }



    @Override
    public String getTitleCenter() {
        return "";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_digg_detail_list;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getDigDetailList(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        getDigDetailList(false);
    }

    @SuppressWarnings("static-access")
    private Handler mhHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    smallDialog.dismiss();
                    // Contents are copied into the existing list instead of assigning a new one,
                    // because the adapter holds a reference to mDiggDetailList.
                    int thissize = cacheDiggDetailList.size();
                    mDiggDetailList.clear();
                    for (int i = 0; i < thissize; i++) {
                        mDiggDetailList.add(cacheDiggDetailList.get(i));
                    }
                    diggDetailListAdpater.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     *
     * 获取上一个页面传过来的数据
     */
    private void initIntentData() {
        feedID = getIntent().getIntExtra(FEED_ID,0);
        getDigDetailList(true);
    }



    /**
     * This callback is passed to RequestGetDiggDetailList. getDigDetailList treats a null page in
     * onSuccess as empty.
     */
    public interface requestCallBack {
        void onSuccess(ArrayList<UserInfoBean> diggDetailList);
        void onFailure(String info);
    }

}
