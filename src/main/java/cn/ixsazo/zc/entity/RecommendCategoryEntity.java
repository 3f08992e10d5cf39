/*
 * The recommended categories, each with an id, a title and its services as HomeFragmentServiceBean
 * items. Data is Serializable and holds an ArrayList, so a whole category can be put into an
 * Intent. The wrapper is not Serializable.
 */
package cn.ixsazo.zc.entity;

import cn.ixsazo.zc.android.homepage.Bean.HomeFragmentServiceBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 推荐专题的分类（WeiboExt/recommend_category_list）：每个分类的 id、标题和它的服务
 */
public class RecommendCategoryEntity {
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data implements Serializable {
        private String category_id;
        private String title;
        private ArrayList<HomeFragmentServiceBean> list;

        public String getCategory_id() {
            return category_id;
        }

        public String getTitle() {
            return title;
        }

        public ArrayList<HomeFragmentServiceBean> getList() {
            return list;
        }
    }
}
