package cn.ixsazo.zc.t4.model;

import java.io.Serializable;

/**
 * 图片附件（借用的最小副本，以所有者的版本为准）
 */
public class ModelImageAttach implements Serializable {
    private int id;
    private int weiboId;
    private String name;
    private String small;
    private String middle;
    private String origin;
    private String attach_origin_width;
    private String attach_origin_height;
    private String remark;

    public void setId(int id) {
        this.id = id;
    }

    public void setWeiboId(int weiboId) {
        this.weiboId = weiboId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    public void setMiddle(String middle) {
        this.middle = middle;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setAttach_origin_width(String attach_origin_width) {
        this.attach_origin_width = attach_origin_width;
    }

    public void setAttach_origin_height(String attach_origin_height) {
        this.attach_origin_height = attach_origin_height;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
