/*
 * Builds the "my" profile screen: header with avatar, name and intro, follow and post counters, a
 * role badge, a wallet balance and a grid of shortcut entries that open other activities. The base
 * fragment drives setup through getLayoutId, initView, initListener and initData. initData fills
 * the header from the cached current user and creates the wait dialog that the certification
 * button relies on. Each onResume reloads the draft badge, requests fresh user data through
 * userListener and fetches the balance. The user response is handed to mHandler, which switches
 * the screen between the verified layout and the visitor layout and then redraws the header.
 */
package cn.ixsazo.zc.android.myfragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.customview.CustomSwipeRefreshLayout;
import cn.ixsazo.zc.android.maker.create.ui.ActivitySelectedMarkerType;
import cn.ixsazo.zc.android.server.ui.ActivityMyServer;
import cn.ixsazo.zc.android.server.ui.ActivityServerOrder;
import cn.ixsazo.zc.android.setting.ActivitySetting;
import cn.ixsazo.zc.android.util.GradientActionBar.PullableScrollView;
import cn.ixsazo.zc.api.Api;
import cn.ixsazo.zc.commonutils.GlideUtils;
import cn.ixsazo.zc.commonutils.Logger;
import cn.ixsazo.zc.commonutils.glideconfig.GlideCircleWithBorder;
import cn.ixsazo.zc.entity.BrowerEntity;
import cn.ixsazo.zc.entity.MyMoneyEntity;
import cn.ixsazo.zc.entity.VerifyInfoEntity;
import cn.ixsazo.zc.t4.android.BrowerActivity;
import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.android.draft.ActivityMyDraft;
import cn.ixsazo.zc.t4.android.erweima.ActivityScan;
import cn.ixsazo.zc.t4.android.fragment.FragmentSociax;
import cn.ixsazo.zc.t4.android.gift.ActivityMyMoney;
import cn.ixsazo.zc.t4.android.user.ActivityFollowUser;
import cn.ixsazo.zc.t4.android.user.ActivityUserInfo_2;
import cn.ixsazo.zc.t4.android.weibo.ActivityCollectedWeibo;
import cn.ixsazo.zc.t4.android.weibo.ActivityMyWeibo;
import cn.ixsazo.zc.t4.component.SmallDialog;
import cn.ixsazo.zc.t4.exception.ApiException;
import cn.ixsazo.zc.t4.exception.DataInvalidException;
import cn.ixsazo.zc.t4.exception.VerifyErrorException;
import cn.ixsazo.zc.t4.model.ListData;
import cn.ixsazo.zc.t4.model.ModelNotification;
import cn.ixsazo.zc.t4.model.ModelUser;
import cn.ixsazo.zc.t4.model.SociaxItem;
import cn.ixsazo.zc.util.StringUtil;
import cn.ixsazo.zc.util.ToastUtils;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.yixia.camera.util.Log;

import java.text.DecimalFormat;
import java.util.List;

import org.apache.http.Header;

public class MyFragment extends FragmentSociax {

    private static final String TAG = MyFragment.class.getSimpleName();

    /**
     * Progress dialog created in initData; the certification click shows and dismisses it, so that
     * listener only works once initData has run.
     */
    private SmallDialog smallDialog;
    private CustomSwipeRefreshLayout refresh_layout;
    private ImageView my_fragment_img_head, my_fragment_img_saomiao, my_fragment_img_type;
    private Button my_fragment_auth;
    private TextView my_fragment_tv_umane, my_fragment_tv_type;
    private TextView tv_my_usertag;
    private TextView tv_follow_count, tv_followed_count, tv_weibo_count;
    private LinearLayout linear_weibo, linear_follow;
    private RelativeLayout relati_followed;
    private TextView tv_remind_draft;
    private LinearLayout rl_mymoney, rl_setting, rl_mydraft, rl_mycollection, rl_myService, rl_myServiceSell, rl_myBuyServer, rl_daiban;
    private PullableScrollView my_fragment_pullableScrollView;
    private RelativeLayout my_fragment_ll_title;
    /**
     * Created inside initView, so it is bound to the looper of the thread running initView. The
     * user-data callback posts through it, which moves the view updates onto that thread.
     */
    private Handler mHandler;
    private TextView my_fragment_remind_follower;
    private TextView my_fragment_mony;
    /**
     * Holds the most recent parsed balance response; it is overwritten on every successful
     * getMoney reply, including replies whose status is not 1.
     */
    private MyMoneyEntity moneyEntity;
    private View my_fragment_view;
    private LinearLayout my_fragment_linear;

