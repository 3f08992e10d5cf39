package cn.ixsazo.zc.entity;

import cn.ixsazo.zc.android.server.domain.PriceEntity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 服务扩展信息（借用的最小副本，以所有者的版本为准）
 */
public class WeiboServiceExtEntity implements Serializable {
    private ArrayList<LableEntity> label;
    private ArrayList<PriceEntity> prices;
    private int price_type;
    private String description;
    private String warm_prompt;
    private String unsubscribe_terms;

    public ArrayList<LableEntity> getLabel() {
        return label;
    }

    public void setLabel(ArrayList<LableEntity> label) {
        this.label = label;
    }

    public ArrayList<PriceEntity> getPrices() {
        return prices;
    }

    public void setPrices(ArrayList<PriceEntity> prices) {
        this.prices = prices;
    }

    public void setPrice_type(int price_type) {
        this.price_type = price_type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWarm_prompt() {
        return warm_prompt;
    }

    public void setWarm_prompt(String warm_prompt) {
        this.warm_prompt = warm_prompt;
    }

    public String getUnsubscribe_terms() {
        return unsubscribe_terms;
    }

    public void setUnsubscribe_terms(String unsubscribe_terms) {
        this.unsubscribe_terms = unsubscribe_terms;
    }

    public static class LableEntity implements Serializable {
        private String id;
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
