package cn.ixsazo.zc.android.server.iserver;

import android.support.v7.widget.RecyclerView;

/**
 * Lets a row ask its owner to begin a swipe on the given holder.
 */
public interface OnStartSwipeListener
{
    /**
     * Called when a view is requesting a start of a swipe
     *
     * @param viewHolder The ViewHolder which should be swiped by the ItemTouchHelper
     */
    void onSwipe(RecyclerView.ViewHolder viewHolder);
}
