/*
 * Shows service orders as five FragmentServerOrder pages in a ViewPager, indexed 0 to 4, all built
 * with the required "type" intent extra. That extra also picks the buyer or seller title. Tab taps
 * and swipes both select pages, and each selection records the page in currentFragment and calls
 * its onResume directly. currentFragment is also the only page that receives results forwarded
 * from onActivityResult. The status icon opens BrowerActivity on a site-relative order status
 * page.
 */
package cn.ixsazo.zc.android.server.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.server.fragmentview.FragmentServerOrder;
import cn.ixsazo.zc.entity.BrowerEntity;
import cn.ixsazo.zc.t4.adapter.AdapterViewPager;
import cn.ixsazo.zc.t4.android.BrowerActivity;
import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;
import cn.ixsazo.zc.t4.android.fragment.FragmentHome;
import cn.ixsazo.zc.t4.unit.TabUtils;

/**
 * 文件名：ActivityServerOrder.java
 * 功能说明：买卖双方服务详情页面
 */
public class ActivityServerOrder extends QuaretoAbscractActivity {
    private ImageButton ivOrderStaus = null;
	private ImageButton tv_title_left;
	private RadioGroup rg_server_title;
	private ViewPager viewPager_server;
	private static FragmentHome instance;

	private AdapterViewPager adapter_server;
	private Quareto app;

    //首页工具类
	private TabUtils mTabUtils;
	
	private FragmentServerOrder fragmentServerAll;
	private FragmentServerOrder fragmentServerUnpaid;
	private FragmentServerOrder fragmentServerOngoing;
	private FragmentServerOrder fragmentServerCompleted;
	private FragmentServerOrder fragmentServerCancle;

    //标题
    private TextView tv_title_center;

	/**
	 * The page last selected, starting as the All page; it is the target of forwarded activity
	 * results.
	 */
	private Fragment currentFragment;

	public static FragmentHome getInstance() {
		return instance;
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateNoTitle(savedInstanceState);
		
		// initView must run before initListener and initFragments, which dereference the views it
		// looks up.
		initView();
		initListener();
		initFragments();
	}

	public void initView() {
		tv_title_left = (ImageButton)findViewById(R.id.tv_title_left);
		tv_title_center = (TextView)findViewById(R.id.tv_title_center);
		rg_server_title = (RadioGroup) findViewById(R.id.rg_server_title);
        ivOrderStaus = (ImageButton)findViewById(R.id.iv_order_status);
		viewPager_server = (ViewPager)findViewById(R.id.vp_server);
	}

	//个布局点击事件
	public void initListener() {
			tv_title_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
            ivOrderStaus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ActivityServerOrder.this, BrowerActivity.class);
                    Bundle bundle = new Bundle();
                    BrowerEntity data = new BrowerEntity();
                    // The address is site-relative; BrowerEntity travels as a Serializable under
                    // the "data" key.
                    data.setUrl("/index.php?app=msyuu&mod=Order&act=status");
                    bundle.putSerializable("data", data);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
	}
	
	/*
	 * 初始化fragment
	 */
	private void initFragments() {

		// The extra is required: if it is missing, getStringExtra returns null and endsWith
		// throws, ending onCreate.
		String type = getIntent().getStringExtra("type");

		// Any type ending in "buyer" gets the buyer title; every other value gets the seller
		// title.
		if(type.endsWith("buyer")) {
            tv_title_center.setText("我购买的服务");
        } else  {
            tv_title_center.setText("我卖出的服务");
        }
		adapter_server = new AdapterViewPager(getSupportFragmentManager());
		app = (Quareto) getApplication();
		mTabUtils = new TabUtils();//
		// The second argument is the page's index, matching its position in addFragments and the
		// cases in onPageSelected.
		fragmentServerAll = new FragmentServerOrder(type,0,app);//全部页面
		fragmentServerUnpaid=new FragmentServerOrder(type,1,app);//待付款页面
		fragmentServerOngoing=new FragmentServerOrder(type,2,app);//进行中界面
		fragmentServerCompleted=new FragmentServerOrder(type,3,app);
		fragmentServerCancle = new FragmentServerOrder(type,4,app);
		mTabUtils.addFragments(fragmentServerAll,fragmentServerUnpaid,fragmentServerOngoing, fragmentServerCompleted,fragmentServerCancle);//将5个页面添加到集合中

		mTabUtils.addButtons(rg_server_title);

		mTabUtils.setButtonOnClickListener(tabOnClickListener);
		// Set before any swipe, so results arriving while the first page is shown still reach it.
		currentFragment = fragmentServerAll;
		adapter_server.bindData(mTabUtils.getFragments());
		// Five pages give a limit of 4, so the pager keeps every page instead of destroying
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
				// Re-selecting the item already shown leaves the pager where it is; the tab UI is
				// then synced to the same position.
				viewPager_server.setCurrentItem(position);
                mTabUtils.setDefaultUI(ActivityServerOrder.this, position);
                // Maps the position to its page; any position outside 0 to 4 falls back to the All
                // page.
                switch (position) {
                    case 0:
                        currentFragment = fragmentServerAll;
                        break;
                    case 1:
                        currentFragment = fragmentServerUnpaid;
                        break;
                    case 2:
                        currentFragment = fragmentServerOngoing;
                        break;
                    case 3:
                        currentFragment = fragmentServerCompleted;
                        break;
                    case 4:
                        currentFragment = fragmentServerCancle;
                        break;
                    default:
                        currentFragment = fragmentServerAll;
                        break;
                }

                if (currentFragment != null) {
                    // onResume is called by hand, outside the fragment lifecycle, so whatever the
                    // page does on resume runs again each time it is selected.
                    currentFragment.onResume();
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
        return R.layout.activity_buy_server;
    }

    /*
    * tab的监听器
    */
	private final View.OnClickListener tabOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tab's tag must be an Integer page index, or the cast fails.
			viewPager_server.setCurrentItem((Integer) v.getTag());
		}
	};

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go only to the selected page, whatever the request code; other pages are not
        // told.
        currentFragment.onActivityResult(requestCode, resultCode, data);
    }
}
