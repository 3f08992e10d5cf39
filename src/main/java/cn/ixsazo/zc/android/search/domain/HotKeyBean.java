package cn.ixsazo.zc.android.search.domain;

/**
 * 推荐的服务分类（WeiboExt/getRecommendServiceCategory 的 data 项）：搜索页里是热词，点了以 title 为搜索词；
 * 首页“推荐”里点了打开推荐专题 recommend_id 的分类 category_id
 */
public class HotKeyBean {
    private String title;
    private String recommend_id;
    private String category_id;

    public String getTitle() {
        return title;
    }

    public String getRecommend_id() {
        return recommend_id;
    }

    public String getCategory_id() {
        return category_id;
    }
}
