/*
 * Gson target for one carousel item, read through getters only; Serializable, so it can be carried
 * in an intent or bundle.
 */
package cn.ixsazo.zc.android.homepage.Bean;

import java.io.Serializable;

/**
 * 首页轮播图（WeiboExt/home_carousel_figure 的数组项）：function_name 为 video 时点开 video_url 的视频，
 * 为 webview 时在应用内打开 url（scope 为 2 时不可分享）
 */
public class HomeCarouselBean implements Serializable {
    private String img_url;
    private String function_name;
    private String video_url;
    private String url;
    /**
     * When the key is missing this stays 0, which is not 2 and so counts as shareable.
     */
    private int scope;

    public String getImg_url() {
        return img_url;
    }

    public String getFunction_name() {
        return function_name;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getUrl() {
        return url;
    }

    public int getScope() {
        return scope;
    }
}
