/*
 * Keeps one ListData of ModelWeibo shared by the adapter and the loader: getServiceList either
 * clears it and fills the first page, or appends the next page found through the last item's weibo
 * id. initData makes the first load, and the pull-to-refresh callbacks make later ones. The uid
 * comes from the ActivityUserInfo_2 given to initContext, so that call has to come before
 * initData.
 */
package cn.ixsazo.zc.android.personal.homepage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.personal.homepage.api.PersonalHomePageApi;
import cn.ixsazo.zc.android.server.ui.ActivityServiceDetail;
import cn.ixsazo.zc.commonutils.GlideUtils;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.android.fragment.FragmentSociax;
import cn.ixsazo.zc.t4.android.user.ActivityUserInfo_2;
import cn.ixsazo.zc.t4.model.ListData;
import cn.ixsazo.zc.t4.model.ModelWeibo;
import cn.ixsazo.zc.util.StringUtil;
import cn.ixsazo.zc.util.ToastUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;

/**
 * 用户主页的“服务”页：他在架上的服务（Weibo/user_timeline，type=service），新的在前，
 * 下拉刷新、上拉加载更多；点一行打开服务详情。先调用 initContext
 */
public class FragmentPersonHomPageServce extends FragmentSociax {
	/**
	 * Read only for users.getUid() in getServiceList.
	 */
	private ActivityUserInfo_2 context;
	private PullToRefreshListView pull_refresh_list;
	private View default_service_bg;
	/**
	 * Holds every page loaded so far in reply order; the adapter reads it directly, so each change
	 * is followed by notifyDataSetChanged.
	 */
	private final ListData<ModelWeibo> list = new ListData<ModelWeibo>();
	private BaseAdapter serviceAdapter;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_person_service;
	}

	@Override
	public void initView() {
		default_service_bg = findViewById(R.id.default_service_bg);
		pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH turns on pull-down refresh and pull-up load-more.
		pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
		serviceAdapter = new BaseAdapter() {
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
				// Rows are recycled, so the title and price are set anew for every position,
				// including an empty price when there is no service.
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_person_service, parent, false);
				}
				ModelWeibo weibo = list.get(position);
				((TextView) convertView.findViewById(R.id.tv_service_title)).setText(weibo.getContent());
				String price = "";
				if (weibo.getService() != null) {
					// The money is formatted by StringUtil.getMsyPrice and followed by the unit,
					// giving "¥" + price + "/" + unit.
					price = "¥" + StringUtil.getMsyPrice(weibo.getService().getMoney()) + "/" + weibo.getService().getUnit();
				}
				((TextView) convertView.findViewById(R.id.tv_service_price)).setText(price);
				ImageView cover = (ImageView) convertView.findViewById(R.id.iv_service_cover);
				// Only the first attached image is used, in its small size, as the cover.
				if (!weibo.getAttachImage().isEmpty()) {
					try {
						GlideUtils.createGlideImpl(weibo.getAttachImage().get(0).getSmall(), getActivity()).into(cover);
					} catch (IllegalArgumentException e) {
						// 界面已关闭
					}
				}
				return convertView;
			}
		};
		pull_refresh_list.setAdapter(serviceAdapter);
	}

	@Override
	public void initIntentData() {
	}

	@Override
	public void initListener() {
		pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getServiceList(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getServiceList(false);
			}
		});
		pull_refresh_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition goes through the list's own adapter, so it accounts for any
				// header rows the pull-to-refresh list places before the items.
				ModelWeibo weibo = (ModelWeibo) parent.getItemAtPosition(position);
				ActivityServiceDetail.callActivity(getActivity(), weibo.getWeiboId(), false, null, -1);
			}
		});
	}

	@Override
	public void initData() {
		getServiceList(true);
	}

	private void getServiceList(final boolean isRefresh) {
		RequestParams params = new RequestParams();
		params.put("uid", context.users.getUid());
		params.put("type", "service");
		// A refresh, or a load-more on an empty list, sends max_id 0; otherwise the last item's
		// weibo id marks where the next page starts, e.g. id 500 asks for the next 20 from 500.
		params.put("max_id", isRefresh || list.isEmpty() ? 0 : list.get(list.size() - 1).getWeiboId());
		params.put("count", 20);
		ApiHttpClient.get(new String[] { PersonalHomePageApi.MOD_WEIBO_NAME, PersonalHomePageApi.USER_TIMELINE }, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						// The spinner stops first so it ends whether the reply parses or not.
						pull_refresh_list.onRefreshComplete();
						ListData<ModelWeibo> page = new ListData<ModelWeibo>();
						try {
							JSONArray array = new JSONArray(responseString);
							for (int i = 0; i < array.length(); i++) {
								page.add(new ModelWeibo(array.getJSONObject(i), true));
							}
						} catch (Exception e) {
							// A parse failure drops the whole page and returns, leaving the
							// current list unchanged.
							ToastUtils.showToastBottom(R.string.list_refresh_no_data);
							return;
						}
						// Old items are cleared only after the new page parsed, so a bad reply
						// keeps what was shown.
						if (isRefresh) {
							list.clear();
						} else if (page.isEmpty()) {
							ToastUtils.showToastBottom(R.string.list_load_no_data);
						}
						list.addAll(page);
						serviceAdapter.notifyDataSetChanged();
						// The placeholder shows whenever the list ends up empty after a reply.
						default_service_bg.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						pull_refresh_list.onRefreshComplete();
						ToastUtils.showToastBottom(R.string.network_unavailable);
					}
				});
	}

	public void initContext(ActivityUserInfo_2 context) {
		this.context = context;
	}
}
