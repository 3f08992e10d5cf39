package cn.ixsazo.zc.entity;

import java.io.Serializable;

/**
 * 借用（本分支单独编译用；合并时以负责者的版本为准）：需求报价详情
 */
public class DemandOrderTakerDeatilEntity implements Serializable {
    private DemandDetails demandDetails;
    private ReceivingDetails receivingDetails;

    public DemandDetails getDemandDetails() {
        return demandDetails;
    }

    public ReceivingDetails getReceivingDetails() {
        return receivingDetails;
    }

    public static class DemandDetails implements Serializable {
        private String uid;
        private String uname;
        private String avatar;
        private String service_category;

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
