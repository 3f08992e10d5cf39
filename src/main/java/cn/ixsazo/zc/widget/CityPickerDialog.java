/*
 * Lets the user pick a province and then one of its cities on two linked WheelViews inside a
 * dialog. onCreate fills the province wheel once. showCities refills the city wheel from the
 * province wheel's current item and resets selectProvince from that same item. A drag on the
 * province wheel holds the refill back until onScrollingFinished, while a tap moves a wheel
 * directly and refills the cities at once through the change listener. Confirm reads the city from
 * the city wheel's position, dismisses the dialog and reports both choices; cancel only dismisses.
 */
package cn.ixsazo.zc.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.entity.ServiceAreaEntity;
import cn.ixsazo.zc.widget.CityWheelView.Adapter.TextWheelAdapter;
import cn.ixsazo.zc.widget.CityWheelView.OnWheelChangedListener;
import cn.ixsazo.zc.widget.CityWheelView.OnWheelClickedListener;
import cn.ixsazo.zc.widget.CityWheelView.OnWheelScrollListener;
import cn.ixsazo.zc.widget.CityWheelView.WheelView;

import java.util.ArrayList;

/**
 * 选城市：左轮省，右轮该省的市；点一行即转到该行，点“确定”选定当前的省和市
 */
public class CityPickerDialog extends Dialog {

    /**
     * Called by the confirm button after the dialog has been dismissed.
     */
    public interface onCityPickedListener {
        /**
         * @param selectCity 该省没有市时为 null
         */
        void onPicked(ServiceAreaEntity selectProvince, ServiceAreaEntity.AreaChild selectCity);
    }

    /**
     * Province titles are copied into the wheel only in onCreate, so later changes to this list
     * are not shown.
     */
    private ArrayList<ServiceAreaEntity> provinces;
    /**
     * Starts as the caller's province, but showCities overwrites it with the province wheel's
     * current item; during a drag it lags until the drag ends.
     */
    private ServiceAreaEntity selectProvince;
    /**
     * Holds the initial city until confirm replaces it from the city wheel; it does not follow the
     * city wheel as it turns.
     */
    private ServiceAreaEntity.AreaChild selectCity;
    private onCityPickedListener listener;
    private WheelView wv_province;
    private WheelView wv_city;
    /**
     * Kept so that showCities can swap city names into the same adapter instead of setting a new
     * one.
     */
    private TextWheelAdapter cityAdapter;
    /** 拖动省轮时先不换市，松手后再换 */
    private boolean provinceScrolling;

    /**
     * @param initProvince 初始选中的省，可为 null
     * @param initCity     初始选中的市，可为 null
     */
    public CityPickerDialog(Context context, ArrayList<ServiceAreaEntity> provinces, ServiceAreaEntity initProvince,
                            ServiceAreaEntity.AreaChild initCity, onCityPickedListener listener) {
        super(context, R.style.alert_dialog);
        this.provinces = provinces;
        this.selectProvince = initProvince;
        this.selectCity = initCity;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_city_picker);
        wv_province = (WheelView) findViewById(R.id.wv_province);
        wv_city = (WheelView) findViewById(R.id.wv_city);
        ArrayList<String> names = new ArrayList<String>();
        for (ServiceAreaEntity province : provinces) {
            names.add(province.getTitle());
        }
        TextWheelAdapter provinceAdapter = new TextWheelAdapter(getContext());
        provinceAdapter.setItems(names);
        // setViewAdapter builds the rows at once, so the wheel can be positioned before it is laid
        // out.
        wv_province.setViewAdapter(provinceAdapter);
        cityAdapter = new TextWheelAdapter(getContext());
        wv_city.setViewAdapter(cityAdapter);
        // A province not in the list gives indexOf -1, which setCurrentItem ignores, so the wheel
        // stays on the first province.
        if (selectProvince != null) {
            wv_province.setCurrentItem(provinces.indexOf(selectProvince));
        }
        // Fills the city wheel and resets selectProvince to the wheel's province, which the city
        // lookup below reads.
        showCities();
        // An initial city not among this province's children gives -1, and the city wheel stays on
        // its first row.
        if (selectCity != null && selectProvince.getChild() != null) {
            wv_city.setCurrentItem(selectProvince.getChild().indexOf(selectCity));
        }
        wv_province.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // A drag changes the item once for every row passed, and the settle step on
                // release also fires here while the flag is still set; skipping these keeps the
                // city wheel from being refilled on every row.
                if (!provinceScrolling) {
                    showCities();
                }
            }
        });
        wv_province.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                provinceScrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                provinceScrolling = false;
                // The snap to the nearest row runs before this callback, so showCities reads the
                // final province.
                showCities();
            }
        });
        // One listener serves both wheels; on the province wheel, setCurrentItem fires the change
        // listener above and the cities are refilled.
        OnWheelClickedListener clickToItem = new OnWheelClickedListener() {
            @Override
            public void onItemClicked(WheelView wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex);
            }
        };
        wv_province.addClickingListener(clickToItem);
        wv_city.addClickingListener(clickToItem);
        findViewById(R.id.tv_city_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no provinces selectProvince is null, so the button does nothing and the
                // dialog stays open.
                if (selectProvince != null) {
                    ArrayList<ServiceAreaEntity.AreaChild> cities = selectProvince.getChild();
                    // A province with no cities reports a null city; otherwise the wheel's index
                    // is in range, because setItems clamped the wheel to the new count.
                    selectCity = cities == null || cities.isEmpty() ? null : cities.get(wv_city.getCurrentItem());
                    dismiss();
                    listener.onPicked(selectProvince, selectCity);
                }
            }
        });
        findViewById(R.id.tv_city_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** 市轮换成省轮当前省的市，转到第一个 */
    private void showCities() {
        // Example: with three provinces and the wheel on item 2, this takes provinces.get(2); an
        // empty list gives null and an empty city wheel.
        selectProvince = provinces.isEmpty() ? null : provinces.get(wv_province.getCurrentItem());
        ArrayList<String> names = new ArrayList<String>();
        if (selectProvince != null && selectProvince.getChild() != null) {
            for (ServiceAreaEntity.AreaChild city : selectProvince.getChild()) {
                names.add(city.getTitle());
            }
        }
        // setItems notifies the wheel, which clamps its current item and rebuilds its rows before
        // the line below runs. Example: the wheel is on city 5 and the new province has 2 cities,
        // so it is clamped to 1 and then moved to 0.
        cityAdapter.setItems(names);
        // setCurrentItem ignores an index equal to the current one, and with no cities it ignores
        // 0 too, so this call may do nothing.
        wv_city.setCurrentItem(0);
    }
}
