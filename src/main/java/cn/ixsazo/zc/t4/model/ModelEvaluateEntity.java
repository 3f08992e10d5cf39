/*
 * Review record with getters only; every field, level and ctime included, is a string.
 */
package cn.ixsazo.zc.t4.model;

import java.io.Serializable;

/**
 * 服务的一条评价（WeiboExt/service_comment_list 的 data 项）
 * level：1 好评，0 中评，-1 差评；ctime 为 unix 秒
 */
public class ModelEvaluateEntity implements Serializable {
    private String comment_id;
    private String uname;
    private String avatar;
    private String content;
    /**
     * Kept as a string, so compare it with "1", "0" or "-1", not with numbers.
     */
    private String level;
    /**
     * Seconds as text; parse it and multiply by 1000 to get milliseconds.
     */
    private String ctime;

    public String getComment_id() {
        return comment_id;
    }

    public String getUname() {
        return uname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getLevel() {
        return level;
    }

    public String getCtime() {
        return ctime;
    }
}
