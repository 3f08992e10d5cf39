/*
 * Callback passing two boolean flags to its implementer, such as ActivityMyServer.
 */
package cn.ixsazo.zc.android.server.iserver;

/**
 * 文件名：AdapterServiceChangeListen.java
 * 功能说明：适配器服务切换监听接口
 */
public interface AdapterServiceChangeListen
{
    void update(boolean undercarriagel, boolean update);
}
