/*
 * Progress indicator with a text line whose visibility swaps with a content view that the caller
 * passes in; show and hide accept null to toggle only the indicator.
 */
package cn.ixsazo.zc.t4.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中提示：显示时盖住内容视图，隐藏时把内容视图显示回来
 */
public class LoadingView extends LinearLayout {

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("加载中...");
        addView(text);
        // Starts hidden until show is called.
        setVisibility(GONE);
    }

    public void show(View content) {
        setVisibility(VISIBLE);
        if (content != null) {
            // INVISIBLE keeps the content's space, so the layout does not shift when the content
            // comes back.
            content.setVisibility(INVISIBLE);
        }
    }

    public void hide(View content) {
        setVisibility(GONE);
        if (content != null) {
            content.setVisibility(VISIBLE);
        }
    }
}
