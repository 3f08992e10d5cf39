package cn.ixsazo.zc.android.search.domain;

/**
 * 搜索热词（WeiboExt/getRecommendServiceCategory 的 data 项）：点了以 title 为搜索词
 */
public class HotKeyBean {
    private String title;

    public String getTitle() {
        return title;
    }
}
