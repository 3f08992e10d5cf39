/*
 * Shows a group of tag items, one TextView per Child, and highlights each tag whose Child reports
 * checked through the view's selected state. Tapping a tag passes its title, row position and id
 * to the listener given at construction. The adapter never changes the checked flag itself, so the
 * caller must update the list and refresh the adapter to move the highlight.
 */
package cn.ixsazo.zc.t4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.model.ModelUserTagandVerify;

import java.util.List;

/**
 * 一组里的标签，选中的标签高亮；点一个标签交给监听（标签名、位置、标签 id）
 */
public class AdapterTagList extends BaseAdapter {

	public interface onItemTagClickListener {
		void onTitleClick(String title, int position, String id);
	}

	private final Context context;
	private final List<ModelUserTagandVerify.Child> list;
	private final onItemTagClickListener listener;

	public AdapterTagList(Context context, List<ModelUserTagandVerify.Child> list, onItemTagClickListener listener) {
		this.context = context;
		this.list = list;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem and getView are never asked for a row of it.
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
		final ModelUserTagandVerify.Child child = list.get(position);
		TextView tv_tag = (TextView) convertView.findViewById(R.id.tv_marker_tag);
		tv_tag.setText(child.getTitle());
		tv_tag.setSelected(child.isChecked());
		// The click handler is set again on every bind, so a recycled row reports its current
		// position and Child, not those it was first built for.
		tv_tag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onTitleClick(child.getTitle(), position, child.getId());
				}
			}
		});
		return convertView;
	}
}
