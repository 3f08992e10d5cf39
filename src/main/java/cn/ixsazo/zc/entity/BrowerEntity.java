package cn.ixsazo.zc.entity;

import java.io.Serializable;

/**
 * 借用（本分支单独编译用；合并时以负责者的版本为准）：应用内浏览器要打开的网页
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
