// Stand-in for the AMap search SDK (com.amap.api.services, not served): the result of a reverse-geocoding query.
package com.amap.api.services.geocoder;

/**
 * 逆地理编码的结果
 */
public class RegeocodeResult {
    private RegeocodeQuery query;
    private RegeocodeAddress address;

    RegeocodeResult(RegeocodeQuery query, RegeocodeAddress address) {
        this.query = query;
        this.address = address;
    }

    public RegeocodeQuery getRegeocodeQuery() {
        return query;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
