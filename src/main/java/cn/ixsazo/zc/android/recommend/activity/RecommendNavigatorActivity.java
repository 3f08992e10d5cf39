/*
 * Shows a recommendation detail screen: a 16:9 banner carousel and description in a header, a tab
 * strip, and a ViewPager with one page per category. onCreate reads the recommend id and an
 * optional category id from the Intent, builds the views with an adapter that has no categories
 * yet, then sends two requests. The banner reply fills the title, description and carousel, then
 * moves the pager below the header 500 ms later. The category reply fills the adapter and selects
 * the tab whose id matches the requested category. Child fragments drive the header through
 * animatorHide and animatorShow, which also shift the pager and set the flag returned by
 * isShowHeader.
 */
package cn.ixsazo.zc.android.recommend.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.base.ifunction.IAnimatorHeader;
import cn.ixsazo.zc.android.recommend.adapter.RecommendDetailMenuAdapter;
import cn.ixsazo.zc.android.recommend.fragment.RecommendDetailFragment;
import cn.ixsazo.zc.commonutils.DisplayUtil;
import cn.ixsazo.zc.commonutils.GlideUtils;
import cn.ixsazo.zc.commonutils.Logger;
import cn.ixsazo.zc.entity.RecommendBannerEntity;
import cn.ixsazo.zc.entity.RecommendCategoryEntity;
import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.android.video.ActivityVideoDetail;
import cn.ixsazo.zc.t4.component.SmallDialog;
import cn.ixsazo.zc.util.StringUtil;
import cn.ixsazo.zc.widget.CarouselViewpager;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.viewpagerindicator.MenuViewPager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Implements the fragment callback so detail pages can hand service details to the menu adapter,
 * and IAnimatorHeader so they can collapse or restore the header.
 */
