/*
 * Hosts four FragmentMyServer pages in a ViewPager, and TabUtils ties the RadioGroup tabs to those
 * pages. Each page is built with its own code (0, 1, 2, -2) and gets this activity as its
 * AdapterServiceChangeListen. Calls to update only raise the undercarriagel or update flag. A
 * later switch to page 1 or 2 while its flag is raised posts one EventBusIsDel on the default
 * EventBus and lowers that flag. onActivityResult refreshes the page matching the request code,
 * and the init methods must run in the order onCreate calls them.
 */
package cn.ixsazo.zc.android.server.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.homepage.Bean.EventBusIsDel;
import cn.ixsazo.zc.android.server.fragmentview.FragmentMyServer;
import cn.ixsazo.zc.android.server.iserver.AdapterServiceChangeListen;
import cn.ixsazo.zc.t4.adapter.AdapterViewPager;
import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;
import cn.ixsazo.zc.t4.android.fragment.FragmentHome;
import cn.ixsazo.zc.t4.unit.TabUtils;

import org.greenrobot.eventbus.EventBus;

public class ActivityMyServer extends QuaretoAbscractActivity implements AdapterServiceChangeListen{
    /**
     * Intent extra key for the page to open first; callActivity writes it and initIntentData reads
     * it.
     */
    public final static String INDEX_FRAGMENT = "indexFragment";

    private ImageButton tv_title_left;
    private RadioGroup rg_server_title;
    private ViewPager viewPager_server;
    private static FragmentHome instance = null;
    private AdapterViewPager adapter_server;
    private Quareto app;
    //首页工具类
    private TabUtils mTabUtils;

    private FragmentMyServer fragmentMyServer;
    private FragmentMyServer delFragmentMyServer;
    private FragmentMyServer examineFragmentMyServer;
    private FragmentMyServer nothroughfragmentMyServer;

    public static final int REFRESH_CODE = 0;
    //已下架刷新码
    public static final int REFRESH_DEL_CODE = 1;
    //待审核刷新码
    public static final int REFRESH_EXAMIMECODE=2;

    /**
     * Passed only to the fourth page's factory; results for that page are matched in
     * onActivityResult by REQUEST_CODE_NOTHROUGHCODE (4), not by this value.
     */
    public static final int REFRESH_NOTHROUGHCODE= -2;
    //未通过刷新码
    public static final int REQUEST_CODE_NOTHROUGHCODE=4;

