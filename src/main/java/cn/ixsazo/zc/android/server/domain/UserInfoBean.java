/*
 * Read-only record of one user who liked a service, plus a nested follow flag. The only mutable
 * state is FollowStatus.following, so a follow or unfollow can be shown by changing it in place
 * without rebuilding the record.
 */
package cn.ixsazo.zc.android.server.domain;

import java.io.Serializable;

/**
 * 赞过服务的一个用户（Weibo/weibo_diggs 的数组项）
 * id 为这条赞的 id（翻页用的 max_id），follow_status.following 为当前用户是否已关注他（1 已关注，0 未关注）
 */
public class UserInfoBean implements Serializable {
    private String id;
    private String uid;
    private String uname;
    private String avatar;
    private String intro;
    private FollowStatus follow_status;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getIntro() {
        return intro;
    }

    public FollowStatus getFollow_status() {
        return follow_status;
    }

    /**
     * Mirrors the nested follow_status object; following is an int, so compare it with 1 or 0
     * rather than treating it as a boolean.
     */
    public static class FollowStatus implements Serializable {
        private int following;

        public int getFollowing() {
            return following;
        }

        public void setFollowing(int following) {
            this.following = following;
        }
    }
}
