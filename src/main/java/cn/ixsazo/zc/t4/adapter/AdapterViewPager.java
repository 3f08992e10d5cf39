/*
 * Serves fragments to a ViewPager from a list that bindData replaces wholesale, telling the pager
 * the count changed.
 */
package cn.ixsazo.zc.t4.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager 的页面适配器：按 bindData 给出的顺序显示 Fragment
 */
public class AdapterViewPager extends FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<Fragment>();

    public AdapterViewPager(FragmentManager fm) {
        super(fm);
    }

    /**
     * The caller's list is kept by reference, so later changes to it only show after another
     * notifyDataSetChanged.
     */
    public void bindData(List<Fragment> fragments) {
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list from bindData yields zero pages.
        return fragments == null ? 0 : fragments.size();
    }
}
