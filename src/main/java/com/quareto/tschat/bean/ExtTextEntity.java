package com.quareto.tschat.bean;

import java.io.Serializable;

/**
 * 聊天消息附带的服务或订单卡片（借用的最小副本，以所有者的版本为准）
 */
public class ExtTextEntity implements Serializable {
    private String function_name;
    private String start_time;
    private String end_time;
    private String service_time;
    private String title;
    private String order_create_time;
    private String icon;
    private String price;
    private String order_id;
    private String order_number;
    private String content;

    public void setFunction_name(String function_name) {
        this.function_name = function_name;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setService_time(String service_time) {
        this.service_time = service_time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOrder_create_time(String order_create_time) {
        this.order_create_time = order_create_time;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
