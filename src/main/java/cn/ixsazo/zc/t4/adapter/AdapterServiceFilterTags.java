/*
 * Lists service-type groups. Each row shows a group title and a grid of its tags through a new
 * AdapterTagList, which receives the shared tag listener. Every element must be a
 * ModelUserTagandVerify even though the list type is SociaxItem, because getView casts it.
 * setListener should be called before rows are bound, since each grid adapter captures the
 * listener when the row is bound.
 */
package cn.ixsazo.zc.t4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.component.GridViewMyTag;
import cn.ixsazo.zc.t4.model.ListData;
import cn.ixsazo.zc.t4.model.ModelUserTagandVerify;
import cn.ixsazo.zc.t4.model.SociaxItem;

/**
 * 服务类型的分组列表：每行是组名与组里的标签
 */
public class AdapterServiceFilterTags extends BaseAdapter {
	private final Context context;
	/**
	 * Null until setList is called, and getCount treats null as empty.
	 */
	private ListData<SociaxItem> list;
	private AdapterTagList.onItemTagClickListener listener;

	public AdapterServiceFilterTags(Context context) {
		this.context = context;
	}

	public void setListener(AdapterTagList.onItemTagClickListener listener) {
		this.listener = listener;
	}

	public void setList(ListData<SociaxItem> list) {
		this.list = list;
		// Notifies at once, so the rows rebind with the new groups.
		notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_marker_tag_group, parent, false);
		}
		// The cast throws if an element is any other SociaxItem type.
		ModelUserTagandVerify group = (ModelUserTagandVerify) list.get(position);
		((TextView) convertView.findViewById(R.id.tv_marker_tag_group)).setText(group.getTitle());
		((GridViewMyTag) convertView.findViewById(R.id.gv_marker_tag_group))
				.setAdapter(new AdapterTagList(context, group.getChild(), listener));
		return convertView;
	}
}
