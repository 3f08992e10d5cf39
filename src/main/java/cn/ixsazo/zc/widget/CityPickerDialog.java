package cn.ixsazo.zc.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.entity.ServiceAreaEntity;

import java.util.ArrayList;

/**
 * 选城市：左列省，右列该省的市；点市即选定，点“确定”选定当前的省（和已选的市）
 */
public class CityPickerDialog extends Dialog {

    public interface onCityPickedListener {
        /**
         * @param selectCity 没选市时为 null
         */
        void onPicked(ServiceAreaEntity selectProvince, ServiceAreaEntity.AreaChild selectCity);
    }

    private ArrayList<ServiceAreaEntity> provinces;
    private ServiceAreaEntity selectProvince;
    private ServiceAreaEntity.AreaChild selectCity;
    private onCityPickedListener listener;
    private ListView lv_city;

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
        ListView lv_province = (ListView) findViewById(R.id.lv_province);
        lv_city = (ListView) findViewById(R.id.lv_city);
        ArrayList<String> names = new ArrayList<String>();
        for (ServiceAreaEntity province : provinces) {
            names.add(province.getTitle());
        }
        lv_province.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv_province.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, names));
        lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectProvince = provinces.get(position);
                selectCity = null;
                showCities();
            }
        });
        lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectCity = selectProvince.getChild().get(position);
                dismiss();
                listener.onPicked(selectProvince, selectCity);
            }
        });
        findViewById(R.id.tv_city_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectProvince != null) {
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
        if (selectProvince != null) {
            lv_province.setItemChecked(provinces.indexOf(selectProvince), true);
        }
        showCities();
    }

    private void showCities() {
        ArrayList<String> names = new ArrayList<String>();
        if (selectProvince != null && selectProvince.getChild() != null) {
            for (ServiceAreaEntity.AreaChild city : selectProvince.getChild()) {
                names.add(city.getTitle());
            }
        }
        lv_city.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
    }
}
