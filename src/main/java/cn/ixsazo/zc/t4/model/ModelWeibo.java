/*
 * Parses one post-with-service JSON object into typed fields. The JSON constructor rejects removed
 * posts unless asked to keep them, requires feed_id, uid and content, and gives the other keys
 * defaults. Each attach_info entry becomes both a ModelImageAttach and a ServiceImageEntity
 * holding the same remark, and the service object is handed to Gson. The no-argument constructor
 * and the setters let callers build or change an instance by hand.
 */
package cn.ixsazo.zc.t4.model;

import cn.ixsazo.zc.android.homepage.Bean.HomeFragmentServiceBean;
import cn.ixsazo.zc.entity.ServiceImageEntity;
import cn.ixsazo.zc.entity.WeiboServiceExtEntity;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个服务（动态 + 服务扩展信息），由 WeiboExt/weibo_detail 的回复解析而来：
 * <pre>
 * {feed_id, uid, content, type, ctime, address, latitude, longitude, is_del, is_digg, digg_count, is_favorite,
 *  user_info:{uname, avatar:{avatar_middle}},
 *  attach_info:[{attach_id, attach_small, attach_middle, attach_origin, attach_origin_width, attach_origin_height, remark}],
 *  service:{…WeiboServiceExtEntity}}
 * </pre>
 * 图片与其描述按 attach_info 的顺序分别放在 attachImage 与 remarks 中。
 */
public class ModelWeibo extends SociaxItem {
    /**
     * feed_id from the reply, also copied into every attachment.
     */
    private int weiboId;
    private int uid;
    private String content;
    /**
     * Read from JSON and settable, but it has no getter here.
     */
    private String type;
    /** 发布时间（秒） */
    private String ctime;
    private String username;
    private String userface;
    private String address;
    private String latitude;
    private String longitude;
    private int isDigg;
    private int diggCount;
    private boolean favorited;
    /**
     * Starts empty rather than null, so a post without attach_info still returns an empty list.
     */
    private ListData<ModelImageAttach> attachImage = new ListData<ModelImageAttach>();
    /**
     * Parallel to attachImage: index i of both lists comes from the same attach_info entry.
     */
    private ArrayList<ServiceImageEntity> remarks = new ArrayList<ServiceImageEntity>();
    private WeiboServiceExtEntity service;
    /**
     * The JSON constructor never sets this; it stays null unless setTitle_pic is called.
     */
    private HomeFragmentServiceBean.AttachInfoBean title_pic;

    /**
     * Leaves every field at its default, with both image lists empty and service null.
     */
    public ModelWeibo() {
    }

    /**
     * @param isShowDel 为 false 时不接受已不在架上的服务（is_del 不为 0），抛出 JSONException
     */
    public ModelWeibo(JSONObject data, boolean isShowDel) throws JSONException {
        // is_del defaults to 0, so a missing key counts as still listed; when isShowDel is true
        // the flag is not checked at all.
        if (!isShowDel && data.optInt("is_del", 0) != 0) {
            throw new JSONException("该服务已下架");
        }
        // These three keys are required: getInt and getString throw when they are missing, while
        // the other keys use opt defaults.
        weiboId = data.getInt("feed_id");
        uid = data.getInt("uid");
        content = data.getString("content");
        type = data.optString("type");
        ctime = data.optString("ctime");
        address = data.optString("address");
        // Missing coordinates read as "0", not as an empty string.
        latitude = data.optString("latitude", "0");
        longitude = data.optString("longitude", "0");
        isDigg = data.optInt("is_digg", 0);
        diggCount = data.optInt("digg_count", 0);
        // 只有 "0"（或没有）算未收藏
        favorited = !"0".equals(data.optString("is_favorite", "0"));
        // Without user_info, username and userface stay null; with user_info but no avatar, only
        // userface stays null.
        JSONObject userInfo = data.optJSONObject("user_info");
        if (userInfo != null) {
            username = userInfo.optString("uname");
            JSONObject avatar = userInfo.optJSONObject("avatar");
            if (avatar != null) {
                userface = avatar.optString("avatar_middle");
            }
        }
        JSONArray attachs = data.optJSONArray("attach_info");
        if (attachs != null) {
            for (int i = 0; i < attachs.length(); i++) {
                // An entry that is not an object, or that lacks attach_id, throws and ends the
                // whole parse.
                JSONObject item = attachs.getJSONObject(i);
                ModelImageAttach attach = new ModelImageAttach();
                attach.setId(item.getInt("attach_id"));
                // Ties each attachment to this post's feed_id.
                attach.setWeiboId(weiboId);
                attach.setSmall(item.optString("attach_small"));
                attach.setMiddle(item.optString("attach_middle"));
                attach.setOrigin(item.optString("attach_origin"));
                attach.setAttach_origin_width(item.optString("attach_origin_width"));
                attach.setAttach_origin_height(item.optString("attach_origin_height"));
                attach.setRemark(item.optString("remark"));
                attachImage.add(attach);
                // The remark is stored twice, here and in the attachment, so the two lists always
                // have matching lengths after parsing.
                ServiceImageEntity remark = new ServiceImageEntity();
                remark.setRemark(item.optString("remark"));
                remarks.add(remark);
            }
        }
        JSONObject serviceJson = data.optJSONObject("service");
        if (serviceJson != null) {
            // Gson fills WeiboServiceExtEntity by field name from the nested object; when there is
            // no service key, service stays null.
            service = new Gson().fromJson(serviceJson.toString(), WeiboServiceExtEntity.class);
        }
    }

    public int getWeiboId() {
        return weiboId;
    }

    public int getUid() {
        return uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCtime() {
        return ctime;
    }

    public String getUsername() {
        return username;
    }

    public String getUserface() {
        return userface;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getIsDigg() {
        return isDigg;
    }

    /**
     * Changes only the local flag; diggCount is left as it was.
     */
    public void setIsDigg(int isDigg) {
        this.isDigg = isDigg;
    }

    public int getDiggCount() {
        return diggCount;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public ListData<ModelImageAttach> getAttachImage() {
        return attachImage;
    }

    /**
     * Replaces the whole list without touching remarks, so a caller that relies on matching
     * indexes must also update remarks.
     */
    public void setAttachImage(ListData<ModelImageAttach> attachImage) {
        this.attachImage = attachImage;
    }

    public ArrayList<ServiceImageEntity> getRemarks() {
        return remarks;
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

    public HomeFragmentServiceBean.AttachInfoBean getTitle_pic() {
        return title_pic;
    }

    public void setTitle_pic(HomeFragmentServiceBean.AttachInfoBean title_pic) {
        this.title_pic = title_pic;
    }
}
