/*
 * A province and its cities for the area filter, with a local selected flag at both levels. The
 * ids are ints.
 */
package cn.ixsazo.zc.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 服务地区（WeiboExt/getAllServiceArea 的数组项）：省及其下的市
 */
public class ServiceAreaEntity implements Serializable {
    private int uu_service_area_id;
    private String title;
    private ArrayList<AreaChild> child;
    /** 在筛选列表里是否选中（只在本地用，不来自服务器） */
    private transient boolean selected;

    public int getUu_service_area_id() {
        return uu_service_area_id;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<AreaChild> getChild() {
        return child;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public static class AreaChild implements Serializable {
        private int uu_service_area_id;
        private String title;
        /**
         * A city's flag is independent of its province's flag; nothing here keeps the two in step.
         */
        private transient boolean selected;

        public int getUu_service_area_id() {
            return uu_service_area_id;
        }

        public String getTitle() {
            return title;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
