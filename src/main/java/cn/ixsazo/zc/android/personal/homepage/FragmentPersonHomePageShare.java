/*
 * Shows the profile owner's shared posts through FragmentWeibo, with an adapter keyed to that
 * user's uid. Data is reloaded on every resume. A listener on the adapter hides the wait dialog,
 * stops the pull indicator and shows or hides the empty background. Releasing a touch while the
 * list is pulled past its top asks the host activity to show its animated header. isFirstLoad
 * stays true until a load reports data.
 */
package cn.ixsazo.zc.android.personal.homepage;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.customview.AnimatorCompatLayout;
import cn.ixsazo.zc.t4.adapter.AdapterSociaxList;
import cn.ixsazo.zc.t4.adapter.AdapterUserWeiboList;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.android.fragment.FragmentWeibo;
import cn.ixsazo.zc.t4.android.user.ActivityUserInfo_2;
import cn.ixsazo.zc.t4.component.LoadingView;
import cn.ixsazo.zc.t4.component.SmallDialog;
import cn.ixsazo.zc.t4.model.ListData;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class FragmentPersonHomePageShare extends FragmentWeibo {
	private ActivityUserInfo_2 context;
	private AnimatorCompatLayout ac_compat_ani;
	protected boolean isFirstLoad = true;
	private PullToRefreshListView pull_refresh_list;
	protected ListView listView;
	private AdapterUserWeiboList adapterWeibo;
	private SmallDialog smallDialog;

	private boolean fullscreen = false;

	@Override
	public void initReceiver() {
	}

	@Override
	public void initIntentData() {

	}

	@Override
	public void initView() {
		super.initView();
		loadingView = (LoadingView) findViewById(R.id.loadingView);
		ac_compat_ani = (AnimatorCompatLayout) findViewById(R.id.ac_compat_ani);
		pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView = pull_refresh_list.getRefreshableView();
		// Uses the host activity as the animator listener, so initContext must have run before
		// initView.
		ac_compat_ani.setOnAnimatorListener(context);
		pull_refresh_list.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A negative scrollY on release means the list was dragged down beyond its top
				// edge. fullscreen is never set to true here, so this check always passes.
				if (event.getAction() == MotionEvent.ACTION_UP ) {
					if (fullscreen == false && pull_refresh_list.getScrollY() < 0) {
						context.animatorShow(true);
					}
				}
				// Returning false lets the pull-to-refresh view still handle the same touch.
				return false;
			}
		});

	}

	@Override
	public void initData() {
		super.initData();
		smallDialog = new SmallDialog(getActivity(), getString(R.string.please_wait));
		smallDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void initListener() {
		super.initListener();
		// adapterWeibo is assigned only in createAdapter, so that must have run before this line.
		adapterWeibo.setHttpListener(new ApiHttpClient.HttpResponseListener() {
			@Override
			public void onSuccess(Object obj) {
				smallDialog.dismiss();
				// A null result shows the empty background only if the adapter holds no rows; any
				// non-null result hides it.
				if (obj == null) {
					if (adapterWeibo.getList() == null || adapterWeibo.getList().size() <= 0) {
						getDefaultView().setVisibility(View.VISIBLE);
					} else {
						getDefaultView().setVisibility(View.GONE);
					}
				} else {
					getDefaultView().setVisibility(View.GONE);
				}
				pull_refresh_list.onRefreshComplete();
			}

			@Override
			public void onError(Object obj) {
				smallDialog.dismiss();
				pull_refresh_list.onRefreshComplete();
			}
		});
	}

	@Override
	public AdapterSociaxList createAdapter() {
		// Replaces the inherited list field with a new ListData that is shared with the adapter.
		list = new ListData<>();
		adapterWeibo = new AdapterUserWeiboList(this, list, context.users.getUid());
		return adapterWeibo;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, not only the first time the fragment appears.
		loadRemoteData();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_recommend_all;
	}

	@Override
	protected boolean getFirstLoad() {
		return isFirstLoad;
	}

	@Override
	public View getDefaultView() {
		return findViewById(R.id.default_share_bg);
	}

	@Override
	protected void onFinishLoad(boolean hasData) {
		// For example, a load with no data keeps isFirstLoad true, so the next load is again
		// treated as a first load.
		isFirstLoad = (!hasData);
	}

	public void initContext(ActivityUserInfo_2 context) {
		this.context = context;
	}

	public interface HideTitleCallBack {
		public void hideTitle(boolean fullscreen);
	}
}
