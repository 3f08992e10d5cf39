// Stand-in for the AMap search SDK (com.amap.api.services, not served): reverse geocoding without the network.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

/**
 * 逆地理编码：在主线程回调 onRegeocodeSearched，结果码 1000 为成功。
 * 替身不联网：从下表的区县中心里取离坐标最近的一个，给出它的行政区划代码（adcode）与名称。
 */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";
    private static final int SUCCESS = 1000;

    /** 区县：adcode、名称、中心纬度、中心经度 */
    private static final Object[][] DISTRICTS = {
            {"440104", "广东省广州市越秀区", 23.1290, 113.2668},
            {"440106", "广东省广州市天河区", 23.1247, 113.3612},
            {"440304", "广东省深圳市福田区", 22.5410, 114.0550},
            {"440305", "广东省深圳市南山区", 22.5333, 113.9304},
            {"110105", "北京市朝阳区", 39.9215, 116.4431},
            {"110108", "北京市海淀区", 39.9593, 116.2981},
    };

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Never goes online and never fails. The query's radius and coordinate type are ignored, and
     * any point, however far away, maps to the nearest listed district by squared degree distance.
     * The real SDK queries the AMap service instead.
     */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        LatLonPoint point = query.getPoint();
        Object[] nearest = DISTRICTS[0];
        double best = Double.MAX_VALUE;
        for (Object[] district : DISTRICTS) {
            double dLat = point.getLatitude() - (Double) district[2];
            double dLon = point.getLongitude() - (Double) district[3];
            double d = dLat * dLat + dLon * dLon;
            if (d < best) {
                best = d;
                nearest = district;
            }
        }
        final RegeocodeResult result = new RegeocodeResult(query, new RegeocodeAddress((String) nearest[0], (String) nearest[1]));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, SUCCESS);
                }
            }
        });
    }
}
