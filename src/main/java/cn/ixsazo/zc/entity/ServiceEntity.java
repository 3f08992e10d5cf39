/*
 * Holds one entry of the "my services" list: the feed id, title, address and images, plus a nested
 * Service with its price, unit, labels, price list, detail texts and cover image. Service uses the
 * label type of WeiboServiceExtEntity and the cover-image type of HomeFragmentServiceBean, so both
 * models describe a service with the same shapes. Neither class has setters or value constructors,
 * so their fields can only be filled reflectively.
 */
package cn.ixsazo.zc.entity;

import cn.ixsazo.zc.android.homepage.Bean.HomeFragmentServiceBean;
import cn.ixsazo.zc.android.server.domain.PriceEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的服务列表的一项（WeiboExt/my_service_timeline 返回的数组元素）
 */
public class ServiceEntity implements Serializable {
    private int feed_id;
    private String content;//服务标题，可含 html
    private String address;
    private List<ImageAttachEntity> attach_info;
    /**
     * Stays null unless it is filled, so callers must check it before reading any price field.
     */
    private Service service;

    public int getFeed_id() {
        return feed_id;
    }

    public String getContent() {
        return content;
    }

    public String getAddress() {
        return address;
    }

    public List<ImageAttachEntity> getAttach_info() {
        return attach_info;
    }

    public Service getService() {
        return service;
    }

    /**
     * 服务扩展信息，money 为默认价格（分）
     */
    public static class Service implements Serializable {
        /**
         * Kept as a string, so a caller must parse it before doing any arithmetic on the price.
         */
        private String money;
        private String unit;
        /**
         * Uses the same label type as WeiboServiceExtEntity, so label lists can be moved between
         * the two models without conversion.
         */
        private ArrayList<WeiboServiceExtEntity.LableEntity> label;
        private ArrayList<PriceEntity> prices;
        /**
         * An int, so it reads 0 when absent; WeiboServiceExtEntity documents 0 as a fixed price
         * and 1 as a price set by contacting the maker.
         */
        private int price_type;
        private String play_introduce;//服务详情
        private String warm_prompt;
        private String unsubscribe_terms;
        private HomeFragmentServiceBean.AttachInfoBean title_pic;//封面图

        public String getMoney() {
            return money;
        }

        public String getUnit() {
            return unit;
        }

        public ArrayList<WeiboServiceExtEntity.LableEntity> getLabel() {
            return label;
        }

        public ArrayList<PriceEntity> getPrices() {
            return prices;
        }

        public int getPrice_type() {
            return price_type;
        }

        public String getPlay_introduce() {
            return play_introduce;
        }

        public String getWarm_prompt() {
            return warm_prompt;
        }

        public String getUnsubscribe_terms() {
            return unsubscribe_terms;
        }

        public HomeFragmentServiceBean.AttachInfoBean getTitle_pic() {
            return title_pic;
        }
    }
}
