/*
 * The quotes received for a demand: a status and one Data per quote. Data holds the quote id,
 * demand id, quoter name, offer and details, all as strings. Data is not Serializable, so it
 * cannot go into an Intent as is.
 */
package cn.ixsazo.zc.entity;

import java.util.List;

/**
 * 我的需求收到的报价（DemandExt/demandReceivingUser）
 */
public class OrderTakerEntity {
    private int status;
    private List<Data> data;

    public int getStatus() {
        return status;
    }

    public List<Data> getData() {
        return data;
    }

    /**
     * 一条报价：uname 为报价的创客，offer 单位分
     */
    public static class Data {
        private String demand_receiving_id;
        private String demand_id;
        private String uname;
        /**
         * A string in fen: "8800" is 88.00 yuan.
         */
        private String offer;
        private String details;

        public String getDemand_receiving_id() {
            return demand_receiving_id;
        }

        public String getDemand_id() {
            return demand_id;
        }

        public String getUname() {
            return uname;
        }

        public String getOffer() {
            return offer;
        }

        public String getDetails() {
            return details;
        }
    }
}
