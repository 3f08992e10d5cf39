package cn.ixsazo.zc.entity;

import java.io.Serializable;

/**
 * 借用（本分支单独编译用；合并时以负责者的版本为准）：改价的回复
 */
public class OrderModifyEntity implements Serializable {
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
