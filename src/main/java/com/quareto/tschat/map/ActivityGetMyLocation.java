/*
 * Lets the user type an address and coordinates by hand and returns them as the activity result.
 * The back icon finishes without setting a result, so the caller gets the default cancelled
 * result.
 */
package com.quareto.tschat.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;
import cn.ixsazo.zc.util.StringUtil;
import cn.ixsazo.zc.util.ToastUtils;

/**
 * 取我的位置：填写地址与经纬度，“确定”后把 address、latitude、longitude 交回调用方
 */
public class ActivityGetMyLocation extends QuaretoAbscractActivity {
    private EditText et_location_address, et_location_latitude, et_location_longitude;

    @Override
    public String getTitleCenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_get_my_location;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class's no-title setup is used here, so the layout's own iv_back serves as the
        // back control.
        super.onCreateNoTitle(savedInstanceState);
        et_location_address = (EditText) findViewById(R.id.et_location_address);
        et_location_latitude = (EditText) findViewById(R.id.et_location_latitude);
        et_location_longitude = (EditText) findViewById(R.id.et_location_longitude);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_location_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = et_location_address.getText().toString().trim();
                double latitude;
                double longitude;
                // Both numbers are parsed before the address is checked. For example, a blank
                // address with latitude "abc" shows the coordinates prompt, not the address
                // prompt.
                try {
                    // Any trimmed text that Double.parseDouble accepts passes, including forms
                    // such as "1e2".
                    latitude = Double.parseDouble(et_location_latitude.getText().toString().trim());
                    longitude = Double.parseDouble(et_location_longitude.getText().toString().trim());
                } catch (NumberFormatException e) {
                    ToastUtils.showToast("请填写经纬度");
                    return;
                }
                // The address is checked only after trimming, so an address of spaces alone is
                // refused.
                if (StringUtil.isEmpty(address)) {
                    ToastUtils.showToast("请填写地址");
                    return;
                }
                Intent data = new Intent();
                // latitude and longitude go in as doubles, so the caller must read them with
                // getDoubleExtra.
                data.putExtra("address", address);
                data.putExtra("latitude", latitude);
                data.putExtra("longitude", longitude);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
