/*
 * Gson target for the list of quotes the user has sent: a numeric status for the whole reply and a
 * list of DataBean rows. Fields are private and filled by reflection, so their names must match
 * the JSON keys; there are only getters.
 */
package cn.ixsazo.zc.android.demand.manager;

import java.util.List;

/**
 * 我发出的报价（DemandExt/demandReceivingList）
 */
public class DemandReceiveOrderEntity {
    /**
     * Status of the whole reply, an int, unlike the string status of each row.
     */
    private int status;
    /**
     * Null when the reply has no data key.
     */
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * 一条报价：avatar、uname 与 demandUserId 是需求人的；status "-1" 已失效、"0" 进行中、"1" 已购买
     */
    public static class DataBean {
        private String demand_receiving_id;
        private String avatar;
        private String demandUserId;
        private String uname;
        private String status;
        private String details;

        public String getDemand_receiving_id() {
            return demand_receiving_id;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getDemandUserId() {
            return demandUserId;
        }

        public String getUname() {
            return uname;
        }

        public String getStatus() {
            return status;
        }

        public String getDetails() {
            return details;
        }
    }
}
