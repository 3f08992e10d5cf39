/*
 * Supplies WheelView with one centred TextView per string and tells registered wheels to rebuild
 * when the strings are replaced. setItems swaps the list and calls notifyChanged, which reaches
 * each wheel's DataSetObserver. The wheel then calls getItem for rows in range and getEmptyItem
 * for padding rows.
 */
package cn.ixsazo.zc.widget.CityWheelView.Adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.ixsazo.zc.R;

/**
 * 滚轮的文字适配器：每项一行文字；setItems 换数据并告知滚轮重画
 */
public class TextWheelAdapter implements WheelViewAdapter {
	private final Context context;
	/**
	 * Starts empty, so getItemsCount returns 0 before setItems is first called.
	 */
	private List<String> items = new ArrayList<String>();
	private final DataSetObservable observable = new DataSetObservable();

	public TextWheelAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List<String> items) {
		// Keeps the caller's list itself; edits made to it later are drawn only when the wheel
		// next rebuilds its rows.
		this.items = items;
		observable.notifyChanged();
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// index must be in 0..getItemsCount()-1; WheelView checks this before calling.
		TextView tv = getEmptyItem(convertView, parent);
		tv.setText(items.get(index));
		return tv;
	}

	@Override
	public TextView getEmptyItem(View convertView, ViewGroup parent) {
		// The wheel's old row is reused when it is a TextView, so style and text are reset here on
		// every call.
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(16);
		tv.setTextColor(context.getResources().getColor(R.color.service_text));
		// Clearing matters for reused views: a padding row would otherwise keep the text of the
		// item it showed before.
		tv.setText("");
		return tv;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
