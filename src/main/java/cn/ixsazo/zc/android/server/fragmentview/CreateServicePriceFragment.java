/*
 * Builds an editable list of price rows and turns them back into PriceEntity objects whenever
 * anything changes. onCreateView inflates the layout and calls showData, which fills rows from
 * externalPrices or adds one blank row. setExternalData replaces that data and, if the view
 * already exists, rebuilds the rows at once. Each row's text watchers, checkboxes and delete
 * button call report, which reads every row in priceViews and passes the list to the host through
 * onChanged. The filling flag mutes report while rows are filled by code, so filling does not fire
 * one report per field.
 */
package cn.ixsazo.zc.android.server.fragmentview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.server.domain.PriceEntity;
import cn.ixsazo.zc.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布服务：服务价格。可加多条价格（名称、价格（元）、单位、是否按天计价、是否默认），
 * 另有“实时预约”和“价格需联系创客确定”两个选项。
 * 每次改动都通过宿主 Activity 实现的 OnPriceInfoChanged 报告；每条价格都填全才算完成。
 * 报告的价格以分为单位（元×100 的小数串，如 12.5 元为 "1250.0"）。
 */
public class CreateServicePriceFragment extends Fragment {

    /**
     * 价格填写情况
     *
     * @param isComplete          每条价格都填全
     * @param shouldChooseTime    实时预约（下单时选择服务时间）
     * @param shouldContact2Maker 价格需联系创客确定
     */
    public interface OnPriceInfoChanged {
        /**
         * data is a new list on each call, but entries for rows loaded from existing prices are
         * the very objects given to setExternalData, updated in place.
         */
        void onChanged(boolean isComplete, boolean shouldChooseTime, boolean shouldContact2Maker, List<PriceEntity> data);
    }

    /**
     * Stays null when the attaching context does not implement OnPriceInfoChanged; report then
     * returns without doing anything.
     */
    private OnPriceInfoChanged onPriceInfoChanged;
    private CheckBox cb_choose_time, cb_contact_maker;
    private LinearLayout ll_price_list;
    private boolean shouldChooseTime = false;
    private boolean shouldContact2Maker = false;
    /**
     * Kept across view recreation, so a rebuilt view refills from it in showData. Those rows show
     * whatever report last wrote into these objects.
     */
    private List<PriceEntity> externalPrices;
    /**
     * Rows in display order. report walks this list, not the LinearLayout's children, so a row
     * must be added to and removed from both together.
     */
    private final List<View> priceViews = new ArrayList<View>();
    /** 正在填入已有数据，不报告 */
    private boolean filling = false;

