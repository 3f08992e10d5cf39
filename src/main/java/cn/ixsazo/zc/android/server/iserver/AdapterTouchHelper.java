package cn.ixsazo.zc.android.server.iserver;

import android.support.v7.widget.RecyclerView;

/**
 * 类描述：   重写该接口，实现拖动和滑动后的具体业务处理
 */
public interface AdapterTouchHelper
{
    //数据交换
    boolean onItemMove(int fromPosition, int toPosition);

    //滑动业务操作
    void onItemSwipe(RecyclerView.ViewHolder viewHolder, int direction);
}
