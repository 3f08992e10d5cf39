/*
 * Shows two FragmentMyServer lists, built with indices 0 and 1, in a ViewPager driven by a
 * radio-group tab bar, and refreshes one of them when an edit screen returns. TabUtils holds the
 * fragments and the buttons, and the pager adapter is bound to its fragment list. A tab click
 * moves the pager to the page stored in the button's tag. A page change updates the tab look
 * through setDefaultUI.
 */
package cn.ixsazo.zc.android.server.manager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.adapter.AdapterViewPager;
import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;
import cn.ixsazo.zc.t4.android.fragment.FragmentHome;
import cn.ixsazo.zc.t4.unit.TabUtils;

/**
 * 我的服务
 */
public class ActivityMyServer extends QuaretoAbscractActivity {
	/**
	 * Request codes for editing a service: REFRESH_CODE refreshes tab 0 and REFRESH_DEL_CODE
	 * refreshes tab 1.
	 */
	public static final int REFRESH_CODE = 1;
	public static final int REFRESH_DEL_CODE = 2;
	private Quareto app;
	private RadioGroup rg_server_title;
	private ImageButton tv_title_left;
	private ViewPager viewPager_server;
	private FragmentMyServer fragmentMyServer;
	private FragmentMyServer delFragmentMyServer;

	private TabUtils mTabUtils;
	private AdapterViewPager adapter_server;
	private static FragmentHome instance;

	public static FragmentHome getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initFragments, because initFragments uses rg_server_title and
		// viewPager_server.
		super.onCreateNoTitle(savedInstanceState);
		this.initView();
		this.initListener();
		this.initFragments();

	}

	public void initView() {
		tv_title_left = (ImageButton) findViewById(R.id.tv_title_left);
		rg_server_title = (RadioGroup) findViewById(R.id.rg_server_title);
		viewPager_server = (ViewPager) findViewById(R.id.vp_server);
	}

	public void initListener() {
		tv_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initFragments() {
		adapter_server = new AdapterViewPager(getSupportFragmentManager());

		app = (Quareto) getApplication();
		mTabUtils = new TabUtils();

		// The index passed to newInstance matches the tab position, which is why REFRESH_CODE maps
		// to tab 0 and REFRESH_DEL_CODE to tab 1.
		fragmentMyServer = FragmentMyServer.newInstance(0, app);
		delFragmentMyServer = FragmentMyServer.newInstance(1, app);

		mTabUtils.addFragments(fragmentMyServer, delFragmentMyServer);
		mTabUtils.addButtons(rg_server_title);
		mTabUtils.setButtonOnClickListener(tabOnClickListener);
		adapter_server.bindData(mTabUtils.getFragments());
		// With two fragments the limit is 1, so both pages stay alive. Switching tabs then does
		// not rebuild them, and setRefresh can reach the tab that is not on screen.
		viewPager_server.setOffscreenPageLimit(mTabUtils.getFragments().size() - 1);
		viewPager_server.setAdapter(adapter_server);
		viewPager_server.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				viewPager_server.setCurrentItem(position);
				// Keeps the radio buttons in step when the user swipes instead of tapping a tab.
				mTabUtils.setDefaultUI(ActivityMyServer.this, position);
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

	@Override
	public String getTitleCenter() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_my_server;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results refresh nothing. Unknown request codes are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REFRESH_CODE:
				fragmentMyServer.setRefresh();
				break;
			case REFRESH_DEL_CODE:
				delFragmentMyServer.setRefresh();
				break;
			default:
				break;
			}
		}
	}

}
