package cn.ixsazo.zc.android.config;

/**
 * 各地方的广告配置
 */
public class Config {

    /**
     * 启动页面广告配置
     */
    public static class SpalshAdConfig{

        /**
         * 启动页面广告匹配启用图片名称关键字
         */
        public static String SP_KEY_SplashImgName = "SplashImgName";

        /**
         * 启动页面广告匹配启用图片对应跳转链接关键字
         */
        public static String SP_KEY_SplashAdUrl = "splashAdUrl";

        /**
         * 启动页面广告匹配跳转格式关键字
         */
        public static String SP_KEY_SplashFunctionName = "SplashFunctionName";
    }
}
