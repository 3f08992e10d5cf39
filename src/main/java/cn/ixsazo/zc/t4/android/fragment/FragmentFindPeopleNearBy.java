/*
 * Loads nearby users page by page from FindPeople/near_people and shows them in a pull-to-refresh
 * list. The filter fields type, sex, loginTime and tagIds are shared state: the panel callbacks
 * and the reset button change them, and every request built in getPeopleList reads all of them at
 * once. A refresh asks for page 1 and replaces the list; a pull-up asks for page + 1 and appends.
 * page only moves once a reply parses. PeopleAdapter reads the same list object, so every change
 * ends with notifyDataSetChanged.
 */
package cn.ixsazo.zc.t4.android.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.commonutils.GlideUtils;
import cn.ixsazo.zc.commonutils.glideconfig.GlideCircleTransform;
import cn.ixsazo.zc.t4.adapter.AdapterMyTag;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.android.user.ActivityUserInfo_2;
import cn.ixsazo.zc.t4.model.ListData;
import cn.ixsazo.zc.t4.model.ModelUser;
import cn.ixsazo.zc.util.ToastUtils;
import cn.ixsazo.zc.widget.FilterInterestLabelView;
import cn.ixsazo.zc.widget.FilterPeopleTypeView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 附近的人（FindPeople/near_people）：最近登录的在前，下拉刷新、上拉加载下一页；点一行打开他的主页。
 * “筛选”面板按类型、性别、登录时间筛，“兴趣标签”面板按标签筛（有所选标签之一的人），“重置”清空所有条件。
 * 每改一个条件就重新取第一页
 */
public class FragmentFindPeopleNearBy extends FragmentSociax {

	/**
	 * 筛选面板：清空面板上的选中状态
	 */
	public interface FilterSelectInterFace {
		/**
		 * Called on both panels by the reset button, and on the type panel in initView.
		 */
		void selectClear();
	}

	/**
	 * Page size, sent as the count parameter of every request.
	 */
	private static final int COUNT = 20;

	private FilterPeopleTypeView near_filter_people_type;
	private FilterInterestLabelView near_filter_interest;
	private PullToRefreshListView pull_refresh_list;
	private TextView tv_near_empty;
	/**
	 * Shared by the adapter and getPeopleList. It is one final object that is only cleared and
	 * refilled, so the adapter never holds a stale reference.
	 */
	private final ListData<ModelUser> list = new ListData<ModelUser>();
	private PeopleAdapter peopleAdapter;

