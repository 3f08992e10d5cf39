/*
 * Holds only the mod and act names for the home carousel request, so callers build the request
 * themselves.
 */
package cn.ixsazo.zc.api;

/**
 * 首页轮播图接口：WeiboExt/home_carousel_figure（参数 area_id、application_type），回复为轮播项数组
 */
public class ApiFigure {
    public static final String MOD_EXT_NAME = "WeiboExt";
    public static final String HOME_CAROUSEL_FIGURE = "home_carousel_figure";
}
