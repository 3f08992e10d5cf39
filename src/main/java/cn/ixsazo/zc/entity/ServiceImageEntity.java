/*
 * A serializable holder for one image's remark text, with a getter and a setter.
 */
package cn.ixsazo.zc.entity;

import java.io.Serializable;

/**
 * 服务图片的描述，与图片列表同序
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
