/*
 * The full detail of one order for display: parties, title, price and quantity, contact and
 * address, time window, seller remarks, and comment and appeal state. Unlike MyOrderEntity, many
 * ids and amounts here are ints, including order_id, buyer_uid, seller_uid and total, while price
 * stays a string. Convert these carefully when moving values between the two classes. The class is
 * read-only and Serializable.
 */
package cn.ixsazo.zc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 订单详情（OrderExt/order_detail），uname 与 avatar_small 是对方的
 */
public class OrderDetailEntity implements Serializable {
    private int status;
    private int order_status;
    private String status_name;
    /**
     * An int here but a String in MyOrderEntity.
     */
    private int order_id;
    private String order_number;
    private String ctime;
    private String uname;
    private String avatar_small;
    private String title;
    /**
     * A string in fen, per unit.
     */
    private String price;//单价，单位分
    private String unit;
    private String price_title;
    private String phone;
    private String link_man;
    private String address;
    private String feed_content;
    private String remark;
    private String start_time;
    private String end_time;
    private int count;
    /**
     * An int in fen, for example 3000 for 30.00 yuan. It is taken from the reply as is and not
     * derived from price and count here.
     */
    private int total;//合计，单位分
    /**
     * Each entry holds a remark text and its time. The nested class name starts with a lower-case
     * letter.
     */
    private List<orderRemark> order_remark;//卖家备注
    /**
     * The party ids are ints here but strings in MyOrderEntity.
     */
    private int buyer_uid;
    private int seller_uid;
    private int feed_id;
    private int type;//0 服务订单，2 需求订单
    private String demand_id;
    /**
     * An int, while is_appeal is a string.
     */
    private int is_comment;
    private String comment_id;
    private String is_appeal;

    public int getStatus() {
        return status;
    }

    public int getOrder_status() {
        return order_status;
    }

    public String getStatus_name() {
        return status_name;
    }

    public int getOrder_id() {
        return order_id;
    }

    public String getOrder_number() {
        return order_number;
    }

    public String getCtime() {
        return ctime;
    }

    public String getUname() {
        return uname;
    }

    public String getAvatar_small() {
        return avatar_small;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getUnit() {
        return unit;
    }

    public String getPrice_title() {
        return price_title;
    }

    public String getPhone() {
        return phone;
    }

    public String getLink_man() {
        return link_man;
    }

    public String getAddress() {
        return address;
    }

    public String getFeed_content() {
        return feed_content;
    }

    public String getRemark() {
        return remark;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public int getCount() {
        return count;
    }

    public int getTotal() {
        return total;
    }

    public List<orderRemark> getOrder_remark() {
        return order_remark;
    }

    public int getBuyer_uid() {
        return buyer_uid;
    }

    public int getSeller_uid() {
        return seller_uid;
    }

    public int getFeed_id() {
        return feed_id;
    }

    public int getType() {
        return type;
    }

    public String getDemand_id() {
        return demand_id;
    }

    public int getIs_comment() {
        return is_comment;
    }

    public String getComment_id() {
        return comment_id;
    }

    public String getIs_appeal() {
        return is_appeal;
    }

    /**
     * 卖家备注
     */
    public static class orderRemark implements Serializable {
        private String remark;
        private String ctime;

        public String getRemark() {
            return remark;
        }

        public String getCtime() {
            return ctime;
        }
    }
}
