/*
 * Supplies the tabbed pages of a user's homepage to a ViewPager. isMarker decides whether a
 * service tab sits between the home tab and the share tab. Titles and page count come from the
 * matching array, and each page is created fresh with the host activity passed in through
 * initContext.
 */
package cn.ixsazo.zc.android.personal.homepage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import cn.ixsazo.zc.t4.android.user.ActivityUserInfo_2;

public class PersonHomePageMenuAdapter extends FragmentStatePagerAdapter {
	private String[] tabs = {"主页", "服务", "分享"};
	private String[] tabsWithoutService = {"主页", "分享" };
	private boolean isMarker = true;
	private ActivityUserInfo_2 context;

	public PersonHomePageMenuAdapter(FragmentManager fm, boolean isMarker, ActivityUserInfo_2 context ) {
		super(fm);
		this.isMarker=isMarker;
		this.context=context;
	}

	@Override
	public Fragment getItem(int i) {
		return getFragment(i);
	}

	@Override
	public CharSequence getPageTitle(int i) {
		// Indexes the same array that getCount measures, so titles and page count always agree.
		return isMarker ? tabs[i] : tabsWithoutService[i];
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged
		// instead of reusing old fragments.
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public int getCount() {
		if(isMarker) {
			return tabs.length;
		}else{
			return tabsWithoutService.length;
		}
	}

	/**
	 * With isMarker true, positions 0, 1 and 2 give home, service and share. With isMarker false,
	 * position 1 gives share. Any other position returns null.
	 */
	private Fragment getFragment(int position) {
		Fragment mFragment = null;
		if (position == 0) {
			mFragment = new FragmentPersonHomePage();
			((FragmentPersonHomePage) mFragment).initContext(context);
		}else if (position == 1) {
			if(isMarker){
				mFragment = new FragmentPersonHomPageServce();
				((FragmentPersonHomPageServce) mFragment).initContext(context);
			}else{
				mFragment = new FragmentPersonHomePageShare();
				((FragmentPersonHomePageShare) mFragment).initContext(context);
			}

		}else if(position == 2){
			mFragment = new FragmentPersonHomePageShare();
			((FragmentPersonHomePageShare) mFragment).initContext(context);
		}
		return mFragment;
	}
}
