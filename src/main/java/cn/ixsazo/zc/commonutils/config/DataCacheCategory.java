package cn.ixsazo.zc.commonutils.config;

/**
 * 网络请求的数据缓存策略，由 OkHttpHelper 按请求地址记录
 */
public enum DataCacheCategory {

    /**
     * 默认：直接请求网络
     */
    DEFAULT,

    /**
     * 只使用缓存数据
     */
    USE_CACHE_ONLY
}
