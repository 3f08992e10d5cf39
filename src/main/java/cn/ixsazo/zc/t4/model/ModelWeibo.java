package cn.ixsazo.zc.t4.model;

import cn.ixsazo.zc.android.homepage.Bean.HomeFragmentServiceBean;
import cn.ixsazo.zc.entity.ServiceImageEntity;
import cn.ixsazo.zc.entity.WeiboServiceExtEntity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 服务（微博 + 服务扩展）（借用的最小副本，以所有者的版本为准）
 */
public class ModelWeibo implements Serializable {
    private int weiboId;
    private int uid;
    private String username;
    private String userface;
    private String content;
    private String address;
    private String type;
    private ListData<ModelImageAttach> attachImage;
    private ArrayList<ServiceImageEntity> remarks;
    private WeiboServiceExtEntity service;
    private HomeFragmentServiceBean.AttachInfoBean title_pic;

    public int getWeiboId() {
        return weiboId;
    }

    public int getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getUserface() {
        return userface;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ListData<ModelImageAttach> getAttachImage() {
        return attachImage;
    }

    public void setAttachImage(ListData<ModelImageAttach> attachImage) {
        this.attachImage = attachImage;
    }

    public void setRemarks(ArrayList<ServiceImageEntity> remarks) {
        this.remarks = remarks;
    }

    public WeiboServiceExtEntity getService() {
        return service;
    }

    public void setService(WeiboServiceExtEntity service) {
        this.service = service;
    }

    public void setTitle_pic(HomeFragmentServiceBean.AttachInfoBean title_pic) {
        this.title_pic = title_pic;
    }
}