    public static CreateServicePriceFragment newInstance() {
        return new CreateServicePriceFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnPriceInfoChanged) {
            onPriceInfoChanged = (OnPriceInfoChanged) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_service_price, container, false);
        cb_choose_time = (CheckBox) view.findViewById(R.id.cb_choose_time);
        cb_contact_maker = (CheckBox) view.findViewById(R.id.cb_contact_maker);
        ll_price_list = (LinearLayout) view.findViewById(R.id.ll_price_list);
        TextView tv_add_price = (TextView) view.findViewById(R.id.tv_add_price);
        // priceViews outlives the view, so rows from an earlier view are dropped here before
        // showData adds fresh ones.
        priceViews.clear();
        // Runs before the option listeners are attached, so setting the two checkboxes inside
        // showData fires nothing on first creation.
        showData();
        CompoundButton.OnCheckedChangeListener optionListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                report();
            }
        };
        cb_choose_time.setOnCheckedChangeListener(optionListener);
        cb_contact_maker.setOnCheckedChangeListener(optionListener);
        tv_add_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row added by the user has a null tag, so report creates a new PriceEntity for
                // it, without a price_id.
                addPriceView(null);
                report();
            }
        });
        return view;
    }

    /**
     * 填入已有的价格与选项；界面已建好时立即显示并报告
     */
    public void setExternalData(boolean shouldChooseTime, boolean shouldContact2Maker, List<PriceEntity> prices) {
        this.shouldChooseTime = shouldChooseTime;
        this.shouldContact2Maker = shouldContact2Maker;
        this.externalPrices = prices;
        // Before onCreateView the values are only stored; showData picks them up when the view is
        // built.
        if (ll_price_list != null) {
            // Both the layout and priceViews are emptied, so rows are not doubled when showData
            // adds them again.
            ll_price_list.removeAllViews();
            priceViews.clear();
            showData();
            report();
        }
    }

    private void showData() {
        // Listeners attached earlier fire on the setChecked calls below; with this flag set,
        // report returns at once, and setExternalData reports a single time afterwards.
        filling = true;
        cb_choose_time.setChecked(shouldChooseTime);
        cb_contact_maker.setChecked(shouldContact2Maker);
        if (externalPrices != null && externalPrices.size() > 0) {
            for (PriceEntity price : externalPrices) {
                addPriceView(price);
            }
        } else {
            // With no existing prices, one blank row appears, and because priceViews is empty it
            // starts as the default.
            addPriceView(null);
        }
        filling = false;
    }

    private void addPriceView(PriceEntity price) {
        final View item = LayoutInflater.from(getActivity()).inflate(R.layout.item_create_service_price, ll_price_list, false);
        EditText et_price_title = (EditText) item.findViewById(R.id.et_price_title);
        EditText et_price_money = (EditText) item.findViewById(R.id.et_price_money);
        EditText et_price_unit = (EditText) item.findViewById(R.id.et_price_unit);
        CheckBox cb_price_by_day = (CheckBox) item.findViewById(R.id.cb_price_by_day);
        final CheckBox cb_price_default = (CheckBox) item.findViewById(R.id.cb_price_default);
        TextView tv_price_delete = (TextView) item.findViewById(R.id.tv_price_delete);
        // 已有的价格留在这一行上，修改后保留它的 price_id
        item.setTag(price);
        if (price != null) {
            et_price_title.setText(price.getTitle());
            // A stored price is passed through StringUtil.getMsyPrice for the edit field; an empty
            // price shows a blank field rather than being passed in.
            et_price_money.setText(StringUtil.isEmpty(price.getPrice()) ? "" : StringUtil.getMsyPrice(price.getPrice()));
            et_price_unit.setText(price.getUnit());
            cb_price_by_day.setChecked("1".equals(price.getType()));
            cb_price_default.setChecked("1".equals(price.getIs_default()));
        } else {
            // A blank row is pre-checked as default only when it is the first row.
            cb_price_default.setChecked(priceViews.isEmpty());
        }
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                report();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        et_price_title.addTextChangedListener(watcher);
        et_price_money.addTextChangedListener(watcher);
        et_price_unit.addTextChangedListener(watcher);
        cb_price_by_day.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                report();
            }
        });
        // This is a click listener rather than a change listener, so the setChecked calls in the
        // loop do not re-enter it. Clicking an already checked box toggles it off, but the loop
        // then sets the clicked row back to true, so the default cannot be cleared this way.
        cb_price_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 默认价格只有一个
                for (View other : priceViews) {
                    ((CheckBox) other.findViewById(R.id.cb_price_default)).setChecked(other == item);
                }
                report();
            }
        });
        tv_price_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row leaves both lists before report runs. If none remain, report sends an
                // empty list marked incomplete.
                priceViews.remove(item);
                ll_price_list.removeView(item);
                report();
            }
        });
        priceViews.add(item);
        ll_price_list.addView(item);
    }

    /**
     * 读出全部价格并报告；没有默认价格时第一条为默认
     */
    private void report() {
        // Skips while showData is filling rows, or when the host does not implement the callback.
        if (filling || onPriceInfoChanged == null) {
            return;
        }
        List<PriceEntity> data = new ArrayList<PriceEntity>();
        // An empty list is never complete; rows below can only clear this flag.
        boolean isComplete = !priceViews.isEmpty();
        boolean hasDefault = false;
        for (View item : priceViews) {
            String title = ((EditText) item.findViewById(R.id.et_price_title)).getText().toString().trim();
            String money = ((EditText) item.findViewById(R.id.et_price_money)).getText().toString().trim();
            String unit = ((EditText) item.findViewById(R.id.et_price_unit)).getText().toString().trim();
            boolean byDay = ((CheckBox) item.findViewById(R.id.cb_price_by_day)).isChecked();
            // Only the first checked row counts. If rows one and three are both checked, row three
            // is reported with "0".
            boolean isDefault = ((CheckBox) item.findViewById(R.id.cb_price_default)).isChecked() && !hasDefault;
            hasDefault = hasDefault || isDefault;
            // A loaded row reuses its tagged PriceEntity, so price_id is kept and the caller's
            // object changes in place.
            PriceEntity price = item.getTag() != null ? (PriceEntity) item.getTag() : new PriceEntity();
            price.setTitle(title);
            price.setUnit(unit);
            price.setType(byDay ? "1" : "0");
            price.setIs_default(isDefault ? "1" : "0");
            try {
                // Yuan to fen as a double string: "12.5" becomes 1250.0 and is stored as "1250.0".
                // Empty or non-numeric text throws, which leaves the price empty and marks the
                // list incomplete.
                price.setPrice(String.valueOf(Double.parseDouble(money) * 100));
            } catch (NumberFormatException e) {
                price.setPrice("");
                isComplete = false;
            }
            // Title and unit must both be non-empty after trimming; the row is added to data
            // either way.
            if (StringUtil.isEmpty(title) || StringUtil.isEmpty(unit)) {
                isComplete = false;
            }
            data.add(price);
        }
        // Guarantees one default in a non-empty list. If no box is checked, the first price is
        // reported as "1" while its checkbox stays unchecked.
        if (!hasDefault && !data.isEmpty()) {
            data.get(0).setIs_default("1");
        }
        // Both option flags are read live from the checkboxes; the shouldChooseTime and
        // shouldContact2Maker fields only seed them in showData.
        onPriceInfoChanged.onChanged(isComplete, cb_choose_time.isChecked(), cb_contact_maker.isChecked(), data);
    }
}
