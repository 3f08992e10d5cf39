/*
 * Shows the latitude and longitude strings from the intent extras as one line of text and closes
 * on the back icon.
 */
package cn.ixsazo.zc.t4.android.map;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;

/**
 * 地图：显示传入的位置（extras 的 latitude、longitude，字符串）
 */
public class MapActivity extends QuaretoAbscractActivity {

    @Override
    public String getTitleCenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_map;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreateNoTitle(savedInstanceState);
        Bundle data = getIntent().getExtras();
        // With no extras or a missing key, the value is null and string concatenation prints it as
        // "null", for example "纬度 null，经度 null".
        String latitude = data == null ? null : data.getString("latitude");
        String longitude = data == null ? null : data.getString("longitude");
        ((TextView) findViewById(R.id.tv_map_location)).setText("纬度 " + latitude + "，经度 " + longitude);
        findViewById(R.id.iv_map_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
