/*
 * Loads the profile owner's demand list from the DemandExt/demandList endpoint in pages of 20 and
 * shows it in a pull-to-refresh list. Pulling down reloads from max_id 0 and replaces the rows.
 * Pulling up sends the id of the last loaded item as max_id and appends the next page. The fetched
 * items go into one list that the adapter also reads, and list changes become visible through
 * notifyDataSetChanged. initContext must be called first, because loading and adapter setup both
 * read context.users.
 */
package cn.ixsazo.zc.android.personal.homepage;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.adapter.HomeDemandListAdapter;
import cn.ixsazo.zc.entity.TouristDemandEntity;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.android.fragment.FragmentSociax;
import cn.ixsazo.zc.t4.android.user.ActivityUserInfo_2;
import cn.ixsazo.zc.unit.SociaxUIUtils;
import cn.ixsazo.zc.util.StringUtil;
import cn.ixsazo.zc.util.ToastUtils;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

public class FragmentPersonHomePageDemand extends FragmentSociax implements AbsListView.OnScrollListener {
	/**
	 * Holds the id of the last item received, sent as max_id on the next pull-up.
	 */
	private String demand_id; // 上拉加载
	private ArrayList<TouristDemandEntity.DataBean> list = new ArrayList<>();
	private LinearLayout default_share_bg; // 没有动态时的背景
	private PullToRefreshListView pull_refresh_list;
	private ListView listView;
	private HomeDemandListAdapter adapterdemand; // 需求adapter
	/**
	 * Only ever written by onScroll; nothing in this class reads it.
	 */
	private int firstVisibleItem = 0;// 当前显示的位置
	private ActivityUserInfo_2 context;
	private boolean fullscreen = false;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_person_demand;
	}

	@Override
	public void initView() {
		default_share_bg = (LinearLayout) findViewById(R.id.default_share_bg);
		pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// The empty background starts visible and is hidden only once a response leaves the list
		// non-empty.
		default_share_bg.setVisibility(View.VISIBLE);
		listView = pull_refresh_list.getRefreshableView();
		listView.setDivider(new ColorDrawable(0xffdddddd));
		listView.setDividerHeight(1);
		pull_refresh_list.setOnScrollListener(this);
		// OnRefreshListener2 gives pull-down and pull-up separate callbacks, so each direction
		// maps to a refresh or a load-more call.
		pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getDemandList(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getDemandList(false);
			}
		});

		getDemandList(true);
	}

	public void getDemandList(final boolean isRefresh) {
		SociaxUIUtils soc = new SociaxUIUtils();
		if (!soc.isNetworkConnected(getActivity())) {
			ToastUtils.showToastBottom(R.string.network_unavailable);
			// Without this the pull indicator would keep spinning, because no response callback
			// will arrive.
			pull_refresh_list.onRefreshComplete();
			return;
		}

		RequestParams params = new RequestParams();
		if (isRefresh) {
			params.put("max_id", 0);
		} else {
			params.put("max_id", demand_id);
		}
		params.put("count", 20);
		params.put("type", 2);
		params.put("user_id", context.users.getUid());
		// The request is asynchronous; every UI change below happens inside these callbacks.
		ApiHttpClient.get(new String[] { "DemandExt", "demandList" }, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				// Posted before the empty-body check, so the indicator also stops when the body is
				// empty and nothing is parsed.
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						pull_refresh_list.onRefreshComplete();
					}
				});
				if (StringUtil.isEmpty(response)) {
					return;
				}
				Gson gson = new Gson();
				TouristDemandEntity demandEntity = gson.fromJson(response, TouristDemandEntity.class);
				// Status 1 is the only success case; any other status leaves the list untouched
				// and only shows a toast.
				if (demandEntity.getStatus() == 1) {
					int size = 0;
					if (demandEntity.getData() == null) {
						size = 0;
					} else {
						size = demandEntity.getData().size();
					}
					// Clearing happens only after a successful response, so a failed refresh keeps
					// the rows already shown.
					if (isRefresh) {
						list.clear();
					}
					if (size != 0) {
						for (int j = 0; j < size; j++) {
							TouristDemandEntity.DataBean demandEntityData = demandEntity.getData().get(j);
							list.add(demandEntityData);
						}
						// For example, if a page of 20 ends with demand_id "57", the next pull-up
						// sends max_id 57. An empty page leaves the cursor unchanged.
						demand_id = demandEntity.getData().get(size - 1).getDemand_id();// 最后一个id赋值
					}
					new Handler().post(new Runnable() {

						@Override
						public void run() {
							if (list.size() == 0) {
								if (default_share_bg.getVisibility() != View.VISIBLE) {
									default_share_bg.setVisibility(View.VISIBLE);
								}
							} else {
								default_share_bg.setVisibility(View.GONE);
							}
							// The adapter holds the same list instance, so this is enough to show
							// the appended or cleared rows.
							adapterdemand.notifyDataSetChanged();
						}
					});
					// A refresh warns only when the whole list is empty. A pull-up warns whenever
					// the new page is empty, even if earlier rows remain.
					if (isRefresh && list.size() == 0) {
						ToastUtils.showToastBottom(R.string.list_refresh_no_data);
					} else if (!isRefresh && size == 0) {
						ToastUtils.showToastBottom(R.string.list_load_no_data);
					}
				} else {
					if (isRefresh) {
						ToastUtils.showToastBottom(R.string.list_refresh_no_data);
					} else {
						ToastUtils.showToastBottom(R.string.list_load_no_data);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						pull_refresh_list.onRefreshComplete();
					}
				});
			}
		});
	}

	@Override
	public void initIntentData() {

	}

	@Override
	public void initListener() {
	}

	@Override
	public void initData() {
		// Passes the same list that getDemandList fills, which ties the adapter's contents to this
		// fragment's field.
		adapterdemand = new HomeDemandListAdapter(getActivity(), list, context.users);
		pull_refresh_list.setAdapter(adapterdemand);
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {

	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	/**
	 * Must be called before the view is set up, since initView starts a load that reads
	 * context.users.
	 */
	public void initContext(ActivityUserInfo_2 context) {
		this.context = context;
	}
}
