/*
 * Models both the demand list reply and a single demand. The reply is an outer status with a list
 * of DataBean; each DataBean holds the poster, city, category, validity window, budget, detail
 * text and receiving_count. Only DataBean is Serializable, so a single demand can be handed to
 * another screen while the outer reply cannot. Every value except status and receiving_count
 * arrives as a string.
 */
package cn.ixsazo.zc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 需求列表（DemandExt/demandList）与需求详情（DemandExt/demandDetail 的 data）
 */
public class TouristDemandEntity {
    /**
     * An int, so it reads 0 when absent.
     */
    private int status;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * 一个需求：effective_begin、effective_end 为 unix 秒，budget 单位分，service_category 为分类名
     */
    public static class DataBean implements Serializable {
        private String demand_id;
        private String uid;
        private String uname;
        private String city_name;
        private String service_category;
        private String effective_begin;
        private String effective_end;
        /**
         * Fen kept as a string; after parsing, divide by 100 for yuan, so "1500" means 15.00.
         */
        private String budget;
        private String detail;
        /**
         * The only int field in DataBean, so it reads 0 when absent.
         */
        private int receiving_count;

        public String getDemand_id() {
            return demand_id;
        }

        public String getUid() {
            return uid;
        }

        public String getUname() {
            return uname;
        }

        public String getCity_name() {
            return city_name;
        }

        public String getService_category() {
            return service_category;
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

        public int getReceiving_count() {
            return receiving_count;
        }
    }
}
