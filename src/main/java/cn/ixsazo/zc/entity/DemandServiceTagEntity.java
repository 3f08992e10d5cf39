/*
 * Holds the reply status and a list of categories, each an id string and a display title. Only
 * ServiceTag is Serializable, so a single tag can go into an Intent but the wrapper cannot.
 */
package cn.ixsazo.zc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 需求服务分类（DemandExt/getDemandServiceLabel）
 */
public class DemandServiceTagEntity {
    private int status;
    private List<ServiceTag> data;

    public int getStatus() {
        return status;
    }

    public List<ServiceTag> getData() {
        return data;
    }

    public static class ServiceTag implements Serializable {
        private String uu_service_category_id;
        private String title;

        public String getUu_service_category_id() {
            return uu_service_category_id;
        }

        public String getTitle() {
            return title;
        }
    }
}
