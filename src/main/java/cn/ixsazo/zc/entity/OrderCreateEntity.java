/*
 * The result of submitting an order. status and msg describe the call; order_status, order_id and
 * total, a string in fen, describe the new order.
 */
package cn.ixsazo.zc.entity;

/**
 * 提交订单的结果（OrderExt/add）：order_status 1 待付款，11 待卖家确认
 */
public class OrderCreateEntity {
    private int status;
    private String msg;
    private int order_status;
    private String order_id;
    private String total;//合计，单位分

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public int getOrder_status() {
        return order_status;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getTotal() {
        return total;
    }
}
