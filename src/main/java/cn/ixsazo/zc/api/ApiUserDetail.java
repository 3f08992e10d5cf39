/*
 * Holds only the mod and act names for the user-detail request.
 */
package cn.ixsazo.zc.api;

/**
 * 用户详情接口：参数 uid，返回 UserDetailEntity
 */
public class ApiUserDetail {
    public static final String MOD_NAME = "UserExt";
    public static final String USER_DETAIL = "user_detail";
}
