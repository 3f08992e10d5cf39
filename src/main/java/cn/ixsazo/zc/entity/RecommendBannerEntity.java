/*
 * A recommendation header: a title, a description, and a list of banner items, each with an image
 * url, a video url and a function_name that selects the click action. There is no status field and
 * there are no setters.
 */
package cn.ixsazo.zc.entity;

import java.util.List;

/**
 * 推荐专题的头部（WeiboExt/recommend_banner）：标题、说明、轮播图（function_name 为 video 时点开 video_url）
 */
public class RecommendBannerEntity {
    private String title;
    private String describe;
    private List<Attachment> attachment;

    public String getTitle() {
        return title;
    }

    public String getDescribe() {
        return describe;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public static class Attachment {
        private String img_url;
        private String video_url;
        /**
         * Callers decide what happens for values other than "video".
         */
        private String function_name;

        public String getImg_url() {
            return img_url;
        }

        public String getVideo_url() {
            return video_url;
        }

        public String getFunction_name() {
            return function_name;
        }
    }
}
