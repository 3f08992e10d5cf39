package cn.ixsazo.zc.android.server.domain;

import java.io.Serializable;

/**
 * 服务价格，price 单位分，type "1" 为按天计价（借用的最小副本，以所有者的版本为准）
 */
public class PriceEntity implements Serializable {
    private String price_id;
    private String title;
    private String price;
    private String unit;
    private String type;
    private String is_default;

    public String getPrice_id() {
        return price_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getType() {
        return type;
    }

    public String getIs_default() {
        return is_default;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }
}
