package cn.ixsazo.zc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 需求列表（DemandExt/demandList）：status 1 时 data 为一页需求
 */
public class TouristDemandEntity {
    private int status;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * 一条需求：预算以分为单位
     */
    public static class DataBean implements Serializable {
        private String demand_id;
        private String city_name;
        private String budget;
        private String detail;

        public String getDemand_id() {
            return demand_id;
        }

        public String getCity_name() {
            return city_name;
        }

        public String getBudget() {
            return budget;
        }

        public String getDetail() {
            return detail;
        }
    }
}
