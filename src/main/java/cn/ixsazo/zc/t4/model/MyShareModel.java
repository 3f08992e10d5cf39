package cn.ixsazo.zc.t4.model;

import java.io.Serializable;

/**
 * 要分享的一项：标题、内容、图标地址；url 为这一项（服务）的 feed_id，收藏按它操作；
 * is_favorite 为当前用户是否已收藏
 */
public class MyShareModel implements Serializable {
    private String title;
    private String content;
    private String url;
    private String icon;
    private boolean is_favorite;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }
}
