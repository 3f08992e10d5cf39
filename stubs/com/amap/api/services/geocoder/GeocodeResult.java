// Stand-in for the AMap search SDK (com.amap.api.services, not served): the result of a geocoding query (not used by the app).
package com.amap.api.services.geocoder;

/**
 * 地理编码的结果（应用只用逆地理编码）
 */
public class GeocodeResult {
}
