package cn.ixsazo.zc.entity;

import java.io.Serializable;

/**
 * 需求报价详情：需求（demandDetails）与报价（receivingDetails），由报价详情页传给提交订单页
 */
public class DemandOrderTakerDeatilEntity implements Serializable {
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
     * 需求：uid 为发布需求的用户
     */
    public static class DemandDetails implements Serializable {
        private String uid;
        private String uname;
        private String avatar;
        private String service_category;//需求的服务类别（显示文字）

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
    }

    /**
     * 报价：offer 单位分
     */
    public static class ReceivingDetails implements Serializable {
        private String demand_receiving_id;
        private String offer;

        public String getDemand_receiving_id() {
            return demand_receiving_id;
        }

        public String getOffer() {
            return offer;
        }
    }
}
