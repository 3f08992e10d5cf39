/*
 * Holds the module and action names sent to OkHttpHelper for the search request.
 */
package cn.ixsazo.zc.android.search.api;

public class ApiSearch {

    /**
     * 大模块
     */
    public static final String MOD = "WeiboExt";

    /**
     * 搜索
     */
    public static final String ACT = "service_timeline_filter_index";
}
