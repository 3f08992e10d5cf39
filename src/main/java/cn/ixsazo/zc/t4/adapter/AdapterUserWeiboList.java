/*
 * Loads one user's posts page by page from the user_timeline endpoint into a shared ListData and
 * shows each post as name, formatted time and content. doRefreshHeader loads with max_id 0 and
 * replaces the list, while doRefreshFooter passes the last loaded post's id as max_id and appends
 * the result. Each response is parsed in full before the list is touched. Then the fragment is
 * told how loading ended and httpListener gets the page, or null when it is empty. setHttpListener
 * must be called before any load, because both callbacks use the listener without a null check.
 */
package cn.ixsazo.zc.t4.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.personal.homepage.api.PersonalHomePageApi;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.android.fragment.FragmentWeibo;
import cn.ixsazo.zc.t4.model.ListData;
import cn.ixsazo.zc.t4.model.ModelWeibo;
import cn.ixsazo.zc.t4.model.SociaxItem;
import cn.ixsazo.zc.util.DateUtil;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;

/**
 * 一个用户的分享（Weibo/user_timeline，type=weibo）：每行名字、时间与内容。
 * 取完一页后 httpListener.onSuccess 收到这一页，这一页为空时收到 null；失败时 onError 收到提示文字
 */
public class AdapterUserWeiboList extends AdapterSociaxList {
	/**
	 * Page size, sent as count on every request.
	 */
	private static final int COUNT = 20;
	private final FragmentWeibo fragment;
	private final ListData<SociaxItem> list;
	private final int uid;
	private ApiHttpClient.HttpResponseListener httpListener;

	public AdapterUserWeiboList(FragmentWeibo fragment, ListData<SociaxItem> list, int uid) {
		this.fragment = fragment;
		this.list = list;
		this.uid = uid;
	}

	public void setHttpListener(ApiHttpClient.HttpResponseListener httpListener) {
		this.httpListener = httpListener;
	}

	public ListData<SociaxItem> getList() {
		return list;
	}

	@Override
	public void doRefreshHeader() {
		load(0, true);
	}

	@Override
	public void doRefreshFooter() {
		// An empty list falls back to max_id 0, the same request a refresh sends, but its page is
		// appended rather than replacing rows. Example: if the last loaded post has id 71, the
		// request carries max_id 71.
		load(list.isEmpty() ? 0 : ((ModelWeibo) list.get(list.size() - 1)).getWeiboId(), false);
	}

	private void load(int maxId, final boolean refresh) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("type", "weibo");
		params.put("max_id", maxId);
		params.put("count", COUNT);
		ApiHttpClient.get(new String[] { PersonalHomePageApi.MOD_WEIBO_NAME, PersonalHomePageApi.USER_TIMELINE }, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						// Rows are collected in a separate page first, so a parse error part-way
						// through leaves the shown list unchanged.
						ListData<SociaxItem> page = new ListData<SociaxItem>();
						try {
							JSONArray array = new JSONArray(responseString);
							for (int i = 0; i < array.length(); i++) {
								page.add(new ModelWeibo(array.getJSONObject(i), true));
							}
						} catch (Exception e) {
							// 失败时回复 {status:0, msg}
							fragment.onLoadFinished(false);
							httpListener.onError(responseString);
							return;
						}
						// Only a refresh clears, and only after a successful parse, so a failed
						// refresh keeps the old rows on screen.
						if (refresh) {
							list.clear();
						}
						list.addAll(page);
						notifyDataSetChanged();
						// An empty page passes false to onLoadFinished, the same value a failure
						// passes.
						fragment.onLoadFinished(!page.isEmpty());
						httpListener.onSuccess(page.isEmpty() ? null : page);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						fragment.onLoadFinished(false);
						httpListener.onError(responseString);
					}
				});
	}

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
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_weibo, parent, false);
		}
		// Every item is cast to ModelWeibo, so any other SociaxItem type in the shared list throws
		// here.
		ModelWeibo weibo = (ModelWeibo) list.get(position);
		((TextView) convertView.findViewById(R.id.tv_weibo_uname)).setText(weibo.getUsername());
		((TextView) convertView.findViewById(R.id.tv_weibo_time)).setText(DateUtil.getStrTime(weibo.getCtime()));
		((TextView) convertView.findViewById(R.id.tv_weibo_content)).setText(weibo.getContent());
		return convertView;
	}
}
