package cn.ixsazo.zc.entity;

import java.io.Serializable;

/**
 * 服务图片（借用的最小副本，以所有者的版本为准）
 */
public class ImageAttachEntity implements Serializable {
    private int attach_id;
    private String attach_name;
    private String attach_small;
    private String attach_middle;
    private String attach_origin;
    private String attach_origin_width;
    private String attach_origin_height;
    private String remark;

    public int getAttach_id() {
        return attach_id;
    }

    public String getAttach_name() {
        return attach_name;
    }

    public String getAttach_small() {
        return attach_small;
    }

    public String getAttach_middle() {
        return attach_middle;
    }

    public String getAttach_origin() {
        return attach_origin;
    }

    public String getAttach_origin_width() {
        return attach_origin_width;
    }

    public String getAttach_origin_height() {
        return attach_origin_height;
    }

    public String getRemark() {
        return remark;
    }
}
