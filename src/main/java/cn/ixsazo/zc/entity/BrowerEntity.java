package cn.ixsazo.zc.entity;

import java.io.Serializable;

/**
 * 应用内浏览器要打开的页面（借用的最小副本，以所有者的版本为准）
 */
public class BrowerEntity implements Serializable {
    private String url;
    private boolean share;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setShare(boolean share) {
        this.share = share;
    }
}
