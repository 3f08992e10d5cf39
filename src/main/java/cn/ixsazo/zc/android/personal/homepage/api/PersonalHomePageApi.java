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

    /**
     * 用户已通过的认证（证书），参数 uid
     */
    public static String USER_VERIFIED = "user_verified";

    /**
     * 动态模型名
     */
    public static String MOD_WEIBO_NAME = "Weibo";

    /**
     * 用户的动态，参数 uid、type（service 为他在架上的服务，weibo 为他的分享）、max_id、count
     */
    public static String USER_TIMELINE = "user_timeline";
}