public class RecommendNavigatorActivity extends QuaretoAbscractActivity
        implements RecommendDetailFragment.OnFragmentInteractionListener, IAnimatorHeader {
    private static final String TAG = RecommendNavigatorActivity.class.getSimpleName();
    /**
     * Assigned in each onCreate, so getInstance returns the most recently created screen, or null
     * before any has been created.
     */
    private static RecommendNavigatorActivity instance;
    private ViewPager viewPager;
    /**
     * 跳转时传递详情列表对应id
     */
    public static String RECOMMEND_ID = "RecommendId";
    /**
     * 跳转时传递分类Id
     */
    public static String CATEGORY_ID = "categoryId";
    // 推荐详情对应id
    public String RecommendId;
    // 分类Id
    private String categoryId;
    private RecommendBannerEntity banner;
    private RecommendDetailMenuAdapter menu;
    private ImageButton tv_title_left;
    private TextView tv_title_center;
    private TextView tv_description;
    // 等待
    private SmallDialog smallDialog;
    // 菜单分类数据对象
    private RecommendCategoryEntity category;
    // 菜单分类数据集合
    private List<RecommendCategoryEntity.Data> data = null;
    /**
     * Banner attachments, kept so that a carousel click can be mapped back to its entry; assigned
     * only when the banner has at least one attachment.
     */
    private List<RecommendBannerEntity.Attachment> attachment;
    /**
     * Carousel pages in wrap-around order, built by initialize.
     */
    private List<RelativeLayout> views = new ArrayList<RelativeLayout>();
    private LinearLayout ll_top;
    private LinearLayout default_share_bg;
    private LinearLayout rl_recommend_navigation;
    private MenuViewPager mvpFragment;
    private RelativeLayout recommend_rl_image;
    private LinearLayout cycleViewPager;
    private CarouselViewpager viewpager;
    /**
     * Message code that myHandler turns into moveViewPagerDown.
     */
    private static final int VIEWPAGER_DOWN = 1;//凤鸟图下移

    public static RecommendNavigatorActivity getInstance() {
        return instance;
    }

    /**
     * 跳转推荐详情
     */
    public static void callActivity(Context mContext, String RecommendId) {
        // Without a category extra, categoryId is null and getSpecifiedItem selects the first tab.
        Intent i = new Intent();
        i.putExtra(RECOMMEND_ID, RecommendId);
        i.setClass(mContext, RecommendNavigatorActivity.class);
        mContext.startActivity(i);
    }

    /**
     * 跳转推荐详情，并定位到指定分类
     */
    public static void callActivity(Context mContext, String RecommendId, String categoryId) {
        // The category id is matched against the loaded category list, and the matching tab is
        // selected once that list arrives.
        Intent i = new Intent();
        i.putExtra(RECOMMEND_ID, RecommendId);
        i.putExtra(CATEGORY_ID, categoryId);
        i.setClass(mContext, RecommendNavigatorActivity.class);
        mContext.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Uses the base class's no-title setup. initData must run before initView because
        // MenuPaper passes RecommendId to the adapter, and both requests go last because their
        // callbacks touch views that initView looks up.
        super.onCreateNoTitle(savedInstanceState);
        instance = this;
        initData();
        initView();
        initListener();
        getRecommendBanner();
        getRecommendcategory();
    }

    @Override
    public String getTitleCenter() {
        // No fixed title; tv_title_center is filled from the banner reply instead.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recommend_detail;
    }

    public void initData() {

        // Missing extras leave these null; a null categoryId just means the first tab is selected.
        RecommendId = getIntent().getStringExtra(RECOMMEND_ID);
        categoryId = getIntent().getStringExtra(CATEGORY_ID);
        // The dialog is shown during the category request and dismissed on both success and
        // failure.
        smallDialog = new SmallDialog(this, getString(R.string.please_wait));
        smallDialog.setCanceledOnTouchOutside(false);
    }

    public void initListener() {
        tv_title_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    public void initView() {
        recommend_rl_image = (RelativeLayout) findViewById(R.id.recommend_rl_image);
        cycleViewPager = (LinearLayout) findViewById(R.id.recommend_fragment_cycle_viewpager_content);
        // The header height is 9/16 of the display width, using integer division before
        // multiplying: a width of 1080 gives 1080/16 = 67, then 67*9 = 603 px.
        int dispwidth = getWindowManager().getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(dispwidth, dispwidth / 16 * 9);
        recommend_rl_image.setLayoutParams(imageParam);
        tv_description = (TextView) findViewById(R.id.tv_description);
        viewPager = (ViewPager) findViewById(R.id.todaycontent_vp_fragment);
        ll_top = (LinearLayout) findViewById(R.id.recommend_ll_top);
        tv_title_left = (ImageButton) findViewById(R.id.tv_title_left);

        tv_title_center = (TextView) findViewById(R.id.tv_title_center);
        default_share_bg = (LinearLayout) findViewById(R.id.default_share_bg);
        // The placeholder stays visible until a non-empty category reply hides it, and is shown
        // again if that reply is empty or the request fails.
        default_share_bg.setVisibility(View.VISIBLE);
        rl_recommend_navigation = (LinearLayout) findViewById(R.id.rl_recommend_navigation);
        mvpFragment = (MenuViewPager) findViewById(R.id.todayconetnt_mvp_fragment);
        mvpFragment.setMode(0);
        // The carousel container gets the same 16:9 size, taken from DisplayUtil's screen width.
        int width = DisplayUtil.getScreenWidth();
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, width / 16 * 9);
        cycleViewPager.setLayoutParams(param);
        // The carousel is created here, but its view is added to cycleViewPager only in
        // initialize, when the banner has attachments.
        viewpager = new CarouselViewpager(this);
        // MenuPaper needs viewPager and mvpFragment, so it must run after both are looked up
        // above.
        MenuPaper();
    }

    /**
     * Set to true by moveViewPagerDown and false by movePagerUp; false until one of them runs.
     */
    private boolean isHeaderShowFlag;

    @Override
    public void animatorHide() {
        // Slides the header up by its height minus the navigation strip's height, so only the
        // strip stays visible. For example, an 800 px header with a 120 px strip moves to -680.
        ObjectAnimator headerAnimator = ObjectAnimator.
                ofFloat(ll_top, "translationY",
                        -(ll_top.getHeight() - rl_recommend_navigation.getHeight()));
        headerAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // The pager is moved up at the same time so it stays directly under the visible strip.
        headerAnimator.setDuration(300).start();
        movePagerUp();
    }

    /**
     * 上滑动画，显示头部
     */
    @Override
    public void animatorShow() {

        // Animates from wherever the header currently sits back to 0, so it also works if
        // animatorHide's animation has not finished.
        ObjectAnimator headerAnimator = ObjectAnimator.ofFloat(ll_top, "translationY", ll_top.getTranslationY(), 0.0F);
        headerAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        headerAnimator.setDuration(300).start();
        moveViewPagerDown();
    }

    /**
     * Clears the pager's margins and translates it down by the full header height, so the pager
     * starts below the header. ll_top.getHeight() is 0 before layout; after the banner reply, this
     * method runs through myHandler with a 500 ms delay.
     */
    public void moveViewPagerDown() {//凤鸟图下移

        ViewGroup.MarginLayoutParams mParam = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
        mParam.setMargins(0, 0, 0, 0);
        viewPager.setLayoutParams(mParam);
        Animator ani = ObjectAnimator.ofFloat(viewPager, "translationY", ll_top.getHeight()).setDuration(200);
        ani.start();
        isHeaderShowFlag = true;
    }


    @Override
    public void finishAfterTransition() {
        super.finishAfterTransition();
    }

    /**
     * Counterpart of moveViewPagerDown: the top margin becomes the navigation strip's height and
     * the translation returns to 0, placing the pager under the strip while the header is
     * collapsed.
     */
    public void movePagerUp() {

        ViewGroup.MarginLayoutParams mParam = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
        mParam.setMargins(0, rl_recommend_navigation.getHeight(), 0, 0);
        viewPager.setLayoutParams(mParam);
        ObjectAnimator animator = ObjectAnimator.ofFloat(viewPager, "translationY", 0);
        animator.setDuration(200).start();
        isHeaderShowFlag = false;
    }

    public void MenuPaper() {
        // data is still null at this point; the category reply passes the real list in through
        // SetAdapter.
        menu = new RecommendDetailMenuAdapter(getSupportFragmentManager(),
                data, RecommendId);
        viewPager.setAdapter(menu);
        viewPager.setCurrentItem(0);
        // Keeps up to five pages on each side of the current one alive, so switching between
        // nearby categories does not rebuild them.
        viewPager.setOffscreenPageLimit(5);
        mvpFragment.setViewPager(viewPager, 0);

    }

    /**
     * 获取推荐详情导航分类
     */
    public void getRecommendcategory() {
        RequestParams params = new RequestParams();
        params.put("recommend_id", RecommendId);
        smallDialog.show();
        // The array gives the API path segments for the category list of this recommendation.
        ApiHttpClient.get(new String[]{"WeiboExt", "recommend_category_list"},
                params, new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          final String responseString) {
                        // The response handler's callback may run off the main thread, so dialog
                        // and view changes are posted to the UI thread.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                smallDialog.dismiss();
                                // An empty reply keeps the placeholder visible and returns,
                                // leaving the tab strip without categories.
                                if (!StringUtil.isEmpty(responseString)) {
                                    default_share_bg.setVisibility(View.GONE);

                                } else {
                                    default_share_bg.setVisibility(View.VISIBLE);
                                    return;
                                }
                                Gson gson = new Gson();

                                // Parses the whole reply into RecommendCategoryEntity; getData
                                // supplies the list used for the tabs.
                                category = gson.fromJson(responseString,
                                        RecommendCategoryEntity.class);

                                data = category.getData();
                                menu.SetAdapter(data);
                                menu.notifyDataSetChanged();
                                mvpFragment.notifyDataSetChanged();
                                // The tab is selected only after both notifyDataSetChanged calls,
                                // so the tabs already exist when the index is applied.
                                mvpFragment.setCurrentItem(getSpecifiedItem(data));
                                mvpFragment.removeTextViewBackGround();
                            }
                        });
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, String arg2,
                                          Throwable arg3) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                smallDialog.dismiss();
                                default_share_bg.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
    }

    /**
     * Returns the index of the first entry whose category_id equals categoryId, or 0 when
     * categoryId is empty or nothing matches. For example, categoryId "7" against ids
     * ["3","7","9"] gives 1. The list and each entry's category_id must be non-null.
     */
    private int getSpecifiedItem(List<RecommendCategoryEntity.Data> data) {
        int ret = 0;
        if (!TextUtils.isEmpty(categoryId)) {
            for (int i = 0; i < data.size(); i++) {
                RecommendCategoryEntity.Data d = data.get(i);
                if (d.getCategory_id().equals(categoryId)) {
                    ret = i;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * 获取推荐详情顶部图片
     */
    public void getRecommendBanner() {
        RequestParams params = new RequestParams();
        params.put("recommend_id", RecommendId);
        ApiHttpClient.get(new String[]{"WeiboExt", "recommend_banner"},
                params, new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, String responseString) {
                        // Unlike the failure path, an empty reply returns without scheduling
                        // moveViewPagerDown.
                        if (StringUtil.isEmpty(responseString)) {
                            return;
                        }
                        Gson gson = new Gson();
                        // Parsing happens on the callback thread; only the view updates are posted
                        // to the UI thread.
                        banner = gson
                                .fromJson(
                                        responseString,
                                        RecommendBannerEntity.class);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (banner != null) {

                                    // The title is trimmed before the test, so a title made only
                                    // of spaces falls back to "推荐".
                                    if (!TextUtils.isEmpty(banner.getTitle().trim())) {
                                        tv_title_center.setText(banner.getTitle());
                                    } else {
                                        tv_title_center.setText("推荐");
                                    }
                                    if (!TextUtils.isEmpty(banner.getDescribe())) {
                                        tv_description.setText(banner
                                                .getDescribe());
                                        tv_description
                                                .setVisibility(View.VISIBLE);
                                    } else {
                                        tv_description
                                                .setVisibility(View.GONE);
                                    }

                                    // The carousel is built only when there is at least one
                                    // attachment. Auto-rotation is turned off when there is
                                    // exactly one image.
                                    if (banner.getAttachment()
                                            .size() > 0) {

                                        attachment = banner
                                                .getAttachment();
                                        initialize(
                                                banner.getAttachment()
                                                        .size() != 1);
                                    }
                                    // moveViewPagerDown runs 500 ms later through myHandler.
                                    Message msg = myHandler
                                            .obtainMessage();
                                    msg.what = VIEWPAGER_DOWN;
                                    myHandler.sendMessageDelayed(msg, 500);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, String arg2,
                                          Throwable arg3) {
                        // Even when the banner request fails, the pager is still moved down so the
                        // list does not sit under the header.
                        myHandler.sendEmptyMessageDelayed(VIEWPAGER_DOWN, 500);

                    }
                });

    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * moveViewPagerDown runs there. It handles only VIEWPAGER_DOWN.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VIEWPAGER_DOWN:
                    moveViewPagerDown();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the image URL list in order, and a page list with a copy of the last image in front
     * and a copy of the first at the end, for wrap-around scrolling. For example, attachments A,
     * B, C give URLs A, B, C and pages C, A, B, C, A.
     */
    private void initialize(boolean wheel) {
        ArrayList<String> list = new ArrayList<String>();
        int i;
        for (i = 0; i < attachment.size(); i++) {
            list.add(attachment.get(i).getImg_url());
        }
        views.add(getImageView((attachment.get(attachment.size() - 1))));
        for (i = 0; i < attachment.size(); i++) {
            views.add(getImageView((attachment.get(i))));
        }
        views.add(getImageView(attachment.get(0)));
        if (viewpager != null) {
            viewpager.setCycle(true);
            viewpager.setData(views, list, mAdCycleViewListener);
            viewpager.setWheel(wheel);
            viewpager.setTime(4000);
            viewpager.setIndicatorCenter();
        }
        // Adds the carousel view outside the null check; viewpager is always assigned in initView,
        // so it is non-null here.
        cycleViewPager.addView(viewpager.getView());
    }

    private CarouselViewpager.ImageCycleViewListener mAdCycleViewListener = new CarouselViewpager.ImageCycleViewListener() {

        @Override
        public void onImageClick(String info, int postion, View imageView) {
            // In cycle mode the reported position counts the leading copy page, so 1 is
            // subtracted. Clicking page A at position 1 therefore maps to attachment 0. Only
            // entries whose function_name is "video" open the video screen, passing their
            // video_url.
            if (viewpager != null && viewpager.isCycle()) {
                postion = postion - 1;
                if (attachment != null) {
                    RecommendBannerEntity.Attachment clicked = attachment.get(postion);
                    if (clicked != null) {
                        if ("video".equals(clicked.getFunction_name())) {
                            Intent intent = new Intent(RecommendNavigatorActivity.this, ActivityVideoDetail.class);
                            intent.putExtra("url", clicked.getVideo_url());
                            startActivity(intent);

                        }
                    }
                }

            }
        }

    };

    // 生成轮播图中的一页，有视频时显示播放图标
    private RelativeLayout getImageView(RecommendBannerEntity.Attachment attachment) {
        // Inflated without a parent. The image gets the same 16:9 size from the display width, and
        // the play icon is made visible only when the attachment has a non-empty video_url.
        RelativeLayout relative = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_banner, null);
        int dispwidth = getWindowManager().getDefaultDisplay().getWidth();
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(dispwidth, dispwidth / 16 * 9);
        ImageView imageView = (ImageView) relative.findViewById(R.id.iv_viewflow_image);
        ImageView bofang = (ImageView) relative.findViewById(R.id.bofang);
        if (!StringUtil.isEmpty(attachment.getVideo_url())) {
            bofang.setVisibility(View.VISIBLE);
        }
        imageView.setLayoutParams(param);
        // An exception from the image load is logged, and the page is still returned, showing only
        // the placeholder color.
        try {


            GlideUtils.createGlideImpl(attachment.getImg_url(), Quareto.getContext())
                    .placeholder(R.color.bg_color)
                    .override(dispwidth, dispwidth / 16 * 9)
                    .into(imageView);

        } catch (Exception e) {
            Logger.e(TAG, "", e);
        }

        return relative;
    }

    // 将服务详情的参数交给菜单适配器并刷新
    @Override
    public void getServiceDetailFragmentInfo(String recommend_id, String demand_id,
                                             final int status_id, String Id) {
        // Hands the service detail parameters from a child fragment to the menu adapter, then
        // refreshes it so the pages reflect them.
        menu.setWhichIsServiceDetail(recommend_id, demand_id, status_id, Id);
        menu.notifyDataSetChanged();

    }


    //返回RecommendNavigatorActivity导航页面显示的状态
    @Override
    public boolean isShowHeader() {
        // Tells child fragments whether the full header is currently showing, as last set by the
        // move methods.
        return isHeaderShowFlag;
    }
}
