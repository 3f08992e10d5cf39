/*
 * Callback a list owner supplies so its adapter can ask for a reload.
 */
package cn.ixsazo.zc.android.server.manager;

public interface OnRefreshOrderListener {
    public void onRefresh();
}
