package cn.ixsazo.zc.t4.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 借用（本分支单独编译用；合并时以负责者的版本为准）：购买数量
 */
public class BuyNumberView extends LinearLayout {
    private int number = 1;

    public interface BuyNumberViewCallback {
        void changeNumber(int number);
    }

    public BuyNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(BuyNumberViewCallback callback) {
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setIsEdit(boolean isEdit) {
    }
}
