/*
 * Fetches the service areas from the server into a list, keeps the ids of the areas the user has
 * tapped, and hands that id list to a listener after each tap. Construction inflates the layout,
 * builds the adapter and starts the first load. A refresh row takes the list's place when a load
 * fails and reloads when tapped. Each successful load refills the area list and clears every
 * selection, and the host fragment can clear selections or reload through selectClear and
 * resetData.
 */
package cn.ixsazo.zc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.entity.ServiceAreaEntity;
import cn.ixsazo.zc.t4.adapter.AdapterAddressList;
import cn.ixsazo.zc.t4.adapter.AdapterServiceFilterAddress;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.android.fragment.HomeDemandFragment;
import cn.ixsazo.zc.t4.component.SmallDialog;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

public class FilterAddressNoLocattionView extends LinearLayout implements
		AdapterAddressList.onItemAddressClickListener,
		HomeDemandFragment.FilterDemandSelectInterFace {

	private ListView service_filter_list;
	private LinearLayout llRefresh;
	private AdapterServiceFilterAddress mAdapter;
	private SmallDialog smallDialog;
	private Context mContext;

	/**
	 * Areas from the latest successful load. The adapter is given this same list object, so it is
	 * cleared and refilled in place rather than replaced.
	 */
	private ArrayList<ServiceAreaEntity> serviceAreaList = new ArrayList<ServiceAreaEntity>();
	/**
	 * Ids of the chosen areas, in tap order and each at most once. onTitleClick toggles entries
	 * and setAllUnchecked empties the list.
	 */
	private ArrayList<Integer> addressList = new ArrayList<Integer>();

	public FilterAddressNoLocattionView(Context context) {
		super(context);
		mContext = context;
		// initView must run before initListener, because initListener attaches its handler to the
		// refresh row that initView looks up.
		initView(context);
		initListener();
	}

	public FilterAddressNoLocattionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context);
		initListener();
	}

	/**
	 * Set this before the first area tap, since onTitleClick calls the listener without a null
	 * check.
	 */
	public void setiAddressSelect(addressSelectInterface iAddressSelect) {
		this.iAddressSelect = iAddressSelect;
	}

	private addressSelectInterface iAddressSelect;

	private void initView(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = mInflater.inflate(R.layout.view_service_filter, this);
		service_filter_list = (ListView) layout
				.findViewById(R.id.service_filter_list);
		llRefresh = (LinearLayout) layout
				.findViewById(R.id.ll_refresh);
		// The adapter is attached to the ListView only after the first successful load.
		mAdapter = new AdapterServiceFilterAddress(context, false);
		mAdapter.setAddressClickListener(this);
		smallDialog = new SmallDialog(mContext, "请稍后...");
		getServiceArea();
	}

	private void initListener() {
		llRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getServiceArea();

			}
		});

	}

	/**
	 * Requests every service area with state set to 1 and shows the wait dialog until the request
	 * ends, whatever the outcome.
	 */
	private void getServiceArea() {
		smallDialog.show();
		final RequestParams params = new RequestParams();
		params.put("state", 1);

		ApiHttpClient.get(new String[] { "WeiboExt", "getAllServiceArea" },
				params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {
						llRefresh.setVisibility(View.GONE);
						service_filter_list.setVisibility(View.VISIBLE);
						int length = response.length();
						Gson gson = new Gson();
						serviceAreaList.clear();
						// An element that raises JSONException is logged and skipped, and the
						// remaining elements still load.
						for (int i = 0; i < length; i++) {
							try {
								ServiceAreaEntity mServiceAreaEntity = gson
										.fromJson(response.getString(i),
												ServiceAreaEntity.class);
								serviceAreaList.add(mServiceAreaEntity);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						mAdapter.setServiceAreaEntities(serviceAreaList);
						service_filter_list.setAdapter(mAdapter);
						// A freshly loaded list always starts with every area and child area
						// unselected, and with no area id chosen.
						setAllUnchecked();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Only the visibility changes here; the previous area list and the chosen
						// ids stay in memory.
						llRefresh.setVisibility(View.VISIBLE);
						service_filter_list.setVisibility(View.GONE);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// The library calls onFinish after both success and failure, so the dialog
						// is dismissed either way.
						smallDialog.dismiss();
					}
				});
	}

	/**
	 * Empties the chosen ids, marks every area and each of its child areas unselected, then
	 * redraws the list.
	 */
	private void setAllUnchecked() {
		addressList.clear();
		if (serviceAreaList != null) {

			for (int i = 0; i < serviceAreaList.size(); i++) {
				serviceAreaList.get(i).setSelected(false);
				if (serviceAreaList.get(i).getChild() != null
						&& serviceAreaList.get(i).getChild().size() > 0) {
					List<ServiceAreaEntity.AreaChild> childs = serviceAreaList.get(i).getChild();
					for (int j = 0; j < childs.size(); j++) {
						childs.get(j).setSelected(false);
					}
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onTitleClick(String title, int position, String id) {
		// Toggles the tapped id. If addressList holds [3, 7], tapping id "7" removes it and leaves
		// [3]; tapping "5" next gives [3, 5]. The id must parse as an int, or parseInt throws
		// NumberFormatException.
		boolean isAdd = true;
		int thisID = Integer.parseInt(id);
		if (addressList.size() != 0) {
			int size = addressList.size();
			for (int i = 0; i < size; i++) {
				// The Integer element is unboxed before the comparison, so the ids are compared by
				// value.
				if (addressList.get(i) == thisID) {
					isAdd = false;
					addressList.remove(i);
					break;
				}
			}
			if (isAdd) {
				addressList.add(thisID);
			}
		} else
			addressList.add(thisID);
		// The listener receives the view's own list object, so later taps and clears also change
		// what it holds.
		iAddressSelect.selectAddress(addressList);
	}

	// 监听地址选择 条目的上一层
	public interface addressSelectInterface {
		void selectAddress(ArrayList<Integer> address);
	}

	@Override
	public void selectClear() {
		setAllUnchecked();
	}

	@Override
	public void resetData() {
		getServiceArea();
	}

}
