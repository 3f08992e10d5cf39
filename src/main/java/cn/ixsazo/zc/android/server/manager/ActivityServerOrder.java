/*
 * Lists service orders for the buyer or the seller side, chosen by the intent extra "type". There
 * are five FragmentServerOrder tabs, built with status indices 0 to 4: all, unpaid, in progress,
 * completed and cancelled. currentFragment tracks the selected tab so that activity results and
 * onResume calls go only to that tab. The status button opens a web page in BrowerActivity.
 */
package cn.ixsazo.zc.android.server.manager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.entity.BrowerEntity;
import cn.ixsazo.zc.t4.adapter.AdapterViewPager;
import cn.ixsazo.zc.t4.android.BrowerActivity;
import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;
import cn.ixsazo.zc.t4.android.fragment.FragmentHome;
import cn.ixsazo.zc.t4.unit.TabUtils;

/**
 * 服务订单（购买或卖出的服务）
 */
public class ActivityServerOrder extends QuaretoAbscractActivity {
	private Quareto app;
	private RadioGroup rg_server_title;
	private ImageButton tv_title_left;
	private ImageButton ivOrderStaus = null;
	private ViewPager viewPager_server;
	private Fragment currentFragment;
	private static FragmentHome instance;
	private TextView tv_title_center;
	private FragmentServerOrder fragmentServerAll;// 全部服务
	private FragmentServerOrder fragmentServerUnpaid;// 待付款
	private FragmentServerOrder fragmentServerOngoing;// 进行中
	private FragmentServerOrder fragmentServerCompleted;// 全部完成
	private FragmentServerOrder fragmentServerCancle;// 全部取消的
	private TabUtils mTabUtils;
	private AdapterViewPager adapter_server;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateNoTitle(savedInstanceState);
		this.initView();
		this.initListener();
		this.initFragments();
	}

	public void initView() {
		tv_title_left = (ImageButton) findViewById(R.id.tv_title_left);
		tv_title_center = (TextView) findViewById(R.id.tv_title_center);
		rg_server_title = (RadioGroup) findViewById(R.id.rg_server_title);
		ivOrderStaus = (ImageButton) findViewById(R.id.iv_order_status);
		viewPager_server = (ViewPager) findViewById(R.id.vp_server);
	}

	public void initListener() {
		tv_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ivOrderStaus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// BrowerActivity gets a relative URL wrapped in a BrowerEntity, serialized under
				// the key "data".
				Intent intent = new Intent(ActivityServerOrder.this, BrowerActivity.class);
				Bundle bundle = new Bundle();
				BrowerEntity browerEntity = new BrowerEntity();
				browerEntity.setUrl("/index.php?app=msyuu&mod=Order&act=status");
				bundle.putSerializable("data", browerEntity);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	private void initFragments() {
		Intent intent = getIntent();
		String type = intent.getStringExtra("type");
		adapter_server = new AdapterViewPager(getSupportFragmentManager());
		// Any type ending in "buyer" gets the "bought" title, and every other value gets the
		// "sold" title. The same type string is passed to all five fragments.
		if (type.endsWith("buyer")) {
			tv_title_center.setText("我购买的服务");
		} else {
			tv_title_center.setText("我卖出的服务");
		}

		app = (Quareto) getApplication();
		mTabUtils = new TabUtils();

		// The second argument is the tab's status index and matches its pager position 0 to 4,
		// which the switch below relies on.
		fragmentServerAll = new FragmentServerOrder(type, 0, app);
		fragmentServerUnpaid = new FragmentServerOrder(type, 1, app);
		fragmentServerOngoing = new FragmentServerOrder(type, 2, app);
		fragmentServerCompleted = new FragmentServerOrder(type, 3, app);
		fragmentServerCancle = new FragmentServerOrder(type, 4, app);

		mTabUtils.addFragments(fragmentServerAll, fragmentServerUnpaid, fragmentServerOngoing, fragmentServerCompleted,
				fragmentServerCancle);
		mTabUtils.addButtons(rg_server_title);
		mTabUtils.setButtonOnClickListener(tabOnClickListener);
		// Set by hand because onPageSelected is not called for the page shown first.
		currentFragment = fragmentServerAll;
		adapter_server.bindData(mTabUtils.getFragments());

		// With five fragments the limit is 4, so every tab stays alive and keeps its loaded list
		// while the user switches tabs.
		viewPager_server.setOffscreenPageLimit(mTabUtils.getFragments().size() - 1);
		viewPager_server.setAdapter(adapter_server);
		viewPager_server.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				viewPager_server.setCurrentItem(position);
				mTabUtils.setDefaultUI(ActivityServerOrder.this, position);
				// Positions 0 to 4 map to the tabs in the order they were added. Any other
				// position falls back to the all-orders tab.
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
					// Because every page stays attached, switching tabs fires no lifecycle
					// onResume. Calling it here gives the newly selected tab that hook.
					currentFragment.onResume();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	private final View.OnClickListener tabOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The cast expects each tab button's tag to be an Integer page index.
			viewPager_server.setCurrentItem((Integer) v.getTag());
		}

	};

	public static FragmentHome getInstance() {
		return instance;
	}

	@Override
	public String getTitleCenter() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_buy_server;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on whatever its request or result code, and only to the selected
		// tab. The other four tabs never see it.
		currentFragment.onActivityResult(requestCode, resultCode, data);

	}

}
