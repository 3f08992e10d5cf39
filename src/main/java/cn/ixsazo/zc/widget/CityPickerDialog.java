package cn.ixsazo.zc.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import cn.ixsazo.zc.entity.ServiceAreaEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区选择框：左边选省，右边选该省的市（没有下级时只选省），确定后交给 onCityPickedListener
 */
public class CityPickerDialog {
    private AlertDialog dialog;
    private NumberPicker provincePicker;
    private NumberPicker cityPicker;
    private List<ServiceAreaEntity> provinces;

    /**
     * @param selectProvince 初始选中的省，null 为第一个
     * @param selectCity     初始选中的市，null 为第一个
     */
    public CityPickerDialog(Context context, List<ServiceAreaEntity> provinces, ServiceAreaEntity selectProvince,
                            ServiceAreaEntity.AreaChild selectCity, final onCityPickedListener listener) {
        this.provinces = provinces;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        provincePicker = new NumberPicker(context);
        cityPicker = new NumberPicker(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        layout.addView(provincePicker, params);
        layout.addView(cityPicker, new LinearLayout.LayoutParams(params));

        String[] names = new String[Math.max(provinces.size(), 1)];
        names[0] = "";
        int provinceIndex = 0;
        for (int i = 0; i < provinces.size(); i++) {
            names[i] = provinces.get(i).getTitle();
            if (selectProvince != null && selectProvince.getUu_service_area_id() == provinces.get(i).getUu_service_area_id()) {
                provinceIndex = i;
            }
        }
        provincePicker.setDisplayedValues(null);
        provincePicker.setMinValue(0);
        provincePicker.setMaxValue(names.length - 1);
        provincePicker.setDisplayedValues(names);
        provincePicker.setValue(provinceIndex);
        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showCities(newVal, null);
            }
        });
        showCities(provinceIndex, selectCity);

        dialog = new AlertDialog.Builder(context)
                .setTitle("选择地区")
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (CityPickerDialog.this.provinces.isEmpty()) {
                            return;
                        }
                        ServiceAreaEntity province = CityPickerDialog.this.provinces.get(provincePicker.getValue());
                        List<ServiceAreaEntity.AreaChild> cities = province.getChild();
                        ServiceAreaEntity.AreaChild city = null;
                        if (cities != null && cities.size() > 0) {
                            city = cities.get(cityPicker.getValue());
                        }
                        listener.onPicked(province, city);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }

    private void showCities(int provinceIndex, ServiceAreaEntity.AreaChild selectCity) {
        List<String> names = new ArrayList<String>();
        int cityIndex = 0;
        if (provinceIndex < provinces.size() && provinces.get(provinceIndex).getChild() != null) {
            List<ServiceAreaEntity.AreaChild> cities = provinces.get(provinceIndex).getChild();
            for (int i = 0; i < cities.size(); i++) {
                names.add(cities.get(i).getTitle());
                if (selectCity != null && selectCity.getUu_service_area_id() == cities.get(i).getUu_service_area_id()) {
                    cityIndex = i;
                }
            }
        }
        if (names.isEmpty()) {
            names.add("");
        }
        cityPicker.setDisplayedValues(null);
        cityPicker.setMinValue(0);
        cityPicker.setMaxValue(names.size() - 1);
        cityPicker.setDisplayedValues(names.toArray(new String[names.size()]));
        cityPicker.setValue(cityIndex);
    }

    public void show() {
        dialog.show();
    }

    public interface onCityPickedListener {
        void onPicked(ServiceAreaEntity selectProvince, ServiceAreaEntity.AreaChild selectCity);
    }
}
