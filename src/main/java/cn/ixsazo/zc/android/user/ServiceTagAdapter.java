/*
 * Grid adapter that shows the name of each ModelMyTag in an item_marker_tag cell. The caller
 * passes the inflater once and later swaps in a whole list through bindData. Count, items and cell
 * text are all read straight from that list, and each item id is simply its position.
 */
package cn.ixsazo.zc.android.user;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.model.ModelMyTag;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务标签表格：显示每个标签的名字（含“添加标签”一格），点击由表格自己处理
 */
public class ServiceTagAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private List<ModelMyTag> list = new ArrayList<ModelMyTag>();

	public ServiceTagAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so count and cells follow whatever that list
	 * holds.
	 */
	public void bindData(ArrayList<ModelMyTag> list) {
		this.list = list;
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
		// A recycled cell offered by the grid is reused as is. A new cell is inflated with
		// attachToRoot false so the grid can add the view itself.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_marker_tag, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_marker_tag)).setText(list.get(position).getTag_name());
		return convertView;
	}
}
