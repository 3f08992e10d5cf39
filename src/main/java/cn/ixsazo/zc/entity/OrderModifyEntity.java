/*
 * The result of a price change: a status code and a message. toString prints both for logging.
 */
package cn.ixsazo.zc.entity;

/**
 * 修改订单价格的结果（OrderExt/modify）
 */
public class OrderModifyEntity {
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "OrderModifyEntity{status=" + status + ", msg=" + msg + "}";
    }
}
