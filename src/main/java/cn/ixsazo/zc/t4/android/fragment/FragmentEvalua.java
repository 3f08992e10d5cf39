/*
 * Shows a pull-to-refresh list of evaluation comments for the feed held by EvaluateActivity,
 * filtered by the level given through setLevel. onCreateView builds the views, the adapter and the
 * wait dialog, then calls getEvalua, which requests pages of 20 from the WeiboExt
 * service_comment_list endpoint and uses Maxid as the paging cursor. Pulling down clears the
 * cursor and replaces the list, while pulling up keeps the cursor and appends to it. Each response
 * is handled 200 ms later through a Handler, which updates the list, the empty-state background
 * and the isRefresh/isFirst flags that decide which toast appears. Tapping a row opens
 * BrowerActivity on that comment's detail page.
 */
package cn.ixsazo.zc.t4.android.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.entity.BrowerEntity;
import cn.ixsazo.zc.t4.adapter.AdapterFragmentEvalua;
import cn.ixsazo.zc.t4.android.BrowerActivity;
import cn.ixsazo.zc.t4.android.EvaluateActivity;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.component.SmallDialog;
import cn.ixsazo.zc.t4.model.ModelEvaluateEntity;
import cn.ixsazo.zc.unit.SociaxUIUtils;
import cn.ixsazo.zc.util.StringUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentEvalua extends Fragment {

	private PullToRefreshListView pullToRefreshListView;
	protected ListView listView;
	/**
	 * Holds the loaded comments. A refresh replaces this reference rather than clearing it, so the
	 * adapter only sees new data after setEvaluate is called.
	 */
	private List<ModelEvaluateEntity> evaluateEntity = new ArrayList<ModelEvaluateEntity>();
	/** 适配器 **/
	private AdapterFragmentEvalua adapterEvalua;
	private LinearLayout default_share_bg;
	private SociaxUIUtils soc;
	/**
	 * True means the next response replaces the list (pull-down or first load), and false means it
	 * is appended (pull-up).
	 */
	private boolean isRefresh = true;
	/**
	 * Stays false until the first response has been handled. It is used only to choose whether the
	 * no-data toast is shown.
	 */
	private boolean isFirst = false;
	private SmallDialog smallDialog;// 等待框
	/**
	 * Sent as the "level" request parameter. The value 0 also shows the wait dialog when the view
	 * is created.
	 */
	private int evaluateLevel;
	/**
	 * Holds the comment_id of the last loaded item, sent as max_id. Pull-down sets it to "" to
	 * request the first page again.
	 */
	private String Maxid;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view is inflated without a parent, which is why the InflateParams lint warning is
		// suppressed.
		View view = inflater.inflate(R.layout.fragment_evalua, null);
		soc = new SociaxUIUtils();
		initView(view);
		// Must run after initView, because it attaches the adapter to pullToRefreshListView and
		// creates the dialog checked just below.
		initData();
		if (evaluateLevel == 0) {
			if (smallDialog != null && !smallDialog.isShowing()) {
				smallDialog.show();
			}
		}
		getEvalua();
		return view;
	}

	public void initView(View view) {
		pullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		default_share_bg = (LinearLayout) view
				.findViewById(R.id.default_share_bg);
		default_share_bg.setVisibility(View.VISIBLE);
		listView = pullToRefreshListView.getRefreshableView();
		
		listView.setDivider(new ColorDrawable(0xffdddddd));
		listView.setDividerHeight(1);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							final PullToRefreshBase refreshView) {
						// When offline, the toast and onRefreshComplete are posted to the view so
						// the library can leave its refreshing state.
						if (!soc.isNetworkConnected(getActivity())) {
							refreshView.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getActivity(),
											R.string.network_unavailable, Toast.LENGTH_SHORT)
											.show();
									refreshView.onRefreshComplete();
								}
							});
						} else {
							isRefresh = true;
							if (evaluateEntity != null) {
								evaluateEntity = new ArrayList<>();
							}
							Maxid = "";
							getEvalua();
						}

					}

					@Override
					public void onPullUpToRefresh(
							final PullToRefreshBase refreshView) {
						if (!soc.isNetworkConnected(getActivity())) {
							refreshView.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getActivity(),
											R.string.network_unavailable, Toast.LENGTH_SHORT)
											.show();
									refreshView.onRefreshComplete();
								}
							});
						} else {

							// Pull-up only loads more when something is already loaded; with an
							// empty list it just ends the refresh animation.
							if (evaluateEntity != null && evaluateEntity.size() > 0) {
								isRefresh = false;
								getEvalua();
							} else {
								refreshView.post(new Runnable() {
									@Override
									public void run() {
										refreshView.onRefreshComplete();
									}
								});
							}
						}
					}

				});
		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// The detail URL is relative and carries the tapped item's comment_id; the page
				// opens with sharing enabled.
				Intent intent = new Intent(FragmentEvalua.this.getActivity(),BrowerActivity.class);
				Bundle bundle = new Bundle();
				BrowerEntity browerEntity = new BrowerEntity();
				// position is offset by one for the pull-to-refresh header
				browerEntity.setUrl("/index.php?app=msyuu&mod=Index&act=service_comment_detail&comment_id="+((ModelEvaluateEntity) adapterEvalua.getItem(position-1)).getComment_id());
				browerEntity.setShare(true);
				bundle.putSerializable("data", browerEntity);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	public void initData() {
		adapterEvalua = new AdapterFragmentEvalua(getActivity(), evaluateEntity);
		pullToRefreshListView.setAdapter(adapterEvalua);
		smallDialog = new SmallDialog(getActivity(), getString(R.string.please_wait));
		smallDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 从网络获取数据
	 * 
	 */
	public void getEvalua() {
		RequestParams params = new RequestParams();
		// feed_id is read through the static EvaluateActivity accessor, so that activity must be
		// alive when this runs.
		params.put("feed_id",EvaluateActivity.getEvaluateActivity().feed_id);
		params.put("level",evaluateLevel);
		params.put("count", 20);
		params.put("max_id",Maxid);
		ApiHttpClient.get(new String[] { "WeiboExt", "service_comment_list" },params, new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// After 200 ms the dialog is dismissed, the empty background is shown, the
						// refresh animation ends and isFirst is set.
						final Handler handler = new Handler();
						Runnable runable = new Runnable() {
							@Override
							public void run() {
								if (smallDialog != null && smallDialog.isShowing()) {
									smallDialog.dismiss();
								}
								default_share_bg.setVisibility(View.VISIBLE);
								pullToRefreshListView.onRefreshComplete();
								isFirst = true;
							}
						};
						handler.postDelayed(runable, 200);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, final String responseString) {
						Log.i("TAG", "arg2     ==  " + responseString);
						// An empty body leaves the dialog and the refresh state unchanged.
						if (!StringUtil.isEmpty(responseString)) {
							final Handler handler = new Handler();
							Runnable runable = new Runnable() {
								@Override
								public void run() {
									// Skips the work if the fragment has been detached during the
									// delay, since getResources and getActivity need an attached
									// fragment.
									if (!isAdded()) return;
									if (smallDialog != null && smallDialog.isShowing()) {
										smallDialog.dismiss();
									}
									Gson gson = new Gson();
									try {
										JSONObject obj = new JSONObject(responseString);
										int status = obj.getInt("status");
										// Status 0 means no comments. On a refresh the empty
										// background is shown, and the toast is skipped only on
										// the first response for a nonzero level. For example, if
										// level 2 is empty on creation, no toast appears, but a
										// later pull-down does show one. On a pull-up, a "no more"
										// toast is shown and the existing rows stay visible.
										if (status == 0) {
											if (isRefresh) {
												default_share_bg.setVisibility(View.VISIBLE);
												if (!isFirst && evaluateLevel == 0) {
													Toast.makeText(getActivity(),getResources().getString(R.string.list_refresh_no_data), Toast.LENGTH_SHORT).show();
												} else if (isFirst) {
													Toast.makeText(getActivity(),getResources().getString(R.string.list_refresh_no_data), Toast.LENGTH_SHORT).show();
												}
												
											} else {
												Toast.makeText(getActivity(),getResources().getString(R.string.list_load_no_data), Toast.LENGTH_SHORT).show();
												default_share_bg.setVisibility(View.GONE);
											}
										} else {
											String result = obj.getString("data");
											List<ModelEvaluateEntity> evaluaList;
											// The "data" field is itself a JSON array string,
											// parsed here into entities.
											evaluaList = gson.fromJson(result,new TypeToken<List<ModelEvaluateEntity>>() {}.getType());
											if (!isRefresh) {
												evaluateEntity.addAll(evaluaList);
											} else {
												evaluateEntity = evaluaList;
											}
											if (evaluateEntity != null && evaluateEntity.size() > 0) {
												// The last item's comment_id becomes the next
												// cursor; if the last row has id 57, the next
												// pull-up sends max_id=57.
												Maxid = evaluateEntity.get(evaluateEntity.size() - 1)
														.getComment_id();
												default_share_bg.setVisibility(View.GONE);
												adapterEvalua.setEvaluate(evaluateEntity);
												adapterEvalua.notifyDataSetChanged();
											} else {
												default_share_bg.setVisibility(View.VISIBLE);
											}
										}
										// This is reached only when the JSON parses. After a
										// JSONException the refresh indicator keeps spinning.
										pullToRefreshListView.onRefreshComplete();
										isFirst = true;
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							};
							handler.postDelayed(runable, 200);
						} 
					}
		});
	}

	/**
	 * evaluateLevel is read in onCreateView, so set it before the view is created. Otherwise it
	 * stays 0.
	 */
	public void setLevel(int level) {
		this.evaluateLevel = level;
	}
}