	/** -1 不限，1 创客，0 游客 */
	private int type = -1;
	/** -1 不限，1 男，2 女 */
	private int sex = -1;
	/** 登录时间（小时），null 为不限 */
	private String loginTime;
	/** 选中的标签 id */
	private final Set<String> tagIds = new LinkedHashSet<String>();
	/**
	 * Last page that came back and parsed. It starts at 1 because the first refresh from initData
	 * also loads page 1.
	 */
	private int page = 1;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_find_people_nearby;
	}

	@Override
	public void initView() {
		near_filter_people_type = (FilterPeopleTypeView) findViewById(R.id.near_filter_people_type);
		near_filter_interest = (FilterInterestLabelView) findViewById(R.id.near_filter_interest);
		pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		tv_near_empty = (TextView) findViewById(R.id.tv_near_empty);
		pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
		peopleAdapter = new PeopleAdapter();
		pull_refresh_list.setAdapter(peopleAdapter);
		near_filter_people_type.selectClear();
	}

	@Override
	public void initIntentData() {
	}

	@Override
	public void initListener() {
		// 筛选面板实现本类的 FilterSelectInterFace，本类不能再实现面板的接口（继承成环），用匿名类
		near_filter_people_type.setPeopleTypeInterFace(new FilterPeopleTypeView.FilterPeopleTypeInterFace() {
			@Override
			public void selectPeopleType(int type) {
				// The qualified name is needed because the parameter type hides the field. A bare
				// assignment would set the parameter, and the filter would stay unchanged.
				FragmentFindPeopleNearBy.this.type = type;
				getPeopleList(true);
			}

			@Override
			public void selectPeopleSex(int sex) {
				FragmentFindPeopleNearBy.this.sex = sex;
				getPeopleList(true);
			}

			@Override
			public void selectLoginTime(String time) {
				loginTime = time;
				getPeopleList(true);
			}
		});
		near_filter_interest.setSelectLabelInterface(new FilterInterestLabelView.FilterInterestLabelInterface() {
			/**
			 * 点一个标签：未选的选上，已选的取消
			 */
			@Override
			public void selectTag(String tags, String tagID) {
				// Set.remove returns false when the id was not selected, so one click toggles it.
				// The LinkedHashSet keeps click order and forbids duplicates. Selecting 3 then 7
				// sends tags "3,7"; clicking 3 again leaves "7"; clicking 7 as well drops the tags
				// parameter entirely.
				if (!tagIds.remove(tagID)) {
					tagIds.add(tagID);
				}
				getPeopleList(true);
			}
		});
		findViewById(R.id.tv_near_filter_people).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening one panel always closes the other, so at most one panel is visible.
				togglePanel(near_filter_people_type, near_filter_interest);
			}
		});
		findViewById(R.id.tv_near_filter_interest).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePanel(near_filter_interest, near_filter_people_type);
			}
		});
		findViewById(R.id.tv_near_filter_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 面板只重置显示，条件在这里清空
				near_filter_people_type.selectClear();
				near_filter_interest.selectClear();
				type = -1;
				sex = -1;
				loginTime = null;
				tagIds.clear();
				near_filter_people_type.setVisibility(View.GONE);
				near_filter_interest.setVisibility(View.GONE);
				getPeopleList(true);
			}
		});
		pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getPeopleList(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getPeopleList(false);
			}
		});
		pull_refresh_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position counts any rows the pull-to-refresh list may put above the
				// data, so the user is taken from parent.getItemAtPosition rather than from
				// list.get(position).
				ModelUser user = (ModelUser) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), ActivityUserInfo_2.class);
				intent.putExtra("uid", user.getUid());
				startActivity(intent);
			}
		});
	}

	@Override
	public void initData() {
		getPeopleList(true);
	}

	private void togglePanel(View panel, View other) {
		other.setVisibility(View.GONE);
		panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	private void getPeopleList(final boolean isRefresh) {
		// The page is worked out here but not stored yet. With page 3, a pull-up asks for 4 and a
		// refresh asks for 1. page takes this value only after a successful parse.
		final int nextPage = isRefresh ? 1 : page + 1;
		RequestParams params = new RequestParams();
		// type and sex always go out, with -1 meaning no limit. time and tags are left out when
		// they are unset.
		params.put("type", type);
		params.put("sex", sex);
		if (loginTime != null) {
			params.put("time", loginTime);
		}
		if (!tagIds.isEmpty()) {
			params.put("tags", TextUtils.join(",", tagIds));
		}
		params.put("page", nextPage);
		params.put("count", COUNT);
		ApiHttpClient.get(new String[] { "FindPeople", "near_people" }, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// The refresh spinner is stopped first, so every outcome, including the early
				// returns below, ends the pull gesture.
				pull_refresh_list.onRefreshComplete();
				ListData<ModelUser> rows = new ListData<ModelUser>();
				try {
					JSONObject json = new JSONObject(responseString);
					// A status other than 1 shows the server's msg and keeps the current rows and
					// page.
					if (json.optInt("status") != 1) {
						ToastUtils.showToast(json.optString("msg"));
						return;
					}
					// getJSONArray throws when data is missing or is not an array. Any parse error
					// drops the whole reply, and the list stays as it was.
					JSONArray data = json.getJSONArray("data");
					Gson gson = new Gson();
					for (int i = 0; i < data.length(); i++) {
						rows.add(gson.fromJson(data.getJSONObject(i).toString(), ModelUser.class));
					}
				} catch (Exception e) {
					ToastUtils.showToastBottom(R.string.list_refresh_no_data);
					return;
				}
				// Old rows are cleared only now, after the new page has parsed, so a failed
				// refresh keeps what is on screen. An empty pull-up reply still advances page.
				if (isRefresh) {
					list.clear();
				} else if (rows.isEmpty()) {
					ToastUtils.showToastBottom(R.string.list_load_no_data);
				}
				page = nextPage;
				list.addAll(rows);
				peopleAdapter.notifyDataSetChanged();
				// The empty text follows the whole list, not just this page, so an empty load-more
				// after earlier rows keeps it hidden.
				tv_near_empty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				pull_refresh_list.onRefreshComplete();
				ToastUtils.showToastBottom(R.string.network_unavailable);
			}
		});
	}

	/**
	 * 多久前登录：不到一小时按分钟，不到一天按小时，否则按天
	 */
	private static String loginAgo(long lastLogin) {
		// lastLogin is in seconds, to match currentTimeMillis / 1000, and a time in the future is
		// clamped to 0. Integer division truncates: 59 s gives "0分钟前", 5400 s gives "1小时前", and
		// 90000 s gives "1天前".
		long seconds = Math.max(0, System.currentTimeMillis() / 1000 - lastLogin);
		if (seconds < 3600) {
			return seconds / 60 + "分钟前";
		} else if (seconds < 86400) {
			return seconds / 3600 + "小时前";
		}
		return seconds / 86400 + "天前";
	}

	/**
	 * 一行一个人：头像、名字、创客标记、性别、多久前登录、简介、标签
	 */
	private class PeopleAdapter extends BaseAdapter {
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
			// Rows are recycled, so every field below is set on each call, including the badge
			// visibility and the empty sex text for values other than 1 and 2. Otherwise the
			// previous person's data would show.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_near_people, parent, false);
			}
			ModelUser user = list.get(position);
			((TextView) convertView.findViewById(R.id.tv_near_people_name)).setText(user.getUserName());
			convertView.findViewById(R.id.tv_near_people_maker).setVisibility(
					user.getUser_verified_status() == 1 ? View.VISIBLE : View.GONE);
			((TextView) convertView.findViewById(R.id.tv_near_people_sex)).setText(
					user.getSex() == 1 ? "男" : user.getSex() == 2 ? "女" : "");
			((TextView) convertView.findViewById(R.id.tv_near_people_time)).setText(loginAgo(user.getLast_login()));
			((TextView) convertView.findViewById(R.id.tv_near_people_intro)).setText(user.getIntro());
			// A new tag adapter is built from this user's tags on each bind, so a recycled row
			// never shows someone else's tags.
			AdapterMyTag tagAdapter = new AdapterMyTag(getActivity(), user.getTags());
			tagAdapter.setListener(null, false);
			((GridView) convertView.findViewById(R.id.gv_near_people_tags)).setAdapter(tagAdapter);
			try {
				GlideUtils.createGlideImpl(user.getFace(), getActivity()).transform(new GlideCircleTransform(getActivity()))
						.into((ImageView) convertView.findViewById(R.id.iv_near_people_face));
			} catch (IllegalArgumentException e) {
				// 界面已关闭
			}
			return convertView;
		}
	}
}