	/*
     * tab的监听器
	 */
    private final View.OnClickListener tabOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tab's tag must be an Integer page index; a missing tag fails on unboxing and
            // any other type fails the cast.
            viewPager_server.setCurrentItem((Integer) v.getTag());
        }
    };

    /**
     * 判断是否下架的初始值
     */
    private boolean undercarriagel;
    /**
     * 判断是否上架的初始值
     */
    private boolean update;


    public static FragmentHome getInstance() {
        return instance;
    }

    /**
     * 首页默认页
     */
    private int indexFragment = 0;

    /**
     * 启动Activity
     *
     * @param context  context对象
     * @param indexFragment 首要显示的数据，在布局的最上面几个
     */
    public static void callActivity(Context context, int indexFragment) {
        // For example, callActivity(ctx, 2) opens the screen on the third page.
        Intent intent = new Intent(context, ActivityMyServer.class);
        intent.putExtra(INDEX_FRAGMENT, indexFragment);
        context.startActivity(intent);
    }

    /**
     * 处理跳转传递的数据
     */
    private void initIntentData() {
        // Falls back to 0, the first page, when the extra is absent.
        indexFragment = getIntent().getIntExtra(INDEX_FRAGMENT, 0);
    }



    /**
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreateNoTitle(savedInstanceState);
        // Views are looked up first because initListener and initFragments use them. initData
        // comes last since it reads indexFragment from initIntentData and mTabUtils from
        // initFragments.
        initView();
        initListener();
        initIntentData();
        initFragments();
        initData();

    }

    /**
     * 初始化界面View
     */
    public void initView() {
        tv_title_left = (ImageButton) findViewById(R.id.tv_title_left);
        rg_server_title = (RadioGroup) findViewById(R.id.rg_server_title);
        viewPager_server = (ViewPager) findViewById(R.id.vp_server);
    }

    /**
     * View设置初始化数据
     */
    public void initData() {

        // Pager and tab UI get the same index, so the highlighted tab matches the shown page.
        viewPager_server.setCurrentItem(indexFragment);
        mTabUtils.setDefaultUI(ActivityMyServer.this, indexFragment);
    }

    /**
     * 初始化客户端事件
     */
    public void initListener() {

            tv_title_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });
    }

    /*
     * 初始化fragment
     */
    private void initFragments() {

        adapter_server = new AdapterViewPager(getSupportFragmentManager());
        app = (Quareto) getApplication();
        mTabUtils = new TabUtils();//
        // Each page gets its code, the application object and this activity, which implements
        // AdapterServiceChangeListen.
        fragmentMyServer = FragmentMyServer.newInstance(ActivityMyServer.REFRESH_CODE,app,ActivityMyServer.this);//已上架界面
        delFragmentMyServer=FragmentMyServer.newInstance(ActivityMyServer.REFRESH_DEL_CODE,app,ActivityMyServer.this);//已下架界面
        examineFragmentMyServer=FragmentMyServer.newInstance(ActivityMyServer.REFRESH_EXAMIMECODE,app,ActivityMyServer.this);//审核中界面
        nothroughfragmentMyServer=FragmentMyServer.newInstance(ActivityMyServer.REFRESH_NOTHROUGHCODE,app,ActivityMyServer.this);
        // The order here fixes page positions 0 to 3. The Integer tab tags, initData and the
        // checks for positions 1 and 2 in onPageSelected all depend on it.
        mTabUtils.addFragments(fragmentMyServer,delFragmentMyServer, examineFragmentMyServer,nothroughfragmentMyServer);//将4个页面添加到集合中
        mTabUtils.addButtons(rg_server_title);
        mTabUtils.setButtonOnClickListener(tabOnClickListener);
        adapter_server.bindData(mTabUtils.getFragments());
        // With four pages the limit is 3, so the pager keeps all four pages instead of destroying
        // distant ones.
        viewPager_server.setOffscreenPageLimit(mTabUtils.getFragments().size() - 1);
        viewPager_server.setAdapter(adapter_server);

        //设置viewPager页面滑动监听
        viewPager_server.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stores the new position, then syncs the tab UI to it, so swiping and tapping a
                // tab both move the highlighted button.
                indexFragment = position;
                viewPager_server.setCurrentItem(indexFragment);
                mTabUtils.setDefaultUI(ActivityMyServer.this, indexFragment);

                // Each flag causes at most one post. For example, after update(true, false) the
                // first switch to page 1 posts EventBusIsDel and clears undercarriagel, so
                // returning to page 1 later posts nothing until update raises it again.
                if(indexFragment == 1 && undercarriagel == true) {
                    EventBus.getDefault().post(new EventBusIsDel());
                    undercarriagel = false;
                }else if(indexFragment == 2 && update == true) {
                    EventBus.getDefault().post(new EventBusIsDel());
                    update = false;
                }
            }
        });

    }

    @Override
    public String getTitleCenter() {
        return null;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_my_server;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results leave every page as it is.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Every case except REFRESH_EXAMIMECODE also raises update, so the next switch to page 2
        // posts EventBusIsDel; an unmatched request code does nothing.
        switch (requestCode) {
            case ActivityMyServer.REFRESH_CODE:
 				 fragmentMyServer.setRefresh();
                update = true;
				break;
            case ActivityMyServer.REFRESH_DEL_CODE:
                delFragmentMyServer.setRefresh();
                update = true;
				break;
            case ActivityMyServer.REFRESH_EXAMIMECODE:
  				examineFragmentMyServer.setRefresh();
                break;
            case ActivityMyServer.REQUEST_CODE_NOTHROUGHCODE:
                nothroughfragmentMyServer.setRefresh();
                update = true;
                break;
		}

    }

    @Override
    public void update(boolean undercarriagel, boolean update) {
        // The first raised argument wins: update(true, true) stores only undercarriagel, and a
        // false argument never clears a flag already stored.
        if (undercarriagel == true) {
            this.undercarriagel = true;
        }else if (update == true) {
            this.update = true;
        }
    }
}
