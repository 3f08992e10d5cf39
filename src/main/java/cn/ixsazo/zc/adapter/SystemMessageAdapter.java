/*
 * Shows order, wealth or system messages, one per row, with the title, the time formatted by
 * StringUtil.getTime and the content. The owner supplies the rows through setData. Until then the
 * adapter holds an empty list and shows nothing.
 */
package cn.ixsazo.zc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.entity.SystemMessageEntity;
import cn.ixsazo.zc.util.StringUtil;

import java.util.ArrayList;

/**
 * 订单 / 财富 / 系统消息列表：一行一条，标题、时间与内容
 */
public class SystemMessageAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Starts empty rather than null, so getCount returns 0 before setData is called.
	 */
	private ArrayList<SystemMessageEntity.SystemMessageItemEntity> data = new ArrayList<SystemMessageEntity.SystemMessageItemEntity>();

	public SystemMessageAdapter(Context context) {
		this.context = context;
	}

	/**
	 * This swaps the reference without a redraw, so the caller must call notifyDataSetChanged
	 * afterwards. The argument must not be null, because getCount calls size on it.
	 */
	public void setData(ArrayList<SystemMessageEntity.SystemMessageItemEntity> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against parent without attaching keeps the row's XML layout parameters.
			// The recycled view is then refilled on every call.
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_system_message, parent, false);
		}
		SystemMessageEntity.SystemMessageItemEntity item = data.get(position);
		((TextView) convertView.findViewById(R.id.tv_system_message_title)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.tv_system_message_time)).setText(StringUtil.getTime(item.getCtime(), true));
		((TextView) convertView.findViewById(R.id.tv_system_message_content)).setText(item.getContent());
		return convertView;
	}
}