    @Override
    public int getLayoutId() {
        return R.layout.my_fragment;
    }

    @Override
    public void initView() {
        refresh_layout = (CustomSwipeRefreshLayout) findViewById(R.id.refresh_layout);
        my_fragment_pullableScrollView = (PullableScrollView) findViewById(R.id.my_fragment_pullableScrollView);
        my_fragment_ll_title = (RelativeLayout) findViewById(R.id.my_fragment_ll_title);
        // Starts the title bar fully transparent; the scroll listener raises its alpha as the
        // content scrolls.
        my_fragment_ll_title.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        tv_remind_draft = (TextView) findViewById(R.id.tv_remind_draft);
        rl_mycollection = (LinearLayout) findViewById(R.id.fragment_my_collection);
        rl_mydraft = (LinearLayout) findViewById(R.id.fragment_my_draft);
        rl_setting = (LinearLayout) findViewById(R.id.fragment_my_setting);
        my_fragment_linear = (LinearLayout) findViewById(R.id.my_fragment_linear);
        rl_myBuyServer = (LinearLayout) findViewById(R.id.fragment_my_service_buy);
        rl_myService = (LinearLayout) findViewById(R.id.fragment_my_service);
        rl_myServiceSell = (LinearLayout) findViewById(R.id.fragment_my_service_fftake);
        rl_daiban = (LinearLayout) findViewById(R.id.fragment_my_daiban);
        rl_mymoney = (LinearLayout) findViewById(R.id.fragment_my_wallet);
        my_fragment_view = findViewById(R.id.my_fragment_view);
        tv_follow_count = (TextView) findViewById(R.id.tv_follow_count);
        tv_followed_count = (TextView) findViewById(R.id.tv_followed_count);
        tv_weibo_count = (TextView) findViewById(R.id.tv_weibo_count);
        my_fragment_tv_umane = (TextView) findViewById(R.id.my_fragment_tv_umane);
        tv_my_usertag = (TextView) findViewById(R.id.tv_my_usertag);
        my_fragment_auth = (Button) findViewById(R.id.my_fragment_auth);
        my_fragment_img_type = (ImageView) findViewById(R.id.my_fragment_img_type);
        my_fragment_tv_type = (TextView) findViewById(R.id.my_fragment_tv_type);
        my_fragment_img_head = (ImageView) findViewById(R.id.my_fragment_img_head);
        my_fragment_img_saomiao = (ImageView) findViewById(R.id.my_fragment_img_saomiao);
        linear_weibo = (LinearLayout) findViewById(R.id.linear_weibo);
        linear_follow = (LinearLayout) findViewById(R.id.linear_follow);
        relati_followed = (RelativeLayout) findViewById(R.id.relati_followed);
        my_fragment_remind_follower = (TextView) findViewById(R.id.my_fragment_remind_follower);
        my_fragment_mony = (TextView) findViewById(R.id.my_fragment_mony);
        // Receives a ModelUser in msg.obj from userListener. A null user leaves the screen
        // untouched.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ModelUser user = (ModelUser) msg.obj;
                if (user != null) {
                    tv_weibo_count.setText(Integer.toString(user.getWeiboCount()));
                    tv_follow_count.setText(Integer.toString(user.getFollowersCount()));
                    tv_followed_count.setText(Integer.toString(user.getFollowedCount()));
                    // Verified status 1 selects the shopkeeper badge, the "modify certification"
                    // label, and shows the extra linear block, its divider view and the to-do
                    // entry. Every other value, including 0 and negatives, selects the visitor
                    // badge and hides those three views.
                    if (user.getUser_verified_status() == 1) {
                        my_fragment_tv_type.setText("掌柜");
                        my_fragment_img_type.setBackgroundResource(R.mipmap.my_btn_chuangke);
                        my_fragment_auth.setText("修改认证");
                        my_fragment_linear.setVisibility(View.VISIBLE);
                        my_fragment_view.setVisibility(View.VISIBLE);
                        rl_daiban.setVisibility(View.VISIBLE);
                    } else {
                        my_fragment_img_type.setBackgroundResource(R.mipmap.my_btn_youke);
                        my_fragment_tv_type.setText("霞客");
                        my_fragment_auth.setText("成为掌柜");
                        my_fragment_view.setVisibility(View.GONE);
                        my_fragment_linear.setVisibility(View.GONE);
                        rl_daiban.setVisibility(View.GONE);
                    }
                    // Repeats the three counters set above and also reloads the avatar, name and
                    // intro from the same user.
                    showBasicInfo(user);
                }
            }
        };
    }

    @Override
    public void initIntentData() {

    }

    @Override
    public void initListener() {

        // A pull only re-runs showDraftCount, which also starts the user request. The spinner is
        // cleared at once rather than when that asynchronous request returns.
        refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                showDraftCount();
                refresh_layout.setRefreshing(false);
            }
        });
        my_fragment_pullableScrollView.setOnScrollChangedListener(new PullableScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                // Fade the title bar in over the first 300px of scrolling
                int lHeight = 300;
                float fraction;
                // Alpha grows linearly with vertical offset t and caps at full once t reaches 300.
                // For example, t = 150 gives fraction 0.5 and alpha (int)(255 * 0.5) = 127, while
                // t = 450 gives alpha 255.
                if (t < lHeight) {
                    fraction = t * 1.0f / lHeight;
                } else {
                    fraction = 1f;
                }
                // The RGB parts are fixed hex values parsed again on each scroll event; only the
                // alpha changes.
                Integer red = Integer.valueOf("F8", 16);
                Integer green = Integer.valueOf("8D", 16);
                Integer blue = Integer.valueOf("31", 16);
                int color = Color.argb((int) (255 * fraction), red.intValue(), green.intValue(), blue.intValue());
                my_fragment_ll_title.setBackgroundColor(color);
            }
        });
        my_fragment_img_head.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityUserInfo_2.class);
                intent.putExtra("uid", Quareto.getMy().getUid());
                startActivity(intent);

            }
        });
        my_fragment_auth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before the request and dismissed first in both onSuccess and onFailure, so
                // the dialog closes whatever the outcome.
                smallDialog.show();
                Quareto app = (Quareto) getActivity().getApplication();
                app.getInfo().getVerifyInfo(new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String json) {
                        smallDialog.dismiss();
                        try {
                            // A null, empty or literal "null" body means there is no certification
                            // record yet. In that case a browser page for the application is
                            // opened instead of the type-selection screen.
                            if (json == null || json.equals("") || json.equals("null")) {
                                Intent intent = new Intent(getActivity(), BrowerActivity.class);
                                Bundle bundle = new Bundle();
                                BrowerEntity browerEntity = new BrowerEntity();
                                browerEntity.setUrl("http://test.example/index.php?app=msyuu&mod=Index&act=shopkeeper");
                                bundle.putSerializable("data", browerEntity);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                Gson gson = new Gson();
                                VerifyInfoEntity verifyInfo = gson.fromJson(json, VerifyInfoEntity.class);
                                int status = verifyInfo.getVerified();
                                // Statuses 1, -1 and 0 pass the parsed record along with
                                // isCurrentSlideStatus = true, so the next screen can show the
                                // existing application. Any other status opens the same screen
                                // with no extras.
                                if (status == 1 || status == -1 || status == 0) {
                                    Intent intent = new Intent(getActivity(), ActivitySelectedMarkerType.class);
                                    Bundle mBundle = new Bundle();
                                    mBundle.putSerializable("VerifyInfo", verifyInfo);
                                    mBundle.putBoolean("isCurrentSlideStatus",true);
                                    intent.putExtras(mBundle);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(getActivity(), ActivitySelectedMarkerType.class);
                                    startActivity(intent);
                                }
                            }
                        } catch (Exception e) {
                            Log.i(TAG, "error    " + e);
                            ToastUtils.showToast("获取认证信息失败，请重新获取");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        ToastUtils.showToast("获取认证信息失败，请重新获取");
                        smallDialog.dismiss();
                    }
                });
            }
        });
        my_fragment_img_saomiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the cached current user with no null check, so this click expects a
                // logged-in user to be present.
                ModelUser user = Quareto.getMy();
                Intent intent = new Intent(getActivity(), ActivityScan.class);
                intent.putExtra("userImg", user.getFace());
                intent.putExtra("userName", user.getUserName());
                intent.putExtra("userIntro", user.getIntro());
                intent.putExtra("uid", user.getUid());
                intent.putExtra("hint", "扫一扫，快加我为好友吧");
                Bundle bundle = new Bundle();
                // Profile URL that is passed to the scan screen, built from the current host and
                // the user's uid. For example, uid 42 yields a URL ending in "&uid=42".
                String cmdFunction = "http://" + Quareto.getHost() + "/index.php?app=w3g&mod=Index&act=profile&uid=" + user.getUid();
                bundle.putString("cmdFunction", cmdFunction);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
        rl_mymoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityMyMoney.class);
                startActivity(intent);

            }
        });

        rl_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivitySetting.class);
                startActivity(intent);
            }
        });

        rl_mydraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityMyDraft.class);
                startActivity(intent);
            }
        });


        rl_mycollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityCollectedWeibo.class);
                startActivity(intent);
            }
        });
        rl_myService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityMyServer.class);
                startActivity(intent);
            }
        });
        rl_myServiceSell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityServerOrder.class);
                // The seller and buyer entries open the same order activity and differ only in the
                // "type" extra, here "seller" and below "buyer".
                intent.putExtra("type", "seller");
                startActivity(intent);
            }
        });
        rl_myBuyServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityServerOrder.class);
                intent.putExtra("type", "buyer");
                startActivity(intent);
            }
        });
        rl_daiban.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BrowerActivity.class);
                Bundle bundle = new Bundle();
                BrowerEntity browerEntity = new BrowerEntity();
                // Only a path is given here, whereas the certification page above uses a full URL.
                // BrowerActivity receives this path exactly as written.
                browerEntity.setUrl("/index.php?app=msyuu&mod=Calendar&act=index");
                bundle.putSerializable("data", browerEntity);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


        linear_weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityMyWeibo.class);
                startActivity(intent);
            }
        });
        linear_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityFollowUser.class);
                intent.putExtra("uid", Quareto.getMy().getUid());
                // The following list uses type "following", and the followers entry below uses
                // type "follow"; both pass the current user's uid.
                intent.putExtra("type", "following");
                startActivity(intent);
            }
        });

        relati_followed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityFollowUser.class);
                intent.putExtra("type", "follow");
                intent.putExtra("uid", Quareto.getMy().getUid());
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        // Fills the header from the cached user before any network reply arrives, so the screen is
        // not blank while onResume's request is pending.
        showBasicInfo(Quareto.getMy());
        smallDialog = new SmallDialog(getActivity(), getString(R.string.please_wait));
        smallDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Null input does nothing. The counters here are written with string concatenation and the
     * handler writes them with Integer.toString, so both produce the same text.
     */
    public void showBasicInfo(ModelUser user) {
        if (user != null) {
            // Glide errors are caught and logged so that a failed avatar load still lets the name,
            // intro and counters below be filled.
            try {
                GlideUtils.createGlideImpl(user.getFace(), getActivity())
                        .transform(new GlideCircleWithBorder(getActivity()))
                        .placeholder(R.drawable.default_user)
                        .into(my_fragment_img_head);
            } catch (Exception e) {
                Logger.e(TAG, "", e);
            }
            my_fragment_tv_umane.setText((user.getUserName()));
            // An empty intro shows a fixed placeholder sentence after the "intro" prefix;
            // otherwise the intro text follows the same prefix.
            if (StringUtil.isEmpty(user.getIntro())) {
                tv_my_usertag.setText("简介 ：这家伙很懒，什么也没有留下");
            } else {
                tv_my_usertag.setText("简介 ：" + user.getIntro());
            }
            tv_followed_count.setText("" + user.getFollowedCount());
            tv_weibo_count.setText("" + user.getWeiboCount());
            tv_follow_count.setText("" + user.getFollowersCount());
        }
    }

    /**
     * Updates the new-follower badge from a notification model. The null check on a view field
     * stops the update before initView has bound the views.
     */
    public void setUnReadUi(ModelNotification mdNotification) {
        if (tv_followed_count != null) {
            if (mdNotification.getFollower() > 0) {
                // The conditional binds looser than the concatenation, so counts above 99 show
                // "99+" and others show the number, for example 150 gives "99+" and 7 gives "7". A
                // zero or negative count resets the text to "0" and hides the badge.
                my_fragment_remind_follower.setText(mdNotification.getFollower() > 99 ? "99+" : ""
                        + mdNotification.getFollower());
                my_fragment_remind_follower.setVisibility(View.VISIBLE);
            } else {
                my_fragment_remind_follower.setText("0");
                my_fragment_remind_follower.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs each time the fragment resumes. It refreshes the draft badge, triggers the user request
     * inside showDraftCount, and reloads the balance.
     */
    @Override
    public void onResume() {
        super.onResume();
        showDraftCount();
        getMoney();
    }

    /**
     * Loads drafts through the application's draft store, called with arguments 20 and 0, and
     * shows the size of the returned list as the badge; an empty list hides the badge. The
     * database is closed right after the read.
     */
    private void showDraftCount() {
        Quareto app = (Quareto) getActivity().getApplicationContext();
        if (app != null) {
            List<SociaxItem> drafts = app.getWeiboDraftSQL().getAllWeiboDraft(20, 0);
            if (drafts.isEmpty()) {
                tv_remind_draft.setVisibility(View.GONE);
            } else {
                tv_remind_draft.setVisibility(View.VISIBLE);
                tv_remind_draft.setText(drafts.size() + "");
            }
            app.closeDb();
        }
        // Also requests fresh data for the cached current user. The reply goes to userListener,
        // and the three declared API exceptions are only printed, leaving the current header in
        // place.
        try {
            Api.Users users = new Api.Users();
            users.show(Quareto.getMy(), userListener);
        } catch (ApiException e) {
            e.printStackTrace();
        } catch (DataInvalidException e) {
            e.printStackTrace();
        } catch (VerifyErrorException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts a reply only when the list holds exactly one item, so null, empty or multi-item
     * results are ignored. That item is cast straight to ModelUser.
     */
    private ApiHttpClient.HttpResponseListener userListener = new ApiHttpClient.HttpResponseListener() {
        @Override
        public void onSuccess(Object result) {

            @SuppressWarnings("unchecked")
            ListData<SociaxItem> list = (ListData<SociaxItem>) result;

            if (list != null && list.size() == 1) {

                ModelUser user = (ModelUser) list.get(0);
                // When the uid matches the cached user, the global current user and the stored
                // user row are both replaced. The message below is sent even without a match, so
                // the screen still shows the returned user.
                if (user.getUid() == Quareto.getMy().getUid()) {
                    Quareto.setMy(user);
                    Quareto app = (Quareto) getActivity().getApplicationContext();
                    app.getUserSql().updateUser(user);
                }
                // Message.obtain reuses a pooled message. Posting through mHandler keeps the view
                // updates on the handler's looper rather than the callback's thread.
                Message mainMsg = Message.obtain();
                mainMsg.obj = user;
                mHandler.sendMessage(mainMsg);
            }
        }

        // Errors are ignored, so the counters keep their previous values.
        @Override
        public void onError(Object result) {

        }
    };

    /**
     * Requests the wallet balance. An empty body does nothing. A status other than 1 shows a
     * failure toast, and a network failure shows a connection toast.
     */
    public void getMoney() {
        Quareto app = Quareto.getApplication();
        app.getMyMoney().getMoney(new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String json) {
                try {
                    if (!StringUtil.isEmpty(json)) {
                        Gson gson = new Gson();
                        moneyEntity = gson.fromJson(json, MyMoneyEntity.class);
                        if (moneyEntity != null && moneyEntity.getStatus() == 1) {
                            // The pattern groups thousands and keeps at most two decimals with no
                            // trailing zeros. For example, 1234567.891 becomes "1,234,567.89" and
                            // 50.0 becomes "50", shown after a currency sign.
                            DecimalFormat df = new DecimalFormat("###,###.##");
                            // The converted string must parse as a double. If it does not, the
                            // NumberFormatException is caught below and the balance text is left
                            // unchanged.
                            String mony = StringUtil.getMsyPrice(moneyEntity.getMoney());
                            my_fragment_mony.setText("￥" + df.format(Double.parseDouble(mony)));
                        } else {
                            ToastUtils.showToast("获取金额信息失败");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showToast("网络连接失败");
            }

            // Only delegates to the parent; no extra cleanup is done when the request finishes.
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
