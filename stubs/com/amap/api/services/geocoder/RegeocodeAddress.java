// Stand-in for the AMap search SDK (com.amap.api.services, not served): a reverse-geocoded address.
package com.amap.api.services.geocoder;

/**
 * 逆地理编码得到的地址：区县的行政区划代码（adcode）与地址文字
 */
public class RegeocodeAddress {
    private String adCode;
    private String formatAddress;

    RegeocodeAddress(String adCode, String formatAddress) {
        this.adCode = adCode;
        this.formatAddress = formatAddress;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
