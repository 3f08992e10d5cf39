/*
 * Shows one row per tag group: the group title plus a GridView of that group's children, with a
 * new FilterTagListAdapter built on each bind. A tag tap flips that child's checked flag in the
 * shared model list, redraws the groups and then forwards title, position and id to the outer
 * listener, if one is set. The checked state lives in the ModelUserTagandVerify children, so it
 * survives the redraw and can be read by whoever owns the list.
 */
package cn.ixsazo.zc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.adapter.FilterTagListAdapter;
import cn.ixsazo.zc.t4.model.ModelUserTagandVerify;

import java.util.List;

/**
 * 兴趣标签筛选：每组一行，组名与其下的标签。点一个标签切换它的选中，再交给监听
 */
public class InterestLabelAdapter extends BaseAdapter {
    private final Context context;
    private final List<ModelUserTagandVerify> list;
    /**
     * This listener is optional and is read at tap time, so it can be set after the adapter is
     * attached.
     */
    private FilterTagListAdapter.onItemTagClickListener listener;

    public InterestLabelAdapter(Context context, List<ModelUserTagandVerify> list) {
        this.context = context;
        this.list = list;
    }

    public void setListener(FilterTagListAdapter.onItemTagClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_marker_tag_group, parent, false);
        }
        final ModelUserTagandVerify group = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_marker_tag_group)).setText(group.getTitle());
        ((GridView) convertView.findViewById(R.id.gv_marker_tag_group)).setAdapter(new FilterTagListAdapter(context,
                group.getChild(), new FilterTagListAdapter.onItemTagClickListener() {
                    @Override
                    public void onTitleClick(String title, int position, String id) {
                        // Here position is the index inside group.getChild() reported by the inner
                        // grid. It is not the outer row position, which it shadows.
                        ModelUserTagandVerify.Child child = group.getChild().get(position);
                        child.setChecked(!child.isChecked());
                        // This re-runs getView for the visible rows, which rebuilds each grid so
                        // the flipped flag is drawn.
                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onTitleClick(title, position, id);
                        }
                    }
                }));
        return convertView;
    }
}
