/*
 * Shows five star characters in a row and lets a tap set a whole-number rating from 0 to 5. Each
 * star's click handler works out the new rating from its own position and the current rating,
 * redraws through setStar and then notifies the listener. setStar is also how code shows a rating,
 * and it does not notify the listener. setmClickable(false) turns taps into no-ops so the bar only
 * displays.
 */
package cn.ixsazo.zc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 五星评分：点第 n 颗星评 n 分，再点当前评分的那颗星则取消评分（0 分），变化时通知 OnRatingChangeListener
 */
public class MyRatingBar extends LinearLayout {
    private static final int STAR_COUNT = 5;
    /**
     * Index i holds star i + 1; setStar fills stars 0 to rating - 1.
     */
    private TextView[] stars = new TextView[STAR_COUNT];
    /**
     * The rating last drawn by setStar, compared on each tap to detect a repeat.
     */
    private int rating;
    private boolean mClickable = true;
    private OnRatingChangeListener onRatingChangeListener;

    public MyRatingBar(Context context) {
        this(context, null);
    }

    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STAR_COUNT; i++) {
            // Captured per star so that each handler knows which rating it stands for.
            final int count = i + 1;
            TextView star = new TextView(context);
            star.setTextSize(22);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mClickable) {
                        return;
                    }
                    // Example: with rating 3, tapping the third star gives 0 and tapping the fifth
                    // gives 5.
                    int newRating = rating == count ? 0 : count;
                    setStar(newRating);
                    if (onRatingChangeListener != null) {
                        onRatingChangeListener.onRatingChange(newRating);
                    }
                }
            });
            stars[i] = star;
            addView(star);
        }
        // Draws five empty stars, so an unrated bar is visible before any setStar call.
        setStar(0);
    }

    public void setStar(float starCount) {
        // Math.round rounds halves up: 2.5 shows three stars and 2.4 shows two. Values above 5
        // fill every star, and values below 0.5 fill none.
        rating = Math.round(starCount);
        for (int i = 0; i < STAR_COUNT; i++) {
            stars[i].setText(i < rating ? "★" : "☆");
            stars[i].setTextColor(i < rating ? 0xffff9900 : 0xff999999);
        }
    }

    /**
     * 是否可以点星评分；为 false 时只显示
     */
    public void setmClickable(boolean clickable) {
        this.mClickable = clickable;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
    }

    public interface OnRatingChangeListener {
        void onRatingChange(int RatingCount);
    }
}
