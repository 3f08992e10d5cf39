/*
 * Shows the chosen tags in a grid, each drawn as selected. A tap reaches the listener only after
 * setListener has been called with isEnable true. Until then, or when isEnable is false, taps do
 * nothing, so the same adapter can serve a read-only display.
 */
package cn.ixsazo.zc.t4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.model.ModelMyTag;

import java.util.List;

/**
 * 已选的标签；可编辑时点一个标签交给监听（移除它）
 */
public class AdapterMyTag extends BaseAdapter {

	public interface onMyTagClickListener {
		void onTagClick(int position);
	}

	private final Context context;
	private final List<ModelMyTag> list;
	private onMyTagClickListener listener;
	/**
	 * Defaults to true, but with no listener set a tap still does nothing.
	 */
	private boolean isEnable = true;

	public AdapterMyTag(Context context, List<ModelMyTag> list) {
		this.context = context;
		this.list = list;
	}

	public void setListener(onMyTagClickListener listener, boolean isEnable) {
		this.listener = listener;
		this.isEnable = isEnable;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_marker_tag, parent, false);
		}
		TextView tv_tag = (TextView) convertView.findViewById(R.id.tv_marker_tag);
		tv_tag.setText(list.get(position).getTag_name());
		// Every item here is already chosen, so all tags share the selected look.
		tv_tag.setSelected(true);
		tv_tag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both values are read at click time, so a later setListener call also affects
				// rows that are already bound.
				if (isEnable && listener != null) {
					// Passes only the position; the listener must look the tag up in this same
					// list for the index to match.
					listener.onTagClick(position);
				}
			}
		});
		return convertView;
	}
}
