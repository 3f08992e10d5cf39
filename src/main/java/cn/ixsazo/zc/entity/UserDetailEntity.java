/*
 * Holds a user's id, name, avatar address and intro. It is Serializable and has only getters, so
 * it can be passed along once it has been filled.
 */
package cn.ixsazo.zc.entity;

import java.io.Serializable;

/**
 * 用户详情（ApiUserDetail.USER_DETAIL 的回复）：服务详情里显示发布者
 */
public class UserDetailEntity implements Serializable {
    private String uid;
    private String uname;
    private String avatar;
    private String intro;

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
}
