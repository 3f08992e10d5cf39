/*
 * Horizontal strip of equal-width text tabs, one per pager page, titled from the adapter's page
 * titles. setViewPager must be called first: it stores the pager, listens for page changes and
 * builds the tabs, and notifyDataSetChanged and setCurrentItem both use the stored pager. The
 * current index is shared by tab clicks, swipes and rebuilds, and showSelected recolours every tab
 * from it.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 页签条：为 ViewPager 的每页放一个写着页标题的页签，点页签翻到那页，翻页时选中的页签变色
 */
public class MenuViewPager extends LinearLayout {
    private ViewPager viewPager;
    /**
     * Index of the selected page; if it is past the last tab, no tab is highlighted.
     */
    private int current;

    public MenuViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * 页签的排法；0 为平分宽度
     */
    public void setMode(int mode) {
    }

    public void setViewPager(ViewPager pager, int initialPosition) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                showSelected();
            }
        });
        // Set before the tabs are built so the first build already highlights the initial page.
        current = initialPosition;
        notifyDataSetChanged();
    }

    /** 按适配器的页重建页签 */
    public void notifyDataSetChanged() {
        // Old tabs are dropped first, so a rebuild after the adapter changes does not duplicate
        // them; with no adapter the strip stays empty.
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Final copy so each click listener keeps its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 20, 0, 20);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives each tab an equal share; e.g. three pages each get a
            // third of the strip.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        showSelected();
    }

    public void setCurrentItem(int item) {
        current = item;
        viewPager.setCurrentItem(item);
        showSelected();
    }

    /** 页签不用背景，只以文字颜色标出选中的页 */
    public void removeTextViewBackGround() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * The selected tab gets the rgb accent colour and the rest dark grey; every child is cast to
     * TextView, as built by notifyDataSetChanged.
     */
    private void showSelected() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == current ? Color.rgb(0xF5, 0x6C, 0x1E) : Color.DKGRAY);
        }
    }
}
