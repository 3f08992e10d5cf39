/*
 * Quantity stepper built in code from three text views: minus, current number, plus. A click goes
 * through changeNumber, which updates the field and display and then tells the callback. setNumber
 * changes only the field and display, and setIsEdit switches both buttons off or on together.
 */
package cn.ixsazo.zc.t4.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 购买数量选择：减号、数量、加号，数量最小为 1
 */
public class BuyNumberView extends LinearLayout {
    private TextView tvMinus;
    private TextView tvNumber;
    private TextView tvPlus;
    /**
     * Current quantity, starting at 1; only the minus click keeps it at 1 or more.
     */
    private int number = 1;
    private boolean isEdit = true;
    /**
     * Optional listener; while it is null, changes are only shown.
     */
    private BuyNumberViewCallback callback;

    public BuyNumberView(Context context) {
        this(context, null);
    }

    public BuyNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        tvMinus = createText(context, "－");
        tvNumber = createText(context, String.valueOf(number));
        tvPlus = createText(context, "＋");
        addView(tvMinus);
        addView(tvNumber);
        addView(tvPlus);
        tvMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 1 the minus click does nothing, so the buttons never take the count below 1;
                // for example 2 becomes 1, and further clicks are ignored.
                if (isEdit && number > 1) {
                    changeNumber(number - 1);
                }
            }
        });
        tvPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdit) {
                    // The plus click checks no upper bound.
                    changeNumber(number + 1);
                }
            }
        });
    }

    private TextView createText(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER);
        // 10 dp in pixels; at a density of 2.0 this gives 20 px on the sides and 10 px above and
        // below.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(padding, padding / 2, padding, padding / 2);
        return tv;
    }

    /**
     * The parameter shadows the field. setNumber writes the value before the callback runs, so
     * getNumber inside the callback already returns the new value.
     */
    private void changeNumber(int number) {
        setNumber(number);
        if (callback != null) {
            callback.changeNumber(number);
        }
    }

    public int getNumber() {
        return number;
    }

    /**
     * Accepts any value, including 0 or a negative one, and does not call the callback.
     */
    public void setNumber(int number) {
        this.number = number;
        tvNumber.setText(String.valueOf(number));
    }

    /**
     * 不可编辑时加减按钮不起作用
     */
    public void setIsEdit(boolean isEdit) {
        // Besides greying out the buttons, both click handlers check this flag.
        this.isEdit = isEdit;
        tvMinus.setEnabled(isEdit);
        tvPlus.setEnabled(isEdit);
    }

    public void setCallback(BuyNumberViewCallback callback) {
        this.callback = callback;
    }

    public interface BuyNumberViewCallback {
        void changeNumber(int number);
    }
}
