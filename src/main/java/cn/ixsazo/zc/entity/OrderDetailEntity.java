package cn.ixsazo.zc.entity;

import java.io.Serializable;

/**
 * 借用（本分支单独编译用；合并时以负责者的版本为准）：订单详情
 */
public class OrderDetailEntity implements Serializable {
    private int status;
    private int order_id;
    private String order_number;
    private int seller_uid;
    private int buyer_uid;
    private int feed_id;
    private int type;
    private String demand_id;
    private String title;
    private String feed_content;
    private String uname;
    private String avatar_small;
    private String price;
    private String price_title;
    private String unit;
    private int count;
    private int total;
    private String start_time;
    private String end_time;
    private String link_man;
    private String phone;
    private String remark;
    private String address;
    private int order_status;
    private String status_name;
    private String ctime;
    private int is_comment;
    private String comment_id;
    private String is_appeal;
    private java.util.List<orderRemark> order_remark;

    public int getStatus() {
        return status;
    }

    public int getOrder_id() {
        return order_id;
    }

    public String getOrder_number() {
        return order_number;
    }

    public int getSeller_uid() {
        return seller_uid;
    }

    public int getBuyer_uid() {
        return buyer_uid;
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

    public String getTitle() {
        return title;
    }

    public String getFeed_content() {
        return feed_content;
    }

    public String getUname() {
        return uname;
    }

    public String getAvatar_small() {
        return avatar_small;
    }

    public String getPrice() {
        return price;
    }

    public String getPrice_title() {
        return price_title;
    }

    public String getUnit() {
        return unit;
    }

    public int getCount() {
        return count;
    }

    public int getTotal() {
        return total;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getLink_man() {
        return link_man;
    }

    public String getPhone() {
        return phone;
    }

    public String getRemark() {
        return remark;
    }

    public String getAddress() {
        return address;
    }

    public int getOrder_status() {
        return order_status;
    }

    public String getStatus_name() {
        return status_name;
    }

    public String getCtime() {
        return ctime;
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

    public java.util.List<orderRemark> getOrder_remark() {
        return order_remark;
    }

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
