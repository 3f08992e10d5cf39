package cn.ixsazo.zc.t4.unit;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 顶部标签页工具：页面与标签按钮一一对应，按钮的 tag 为页面下标
 */
public class TabUtils {
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<View> buttons = new ArrayList<View>();

    public void addFragments(Fragment... fragments) {
        this.fragments.addAll(Arrays.asList(fragments));
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    /**
     * 加入 RadioGroup 的各个子按钮，按顺序对应页面
     */
    public void addButtons(RadioGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View button = group.getChildAt(i);
            button.setTag(buttons.size());
            buttons.add(button);
        }
    }

    public void setButtonOnClickListener(View.OnClickListener listener) {
        for (View button : buttons) {
            button.setOnClickListener(listener);
        }
    }

    /**
     * 选中第 index 个标签，其余取消选中
     */
    public void setDefaultUI(Activity activity, int index) {
        for (int i = 0; i < buttons.size(); i++) {
            View button = buttons.get(i);
            if (button instanceof CompoundButton) {
                ((CompoundButton) button).setChecked(i == index);
            } else {
                button.setSelected(i == index);
            }
        }
    }
}
