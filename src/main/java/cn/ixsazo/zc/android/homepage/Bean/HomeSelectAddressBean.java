/*
 * Mutable holder that FragmentHomeAddressActivity.select fills and posts on EventBus. Which group
 * of fields is set tells receivers which of the three choices was made; every value is a string.
 */
package cn.ixsazo.zc.android.homepage.Bean;

/**
 * EventBus 事件：首页选地区的结果。选了地区时有 addressID 与 addressName；选了“附近”时有
 * distance（米）与当前位置的 latitude、longitude；都没有表示不限地区
 */
public class HomeSelectAddressBean {
    private String addressID;
    private String addressName;
    /**
     * The String form of a double, e.g. "3000.0" for the 3000 m choice.
     */
    private String distance;
    /**
     * Set only together with distance and longitude.
     */
    private String latitude;
    private String longitude;

    public String getAddressID() {
        return addressID;
    }

    public void setAddressID(String addressID) {
        this.addressID = addressID;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
