/*
 * Holds one price of a service as strings, which the price-entry fragment fills and the preview
 * shows. Only price_id lacks a setter, so an entity built from server data keeps its id when the
 * fragment edits it in place.
 */
package cn.ixsazo.zc.android.server.domain;

import java.io.Serializable;

/**
 * 服务的一个价格：price 以分为单位（发布时为“元×100”的小数串，如 "1250.0"），
 * type "1" 为按天计价，is_default "1" 为默认价格
 */
public class PriceEntity implements Serializable {
    /**
     * Read-only here; a price row loaded from existing data reuses this same object, so the id
     * survives edits.
     */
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

    public void setType(String type) {
        this.type = type;
    }

    public String getIs_default() {
        return is_default;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }
}
