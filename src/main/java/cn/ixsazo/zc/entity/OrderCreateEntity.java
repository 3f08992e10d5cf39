package cn.ixsazo.zc.entity;

import java.io.Serializable;

/**
 * 借用（本分支单独编译用；合并时以负责者的版本为准）：下单的回复
 */
public class OrderCreateEntity implements Serializable {
    private int status;
    private String msg;
    private String order_id;
    private int order_status;
    private String total;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getOrder_id() {
        return order_id;
    }

    public int getOrder_status() {
        return order_status;
    }

    public String getTotal() {
        return total;
    }
}
