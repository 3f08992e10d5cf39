/*
 * Describes the extended part of a service detail. It holds the default price and unit, the review
 * count, the description and three detail texts, the pricing mode, the address mode with a detail
 * address and area, the booking mode, labels, a cover image and a price list. Description, warm
 * prompt, unsubscribe terms, price type, labels and prices have setters; the other fields have
 * only getters. The nested LableEntity is also the label type of ServiceEntity.Service, so both
 * models share one label shape.
 */
package cn.ixsazo.zc.entity;

import cn.ixsazo.zc.android.homepage.Bean.HomeFragmentServiceBean;
import cn.ixsazo.zc.android.server.domain.PriceEntity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 服务的扩展信息（服务详情 JSON 的 service 对象）
 * money 为默认价格（分），price_type 0 一口价 / 1 联系创客定价，address_type 1 精确位置 / 2 城市，
 * service_type 1 实时预约 / 2 提前预约，title_pic 为封面图
 */
public class WeiboServiceExtEntity implements Serializable {
    private String money;
    private String unit;
    /**
     * Review count kept as a string; parse it before doing arithmetic.
     */
    private String appraise_count;
    private String description;
    private String play_introduce;
    private String warm_prompt;
    private String unsubscribe_terms;
    /**
     * An int, so it reads 0 when absent, which the class comment reads as a fixed price.
     */
    private int price_type;
    /**
     * Reads 0 when absent, which is neither of the values 1 and 2 listed above.
     */
    private int address_type;
    private String detail_address;
    private String area_id;
    /**
     * Reads 0 when absent, which is outside the 1 and 2 listed above.
     */
    private int service_type;
    private ArrayList<LableEntity> label;
    private HomeFragmentServiceBean.AttachInfoBean title_pic;
    /**
     * Separate from money: money is the one default price, while prices holds a list of
     * PriceEntity.
     */
    private ArrayList<PriceEntity> prices;

    public String getMoney() {
        return money;
    }

    public String getUnit() {
        return unit;
    }

    public String getAppraise_count() {
        return appraise_count;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPlay_introduce() {
        return play_introduce;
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

    public int getPrice_type() {
        return price_type;
    }

    public void setPrice_type(int price_type) {
        this.price_type = price_type;
    }

    public int getAddress_type() {
        return address_type;
    }

    public String getDetail_address() {
        return detail_address;
    }

    public String getArea_id() {
        return area_id;
    }

    public int getService_type() {
        return service_type;
    }

    public ArrayList<LableEntity> getLabel() {
        return label;
    }

    /**
     * Replaces the list reference with the caller's list; the list is not copied.
     */
    public void setLabel(ArrayList<LableEntity> label) {
        this.label = label;
    }

    public HomeFragmentServiceBean.AttachInfoBean getTitle_pic() {
        return title_pic;
    }

    public ArrayList<PriceEntity> getPrices() {
        return prices;
    }

    /**
     * Keeps the caller's list itself, so later edits to it show here.
     */
    public void setPrices(ArrayList<PriceEntity> prices) {
        this.prices = prices;
    }

    /**
     * 服务类型标签：id 为数字串
     */
    public static class LableEntity implements Serializable {
        /**
         * A string of digits; Integer.parseInt is needed before any numeric comparison and throws
         * on anything that is not digits.
         */
        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
