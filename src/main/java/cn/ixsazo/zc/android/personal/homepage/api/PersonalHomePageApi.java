package cn.ixsazo.zc.android.personal.homepage.api;

/**
 * 个人主页相关的常用参数抽取Api
 */
public class PersonalHomePageApi {

    /**
     * 扩展模型名
     */
    public static String MOD_EXT_NAME = "UserExt";

    /**
     * 用户晒图
     */
    public static String USER_STORY_SHOW = "userStoryShow";
}
