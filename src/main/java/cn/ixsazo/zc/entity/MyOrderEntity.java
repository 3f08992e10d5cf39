/*
 * One order as received, used for list display. Through its setters the same object is updated in
 * place or filled in for order actions. Ids, status, count, time and total are strings, while
 * is_comment, type and feed_id are ints. Because it is Serializable, an item can be passed to
 * other screens.
 */
package cn.ixsazo.zc.entity;

import java.io.Serializable;

/**
 * 订单列表的一项（OrderExt/order_list 返回的数组元素），也用作订单操作的参数
 */
public class MyOrderEntity implements Serializable {
    private String order_id;
    private String avatar_small;//对方头像
    private String uname;//对方用户名
    private String title;
    /**
     * A status code kept as a string; status_name holds the text to show.
     */
    private String status;//订单状态
    private String status_name;
    private String count;
    private String ctime;
    /**
     * A string in fen: "2500" is 25.00 yuan.
     */
    private String total;//合计，单位分
    private String seller_uid;
    private String buyer_uid;
    /**
     * An int, whereas is_appeal below is a string, so compare each with its own type.
     */
    private int is_comment;
    private String is_appeal;
    private String comment_id;
    private int type;//0 服务订单，2 需求订单
    private int feed_id;
    /**
     * Has a setter but no getter in this class.
     */
    private String demand_id;
    private String start_time;
    private String end_time;

    public String getOrder_id() {
        return order_id;
    }

    /**
     * The setters change this object in place, so any list holding the same instance sees the new
     * values.
     */
    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getAvatar_small() {
        return avatar_small;
    }

    public String getUname() {
        return uname;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public String getStatus_name() {
        return status_name;
    }

    public String getCount() {
        return count;
    }

    public String getCtime() {
        return ctime;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getSeller_uid() {
        return seller_uid;
    }

    public void setSeller_uid(String seller_uid) {
        this.seller_uid = seller_uid;
    }

    public String getBuyer_uid() {
        return buyer_uid;
    }

    public int getIs_comment() {
        return is_comment;
    }

    public void setIs_comment(int is_comment) {
        this.is_comment = is_comment;
    }

    public String getIs_appeal() {
        return is_appeal;
    }

    public void setIs_appeal(String is_appeal) {
        this.is_appeal = is_appeal;
    }

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(int feed_id) {
        this.feed_id = feed_id;
    }

    public void setDemand_id(String demand_id) {
        this.demand_id = demand_id;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }
}
