package cn.ixsazo.zc.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.ixsazo.zc.commonutils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：一组页面放在 ViewPager 里，下方一排圆点指示当前页。
 * <p>
 * 循环时（setCycle(true)）调用方在首尾各多放一页：最后一页的副本放在最前，第一页的副本放在最后
 * （A、B、C 给成 C、A、B、C、A），滑到副本时跳到它所代表的那一页，点击的位置也按所代表的页回调，
 * 所以回调的 position 为 1…n，与调用方减 1 后的下标对应。setWheel(true) 时每 setTime 毫秒自动翻一页
 * （只在显示在窗口上时）。
 * </p>
 */
public class CarouselViewpager {

    public interface ImageCycleViewListener {
        /**
         * 点了一页
         *
         * @param info     这一页的图片地址（setData 的 list 中对应的一项）
         * @param postion  这一页在 ViewPager 里的位置（循环时副本按它所代表的页算）
         * @param imageView 被点的页面
         */
        void onImageClick(String info, int postion, View imageView);
    }

    /**
     * 可以关掉手指滑动的 ViewPager
     */
    public static class CycleViewPager extends ViewPager {
        private boolean scrollable = true;

        public CycleViewPager(Context context) {
            super(context);
        }

        public void setScrollable(boolean scrollable) {
            this.scrollable = scrollable;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return scrollable && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return scrollable && super.onTouchEvent(ev);
        }
    }

    private final Context context;
    private final FrameLayout root;
    private final CycleViewPager viewPager;
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private List<RelativeLayout> views = new ArrayList<RelativeLayout>();
    private List<String> infos = new ArrayList<String>();
    private ImageCycleViewListener listener;
    private boolean cycle;
    private boolean wheel;
    private int time = 5000;
    private boolean wheeling;

    private final Runnable wheelTask = new Runnable() {
        @Override
        public void run() {
            if (views.size() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
            handler.postDelayed(this, time);
        }
    };

    public CarouselViewpager(Context context) {
        this.context = context;
        root = new FrameLayout(context);
        viewPager = new CycleViewPager(context);
        root.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
        lp.setMargins(DisplayUtil.dip2px(10), 0, DisplayUtil.dip2px(10), DisplayUtil.dip2px(8));
        root.addView(indicator, lp);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(realIndex(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 停在首尾的副本上时，不带动画地换到它所代表的那一页
                if (state == ViewPager.SCROLL_STATE_IDLE && cycle && views.size() > 2) {
                    int position = viewPager.getCurrentItem();
                    if (position == 0) {
                        viewPager.setCurrentItem(views.size() - 2, false);
                    } else if (position == views.size() - 1) {
                        viewPager.setCurrentItem(1, false);
                    }
                }
            }
        });
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                updateWheel();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                stopWheel();
            }
        });
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public boolean isCycle() {
        return cycle;
    }

    /**
     * 换上一组页面
     *
     * @param views    页面（循环时首尾带副本）
     * @param list     每张图的地址，按真实的页排（不含副本）
     * @param listener 点击回调
     */
    public void setData(List<RelativeLayout> views, ArrayList<String> list, ImageCycleViewListener listener) {
        // 复制一份：调用方之后清空、重填自己的列表不会改到正在显示的页
        this.views = new ArrayList<RelativeLayout>(views);
        this.infos = new ArrayList<String>(list);
        this.listener = listener;
        for (int i = 0; i < this.views.size(); i++) {
            final int position = clickPosition(i);
            this.views.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CarouselViewpager.this.listener != null) {
                        int index = cycle ? position - 1 : position;
                        String info = index >= 0 && index < infos.size() ? infos.get(index) : null;
                        CarouselViewpager.this.listener.onImageClick(info, position, v);
                    }
                }
            });
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return CarouselViewpager.this.views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = CarouselViewpager.this.views.get(position);
                if (v.getParent() != null) {
                    ((ViewGroup) v.getParent()).removeView(v);
                }
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        indicator.removeAllViews();
        int count = realCount();
        for (int i = 0; i < count; i++) {
            View dot = new View(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtil.dip2px(6), DisplayUtil.dip2px(6));
            lp.setMargins(DisplayUtil.dip2px(3), 0, DisplayUtil.dip2px(3), 0);
            indicator.addView(dot, lp);
        }
        // 只有一页时不显示圆点
        indicator.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        viewPager.setCurrentItem(cycle && this.views.size() > 2 ? 1 : 0, false);
        showIndicator(realIndex(viewPager.getCurrentItem()));
    }

    /**
     * 是否自动翻页
     */
    public void setWheel(boolean wheel) {
        this.wheel = wheel;
        updateWheel();
    }

    /**
     * 自动翻页的间隔（毫秒）
     */
    public void setTime(int time) {
        this.time = time;
    }

    /**
     * 圆点放在底部正中（默认在右下）
     */
    public void setIndicatorCenter() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicator.getLayoutParams();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        indicator.setLayoutParams(lp);
    }

    public CycleViewPager getViewPager() {
        return viewPager;
    }

    /**
     * 轮播图的整个视图，由调用方放进自己的布局
     */
    public View getView() {
        return root;
    }

    private int realCount() {
        return cycle && views.size() > 2 ? views.size() - 2 : views.size();
    }

    /** ViewPager 位置对应的真实页下标（0 起） */
    private int realIndex(int position) {
        if (!cycle || views.size() <= 2) {
            return position;
        }
        int n = views.size() - 2;
        return ((position - 1) % n + n) % n;
    }

    /** 点击回调给出的位置：循环时首尾的副本按它所代表的页（1…n） */
    private int clickPosition(int position) {
        return cycle && views.size() > 2 ? realIndex(position) + 1 : position;
    }

    private void showIndicator(int index) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == index ? 0xFFFFFFFF : 0x80FFFFFF);
            indicator.getChildAt(i).setBackgroundDrawable(dot);
        }
    }

    private void updateWheel() {
        if (wheel && root.getWindowToken() != null) {
            if (!wheeling) {
                wheeling = true;
                handler.postDelayed(wheelTask, time);
            }
        } else {
            stopWheel();
        }
    }

    private void stopWheel() {
        wheeling = false;
        handler.removeCallbacks(wheelTask);
    }
}
