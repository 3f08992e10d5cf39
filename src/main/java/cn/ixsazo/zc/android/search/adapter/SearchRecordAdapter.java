/*
 * Backs a RecyclerView of past search keys plus one trailing footer row that clears the history,
 * which appears only when the list is non-empty. getItemViewType picks the row kind from the
 * position relative to the list size, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder wires the clicks: key rows call the fragment's listener, and the footer opens a
 * confirmation dialog. The dialog builder is created lazily with the first footer view, and the
 * dialog is built once and reused.
 */
package cn.ixsazo.zc.android.search.adapter;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.search.domain.SearchRecordBean;
import cn.ixsazo.zc.android.search.ui.SearchRecordFragment;
import cn.ixsazo.zc.db.SearchRecordSqlHelper;
import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.t4.android.popupwindow.PopUpWindowAlertDialog;

import java.util.List;

public class SearchRecordAdapter extends
        RecyclerView.Adapter<SearchRecordAdapter.ViewHolder> {

    /**
     * Held by reference, so clearing it from the dialog also empties the list the caller passed
     * in.
     */
    private final List<SearchRecordBean> mValues;
    private final SearchRecordFragment.OnSearchRecordClick mListener;
    private static final int TYPE_NORMAL = 1;// 普通布局
    private static final int TYPE_FOOTER = 2;// 底部布局

    private PopUpWindowAlertDialog.Builder builder;
    private PopUpWindowAlertDialog dialog;

    public SearchRecordAdapter(List<SearchRecordBean> items,
                               SearchRecordFragment.OnSearchRecordClick listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_NORMAL) {
            view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyclerview_delete_dark, parent, false);
            // The builder needs a Context, so it is made from the first footer's parent.
            // showAlertDialog depends on this having run, which it has by the time a footer can be
            // clicked.
            if(builder == null){
                builder = new PopUpWindowAlertDialog.Builder(parent.getContext());
            }
        }
        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (holder.viewType == TYPE_NORMAL && position < mValues.size()) {// 正常布局
            holder.mItem = mValues.get(position);
            holder.searchKeyView.setText(mValues.get(position).getSearchKey());
            // The click reads holder.mItem when it happens rather than capturing the position, so
            // it reports whichever item the recycled holder last showed.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.recordClickAction(holder.mItem);
                    }
                }
            });
        } else { // 底部脚布局
            holder.footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAlertDialog();
                }
            });
        }
    }

    private void showAlertDialog(){
        // Built only on the first call; later calls reuse the same dialog, so its message and
        // buttons are fixed from then on.
        if(dialog == null){
            builder.setMessage("是否要清空历史记录？",18);
            builder.setTitle(null,0);
            builder.setPositiveButton("清空", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clearing the stored records and then the in-memory list before notifying
                    // makes getItemCount drop to zero, which also removes the footer row.
                    SearchRecordSqlHelper.getInstance(Quareto.getContext()).clear();
                    mValues.clear();
                    notifyDataSetChanged();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog = builder.create();
        }
        dialog.show();
    }

    @Override
    public int getItemViewType(int position) {
        // With three records, positions 0 to 2 are normal rows and position 3 is the footer. With
        // an empty list every position reports normal, although there are no rows.
        return (mValues.size() > 0) && (position == mValues.size()) ? TYPE_FOOTER: TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer, added only when there is at least one record. For example,
        // three records give a count of 4, and none give 0.
        return mValues.size() == 0 ? 0 : mValues.size() + 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView searchKeyView;
        public final View mView;
        public SearchRecordBean mItem;
        public final int viewType;
        public LinearLayout footer;

        /**
         * Only the view for this holder's type is looked up: normal rows use the platform text1
         * view, and footers use the tv_right container.
         */
        public ViewHolder(View view, int viewType) {
            super(view);
            mView = view;
            this.viewType = viewType;
            if (viewType == TYPE_NORMAL) {
                searchKeyView = (TextView) view.findViewById(android.R.id.text1);
            } else {
                footer = (LinearLayout) view.findViewById(R.id.tv_right);
            }
        }
    }
}
