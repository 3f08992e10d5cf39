/*
 * Callbacks with one method per outcome of an operation: success, error or cancel.
 */
package cn.ixsazo.zc.t4.android.Listener;

/**
 * 一次操作（如关注）的结果回调
 */
public interface ListenerSociax {
    void onTaskSuccess();

    void onTaskError();

    void onTaskCancle();
}
