/*
 * Adapts the child areas of one province for a grid. Each row shows an area title and reflects its
 * selected flag, and a tap reports the title, row position and area id to the listener. The list
 * is fixed at construction. This class never changes selection itself: AdapterServiceFilterAddress
 * passes itself as the listener and toggles the flags there.
 */
package cn.ixsazo.zc.t4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.entity.ServiceAreaEntity;

import java.util.List;

/**
 * 一个省下的市，选中的高亮；点一个市交给监听（名称、位置、地区 id）
 */
public class AdapterAddressList extends BaseAdapter {

	/**
	 * Receives the tapped area's title, its row position and its id as a decimal string.
	 */
	public interface onItemAddressClickListener {
		void onTitleClick(String title, int position, String id);
	}

	private final Context context;
	private final List<ServiceAreaEntity.AreaChild> list;
	private final onItemAddressClickListener listener;

	public AdapterAddressList(Context context, List<ServiceAreaEntity.AreaChild> list, onItemAddressClickListener listener) {
		this.context = context;
		this.list = list;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no rows.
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
		// Reuses a recycled row; the text, the selection and the click listener are all set again
		// below, so a reused view never keeps stale values.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_filter_address, parent, false);
		}
		final ServiceAreaEntity.AreaChild child = list.get(position);
		TextView tv_address = (TextView) convertView.findViewById(R.id.tv_filter_address);
		tv_address.setText(child.getTitle());
		tv_address.setSelected(child.isSelected());
		// A new listener is made on each bind so that it captures this row's child and position.
		tv_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The int id is sent as a decimal string, so 110100 becomes "110100", and the
					// receiver parses it back.
					listener.onTitleClick(child.getTitle(), position, String.valueOf(child.getUu_service_area_id()));
				}
			}
		});
		return convertView;
	}
}
