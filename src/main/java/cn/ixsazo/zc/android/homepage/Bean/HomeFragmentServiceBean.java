/*
 * Gson target for one service card, with nested beans for images, price and labels, and the
 * publisher. Most fields are read-only; the like, favorite and follow values also have setters, so
 * the object can be changed in place without fetching it again. Every nested class is Serializable
 * too, so the whole object can go into an intent extra. checkDataValid decides which items can be
 * displayed.
 */
package cn.ixsazo.zc.android.homepage.Bean;

import java.io.Serializable;
import java.util.List;

/**
 * 服务列表中的一个服务（WeiboExt/service_timeline_filter 的数组项）。
 * is_digg、is_favorite、follow_state 按调用者算；digg_count 为数字串；favorite_count 为收藏人数
 */
public class HomeFragmentServiceBean implements Serializable {
    private String feed_id;
    private String content;
    private List<AttachInfoBean> attach_info;
    private ServiceBean service;
    private UserInfoBean user_info;
    /**
     * is_digg is an int while digg_count is a numeric string, so changing the count means parsing
     * and formatting it again.
     */
    private int is_digg;
    private String digg_count;
    /**
     * is_favorite is a string, unlike is_digg, while favorite_count is an int.
     */
    private String is_favorite;
    private int favorite_count;
    private String address;
    /**
     * Coordinates are strings here, as in HomeSelectAddressBean.
     */
    private String latitude;
    private String longitude;

    public String getFeed_id() {
        return feed_id;
    }

    public String getContent() {
        return content;
    }

    public List<AttachInfoBean> getAttach_info() {
        return attach_info;
    }

    public ServiceBean getService() {
        return service;
    }

    public UserInfoBean getUser_info() {
        return user_info;
    }

    public int getIs_digg() {
        return is_digg;
    }

    public void setIs_digg(int is_digg) {
        this.is_digg = is_digg;
    }

    public String getDigg_count() {
        return digg_count;
    }

    public void setDigg_count(String digg_count) {
        this.digg_count = digg_count;
    }

    public String getIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(String is_favorite) {
        this.is_favorite = is_favorite;
    }

    public int getFavorite_count() {
        return favorite_count;
    }

    public void setFavorite_count(int favorite_count) {
        this.favorite_count = favorite_count;
    }

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * 列表能显示的服务：有 feed_id、服务信息和发布人
     */
    public boolean checkDataValid() {
        // An empty feed_id, e.g. "", fails like null; content and attach_info may be null and
        // still pass.
        return feed_id != null && feed_id.length() > 0 && service != null && user_info != null;
    }

    /**
     * 服务的一张图片：attach_id 为数字串，宽高为原图像素
     */
    public static class AttachInfoBean implements Serializable {
        private String attach_id;
        private String attach_small;
        private String attach_origin;
        /**
         * Width and height are strings; parse them before computing an aspect ratio.
         */
        private String attach_origin_width;
        private String attach_origin_height;

        public String getAttach_id() {
            return attach_id;
        }

        public String getAttach_small() {
            return attach_small;
        }

        public String getAttach_origin() {
            return attach_origin;
        }

        public String getAttach_origin_width() {
            return attach_origin_width;
        }

        public String getAttach_origin_height() {
            return attach_origin_height;
        }
    }

    /**
     * 服务扩展：money 为默认价格（分），label 为标签，appraise_count 为评价数
     */
    public static class ServiceBean implements Serializable {
        /**
         * A string of cents, e.g. "1500" for 15 yuan; convert it before display.
         */
        private String money;
        private List<LabelBean> label;
        private String appraise_count;

        public String getMoney() {
            return money;
        }

        public List<LabelBean> getLabel() {
            return label;
        }

        public String getAppraise_count() {
            return appraise_count;
        }

        public static class LabelBean implements Serializable {
            private String title;

            public String getTitle() {
                return title;
            }
        }
    }

    /**
     * 发布者：uid 为数字串，user_group 为身份小图标地址，follow_state.following 为调用者是否已关注（1/0）
     */
    public static class UserInfoBean implements Serializable {
        private String uid;
        private String uname;
        /**
         * avatar is an object, not a URL; the image address is its avatar_middle.
         */
        private AvatarBean avatar;
        private List<String> user_group;
        private UserLevelBean user_level;
        private FollowStateBean follow_state;

        public String getUid() {
            return uid;
        }

        public String getUname() {
            return uname;
        }

        public AvatarBean getAvatar() {
            return avatar;
        }

        public List<String> getUser_group() {
            return user_group;
        }

        public UserLevelBean getUser_level() {
            return user_level;
        }

        public FollowStateBean getFollow_state() {
            return follow_state;
        }

        public static class AvatarBean implements Serializable {
            private String avatar_middle;

            public String getAvatar_middle() {
                return avatar_middle;
            }
        }

        public static class UserLevelBean implements Serializable {
            private int level_value;

            public int getLevel_value() {
                return level_value;
            }
        }

        public static class FollowStateBean implements Serializable {
            private int following;

            public int getFollowing() {
                return following;
            }

            /**
             * Lets a follow or unfollow be written back into the cached object.
             */
            public void setFollowing(int following) {
                this.following = following;
            }
        }
    }
}
