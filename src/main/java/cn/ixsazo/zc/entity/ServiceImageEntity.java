package cn.ixsazo.zc.entity;

import java.io.Serializable;

/**
 * 服务图片的描述（借用的最小副本，以所有者的版本为准）
 */
public class ServiceImageEntity implements Serializable {
    private String remark;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
