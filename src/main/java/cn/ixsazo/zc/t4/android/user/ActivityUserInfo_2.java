/*
 * Loads the profile of the user whose uid arrives in the intent, then fills the header and builds
 * the tab pager from it. onCreate wires the back and certificate buttons and calls loadUser. Only
 * when the request succeeds does showUser run: it reads the public users field, picks the tab set
 * by verification status and rebuilds the tab strip. selectTab keeps tab colours in step with the
 * pager, showAuthentication fetches the certificate on demand, and animatorShow collapses or
 * restores the header when it is called back.
 */
package cn.ixsazo.zc.t4.android.user;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.customview.AnimatorCompatLayout;
import cn.ixsazo.zc.android.personal.homepage.AuthenticationDialog;
import cn.ixsazo.zc.android.personal.homepage.PersonHomePageMenuAdapter;
import cn.ixsazo.zc.android.personal.homepage.api.PersonalHomePageApi;
import cn.ixsazo.zc.api.Api;
import cn.ixsazo.zc.commonutils.GlideUtils;
import cn.ixsazo.zc.commonutils.glideconfig.GlideCircleTransform;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.model.ListData;
import cn.ixsazo.zc.t4.model.ModelUser;
import cn.ixsazo.zc.t4.model.ModelUserVerified;
import cn.ixsazo.zc.util.ToastUtils;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 用户主页（extra "uid"）：页头是头像、名字、关注与粉丝数和认证（点开看认证证书），
 * 下面的标签页创客是 主页/服务/分享，其他用户是 主页/分享。资料（User/show）取到后才建标签页，
 * 各页从 users 读这个用户
 */
public class ActivityUserInfo_2 extends QuaretoAbscractActivity implements AnimatorCompatLayout.OnAnimatorListener {

    /** 主页的主人 */
    public ModelUser users;
    /**
     * Profile owner id from the intent extra, 0 when the extra is absent; the certificate request
     * sends this same value.
     */
    private int uid;
    /**
     * Header block that animatorShow hides and shows.
     */
    private LinearLayout ll_user_header;
    /**
     * Tab strip holding one weighted TextView per pager page; showUser refills it.
     */
    private LinearLayout ll_user_tabs;
    private ViewPager vp_user_info;

    @Override
    public String getTitleCenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info_2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreateNoTitle(savedInstanceState);
        uid = getIntent().getIntExtra("uid", 0);
        ll_user_header = (LinearLayout) findViewById(R.id.ll_user_header);
        ll_user_tabs = (LinearLayout) findViewById(R.id.ll_user_tabs);
        vp_user_info = (ViewPager) findViewById(R.id.vp_user_info);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_user_auth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAuthentication();
            }
        });
        // The request is asynchronous, so users stays null and the pager has no adapter until
        // onSuccess calls showUser.
        loadUser();
    }

    private void loadUser() {
        try {
            // Only the uid of this query object is filled; the other constructor fields are passed
            // as null.
            new Api.Users().show(new ModelUser(uid, null, null, null, null), new ApiHttpClient.HttpResponseListener() {
                @Override
                public void onSuccess(Object result) {
                    // The result is cast to a list and its first item is taken as the profile; it
                    // is stored in users before showUser reads it.
                    users = (ModelUser) ((ListData<?>) result).get(0);
                    showUser();
                }

                @Override
                public void onError(Object result) {
                    // A null error payload is reported with the network-unavailable string, and
                    // anything else by its toString.
                    ToastUtils.showToast(result == null ? getString(R.string.network_unavailable) : result.toString());
                }
            });
        } catch (Exception e) {
            // An exception thrown while starting the request is shown as a toast of its message
            // instead of escaping onCreate.
            ToastUtils.showToast(e.getMessage());
        }
    }

    private void showUser() {
        ((TextView) findViewById(R.id.tv_user_name)).setText(users.getUserName());
        ((TextView) findViewById(R.id.tv_user_count)).setText(
                "关注 " + users.getFollowedCount() + "    粉丝 " + users.getFollowersCount());
        // Status 1 is verified; 0, -1 and any other value count as not verified. This flag both
        // labels the header and chooses the tab set passed to the adapter.
        boolean isMarker = users.getUser_verified_status() == 1;
        ((TextView) findViewById(R.id.tv_user_auth)).setText(isMarker ? "已认证" : "未认证");
        try {
            GlideUtils.createGlideImpl(users.getFace(), this).transform(new GlideCircleTransform(this))
                    .into((ImageView) findViewById(R.id.iv_user_face));
        } catch (IllegalArgumentException e) {
            // 界面已关闭
        }

        // Pages and their titles come from the adapter, so the strip below is built from getCount
        // and getPageTitle rather than a fixed list.
        final PersonHomePageMenuAdapter menuAdapter = new PersonHomePageMenuAdapter(getSupportFragmentManager(), isMarker, this);
        vp_user_info.setAdapter(menuAdapter);
        // Clears old tabs so that a second call does not append a duplicate set.
        ll_user_tabs.removeAllViews();
        for (int i = 0; i < menuAdapter.getCount(); i++) {
            // Copy of i for the listener, so each tab's click selects its own page.
            final int position = i;
            TextView tab = new TextView(this);
            tab.setText(menuAdapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(15);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vp_user_info.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 gives each tab an equal share, for example thirds with
            // three pages or halves with two.
            ll_user_tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        vp_user_info.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Colours the first tab directly, because the page listener is not called for the page
        // that shows when the adapter is set.
        selectTab(0);
    }

    /**
     * Paints only the child at position in the theme colour and every other child in the hint
     * colour; a position outside the strip leaves all tabs in the hint colour.
     */
    private void selectTab(int position) {
        for (int i = 0; i < ll_user_tabs.getChildCount(); i++) {
            ((TextView) ll_user_tabs.getChildAt(i)).setTextColor(getResources().getColor(
                    i == position ? R.color.msy_theme_color : R.color.service_hint_text));
        }
    }

    /**
     * 取这个用户已通过的认证，弹出认证证书
     */
    private void showAuthentication() {
        // Sends the profile uid as the only query parameter.
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        ApiHttpClient.get(new String[] { PersonalHomePageApi.MOD_EXT_NAME, PersonalHomePageApi.USER_VERIFIED }, params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            JSONObject json = new JSONObject(responseString);
                            // Any status other than 1, including a missing one that optInt reads
                            // as 0, shows the server msg and opens no dialog.
                            if (json.optInt("status") != 1) {
                                ToastUtils.showToast(json.optString("msg"));
                                return;
                            }
                        } catch (Exception e) {
                            // A reply that is not valid JSON is reported with the
                            // network-unavailable message.
                            ToastUtils.showToast(R.string.network_unavailable);
                            return;
                        }
                        // Reached only when status is 1; Gson maps the top-level keys of the same
                        // response onto ModelUserVerified.
                        ModelUserVerified verified = new Gson().fromJson(responseString, ModelUserVerified.class);
                        new AuthenticationDialog(ActivityUserInfo_2.this, verified).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        ToastUtils.showToast(R.string.network_unavailable);
                    }
                });
    }

    /**
     * 展开或收起页头（列表向上滑时收起，在顶上下拉时展开）
     */
    @Override
    public void animatorShow(boolean show) {
        // GONE removes the header from layout, so the pager takes the freed height.
        ll_user_header.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
