/*
 * Carries one quote in two nested parts, the demand and the quote. Every part is Serializable, so
 * the whole object can be put into an Intent. All values stay as the received strings, including
 * money in fen; nothing is computed or converted here.
 */
package cn.ixsazo.zc.entity;

import java.io.Serializable;

/**
 * 需求报价详情：需求（demandDetails）与报价（receivingDetails），由报价详情页传给提交订单页
 */
public class DemandOrderTakerDeatilEntity implements Serializable {
    /**
     * The reply status; the nested parts are read through their own getters.
     */
    private int status;
    private DemandDetails demandDetails;
    private ReceivingDetails receivingDetails;

    public int getStatus() {
        return status;
    }

    public DemandDetails getDemandDetails() {
        return demandDetails;
    }

    public ReceivingDetails getReceivingDetails() {
        return receivingDetails;
    }

    /**
     * 需求；uid、uname、avatar 是这条报价的创客，即下单时的卖家（提交订单页显示他，并付款给他）
     */
    public static class DemandDetails implements Serializable {
        private String uid;
        private String uname;
        private String avatar;
        private String service_category;//需求的服务类别（显示文字）
        private String city_name;
        /**
         * The start and end of the validity period, kept as received text.
         */
        private String effective_begin;
        private String effective_end;
        /**
         * A string in fen: "15000" means 150.00 yuan. The caller must parse it.
         */
        private String budget;//单位分
        private String detail;

        public String getUid() {
            return uid;
        }

        public String getUname() {
            return uname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getService_category() {
            return service_category;
        }

        public String getCity_name() {
            return city_name;
        }

        public String getEffective_begin() {
            return effective_begin;
        }

        public String getEffective_end() {
            return effective_end;
        }

        public String getBudget() {
            return budget;
        }

        public String getDetail() {
            return detail;
        }
    }

    /**
     * 报价：offer 单位分；status "-1" 已失效、"0" 进行中、"1" 已购买
     */
    public static class ReceivingDetails implements Serializable {
        /**
         * The identifier of this quote, kept as a string.
         */
        private String demand_receiving_id;
        /**
         * A string in fen, the same as budget.
         */
        private String offer;
        private String details;
        /**
         * Compared as a string, so test against "1" and not the integer 1.
         */
        private String status;

        public String getDemand_receiving_id() {
            return demand_receiving_id;
        }

        public String getOffer() {
            return offer;
        }

        public String getDetails() {
            return details;
        }

        public String getStatus() {
            return status;
        }
    }
}
