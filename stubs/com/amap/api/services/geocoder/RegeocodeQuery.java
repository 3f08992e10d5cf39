// Stand-in for the AMap search SDK (com.amap.api.services, not served): a reverse-geocoding query.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * 逆地理编码的查询：坐标、范围（米）、坐标类型
 */
public class RegeocodeQuery {
    private LatLonPoint point;
    private float radius;
    private String latLonType;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
        this.latLonType = latLonType;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
