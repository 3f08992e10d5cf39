package cn.ixsazo.zc.entity;

import java.io.Serializable;

/**
 * 借用（本分支单独编译用；合并时以负责者的版本为准）：订单列表中的一个订单
 */
public class MyOrderEntity implements Serializable {
    private String order_id;
    private String seller_uid;
    private int feed_id;
    private String total;
    private int is_comment;
    private String comment_id;
    private int type;
    private String demand_id;
    private String start_time;
    private String end_time;
    private String is_appeal;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getSeller_uid() {
        return seller_uid;
    }

    public void setSeller_uid(String seller_uid) {
        this.seller_uid = seller_uid;
    }

    public int getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(int feed_id) {
        this.feed_id = feed_id;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public int getIs_comment() {
        return is_comment;
    }

    public void setIs_comment(int is_comment) {
        this.is_comment = is_comment;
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

    public String getDemand_id() {
        return demand_id;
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

    public String getIs_appeal() {
        return is_appeal;
    }

    public void setIs_appeal(String is_appeal) {
        this.is_appeal = is_appeal;
    }
}
