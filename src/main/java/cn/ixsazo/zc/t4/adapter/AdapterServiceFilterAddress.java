/*
 * Builds the area filter. Each row shows a province title and a grid of its cities through
 * AdapterAddressList, with this adapter acting as the grid's listener. Taps on either level arrive
 * at onTitleClick, which goes through every province and city, flips the matching one, and clears
 * the others in single mode. It then refreshes and forwards the tap. The selection flags live in
 * the area objects themselves, so they survive rebinding and are visible to anyone holding the
 * same list.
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
import cn.ixsazo.zc.t4.component.GridViewMyTag;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务地区的筛选列表：每行是一个省（可点）与它下面的市。点一个地区切换它的选中状态，
 * 再交给 setAddressClickListener 的监听（名称、位置、地区 id）；单选时先清掉别的选中
 */
public class AdapterServiceFilterAddress extends BaseAdapter implements AdapterAddressList.onItemAddressClickListener {
	private final Context context;
	private final boolean isSingle;
	/**
	 * Starts empty so getCount is 0 before data arrives; setServiceAreaEntities may store null,
	 * which getCount also handles.
	 */
	private ArrayList<ServiceAreaEntity> serviceAreaEntities = new ArrayList<ServiceAreaEntity>();
	private AdapterAddressList.onItemAddressClickListener addressClickListener;

	/**
	 * @param isSingle 是否只能选一个地区
	 */
	public AdapterServiceFilterAddress(Context context, boolean isSingle) {
		this.context = context;
		this.isSingle = isSingle;
	}

	public void setAddressClickListener(AdapterAddressList.onItemAddressClickListener addressClickListener) {
		this.addressClickListener = addressClickListener;
	}

	public void setServiceAreaEntities(ArrayList<ServiceAreaEntity> serviceAreaEntities) {
		// Stores the caller's list, and the toggles write into that list's elements.
		this.serviceAreaEntities = serviceAreaEntities;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return serviceAreaEntities == null ? 0 : serviceAreaEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return serviceAreaEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_filter_address_group, parent, false);
		}
		// A new city grid adapter is built on each bind, so the grid always reflects the current
		// flags.
		final ServiceAreaEntity area = serviceAreaEntities.get(position);
		TextView tv_group = (TextView) convertView.findViewById(R.id.tv_filter_address_group);
		tv_group.setText(area.getTitle());
		tv_group.setSelected(area.isSelected());
		tv_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A province tap takes the same path as a city tap.
				onTitleClick(area.getTitle(), position, String.valueOf(area.getUu_service_area_id()));
			}
		});
		((GridViewMyTag) convertView.findViewById(R.id.gv_filter_address_group))
				.setAdapter(new AdapterAddressList(context, area.getChild(), this));
		return convertView;
	}

	/**
	 * 切换 id 所指地区（省或市）的选中状态，再交给监听
	 */
	@Override
	public void onTitleClick(String title, int position, String id) {
		// The ids passed here come from String.valueOf of an int, so this parse succeeds.
		int areaId = Integer.parseInt(id);
		// Example in single mode: tapping city 3 while province 1 is selected turns city 3 on and
		// province 1 off, and tapping city 3 again turns it off, leaving nothing selected.
		for (ServiceAreaEntity area : serviceAreaEntities) {
			toggle(area.getUu_service_area_id() == areaId, area, null);
			List<ServiceAreaEntity.AreaChild> childs = area.getChild();
			if (childs != null) {
				for (ServiceAreaEntity.AreaChild child : childs) {
					toggle(child.getUu_service_area_id() == areaId, null, child);
				}
			}
		}
		// Refreshes before forwarding, so the listener sees the flags already updated.
		notifyDataSetChanged();
		if (addressClickListener != null) {
			addressClickListener.onTitleClick(title, position, id);
		}
	}

	private void toggle(boolean isTapped, ServiceAreaEntity area, ServiceAreaEntity.AreaChild child) {
		// Each call passes exactly one non-null target, either area or child.
		boolean selected = area != null ? area.isSelected() : child.isSelected();
		// The tapped item flips. In multi mode the others keep their state, so with A on, tapping
		// B leaves A and B both on; in single mode the same tap leaves only B on.
		if (isTapped) {
			selected = !selected;
		} else if (isSingle) {
			selected = false;
		}
		if (area != null) {
			area.setSelected(selected);
		} else {
			child.setSelected(selected);
		}
	}
}
