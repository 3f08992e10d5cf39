/*
 * Contract that a wheel view uses to count items, build item and empty views with convertView
 * reuse, and observe data changes.
 */
package cn.ixsazo.zc.widget.CityWheelView.Adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	int getItemsCount();

	View getItem(int index, View convertView, ViewGroup parent);

	View getEmptyItem(View convertView, ViewGroup parent);

	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);
}
