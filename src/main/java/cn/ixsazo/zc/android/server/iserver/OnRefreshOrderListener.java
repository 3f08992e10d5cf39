/*
 * Listener exposing one onRefresh callback that takes no arguments.
 */
package cn.ixsazo.zc.android.server.iserver;

public interface OnRefreshOrderListener
{
    void onRefresh();
}
