package cn.ixsazo.zc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 服务地区（WeiboExt/getAllServiceArea 返回的数组元素）：省及其下的市
 */
public class ServiceAreaEntity implements Serializable {
    private int uu_service_area_id;
    private String title;
    private List<AreaChild> child;

    public int getUu_service_area_id() {
        return uu_service_area_id;
    }

    public String getTitle() {
        return title;
    }

    public List<AreaChild> getChild() {
        return child;
    }

    public static class AreaChild implements Serializable {
        private int uu_service_area_id;
        private String title;

        public int getUu_service_area_id() {
            return uu_service_area_id;
        }

        public String getTitle() {
            return title;
        }
    }
}
