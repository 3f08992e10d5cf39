package cn.ixsazo.zc.android.server.iserver;

/**
 * 类描述：   用来提示自定义的ViewHolder应该如何响应滑动/拖动的
 */
public interface ViewHolderTouchHelper
{
    //在拖动或滑动的时候被调用
    void onItemSelected();
    //在拖动或滑动的结束的时候调用
    void onItemClear();
}
