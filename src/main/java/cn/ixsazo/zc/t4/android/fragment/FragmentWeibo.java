/*
 * Base for pull-to-refresh feed pages. initView connects the subclass's adapter to
 * pull_refresh_list, and pulls become the adapter's header or footer refresh. loadRemoteData and
 * onLoadFinished bracket each load with the optional loading view.
 */
package cn.ixsazo.zc.t4.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.adapter.AdapterSociaxList;
import cn.ixsazo.zc.t4.component.LoadingView;
import cn.ixsazo.zc.t4.model.ListData;
import cn.ixsazo.zc.t4.model.SociaxItem;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 动态列表页的基类：布局中的 pull_refresh_list 显示 createAdapter 给出的列表，下拉刷新、上拉加载更多；
 * loadRemoteData 重新取第一页，第一次加载时 loadingView 盖住列表。Adapter 取完一页后调用 onLoadFinished
 */
public abstract class FragmentWeibo extends FragmentSociax {
	/** 列表数据，由 createAdapter 建立并交给 Adapter */
	protected ListData<SociaxItem> list;
	/** 加载提示，子类在 initView 中找到，没有时为 null */
	protected LoadingView loadingView;
	private PullToRefreshListView weiboList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Receivers are set up in onCreate, once per fragment instance and before any view exists.
		// This differs from the init hooks, which run again with each new view.
		initReceiver();
	}

	/**
	 * 注册页面需要的广播接收器
	 */
	public abstract void initReceiver();

	public abstract AdapterSociaxList createAdapter();

	/**
	 * 这次加载是否还算第一次加载（显示加载提示）
	 */
	protected abstract boolean getFirstLoad();

	/**
	 * 没有数据时显示的背景
	 */
	public abstract View getDefaultView();

	/**
	 * 一次加载结束
	 *
	 * @param hasData 这次是否取到了数据
	 */
	protected abstract void onFinishLoad(boolean hasData);

	@Override
	public void initView() {
		weiboList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		weiboList.setMode(PullToRefreshBase.Mode.BOTH);
		// Kept in the inherited adapter field, which both the refresh listeners and getAdapter
		// use.
		adapter = createAdapter();
		weiboList.setAdapter(adapter);
	}

	@Override
	public void initListener() {
		weiboList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				adapter.doRefreshHeader();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				adapter.doRefreshFooter();
			}
		});
	}

	@Override
	public void initData() {
	}

	/**
	 * 重新取第一页
	 */
	public void loadRemoteData() {
		// The loading view covers the list only while the subclass still reports a first load and
		// has set loadingView.
		if (getFirstLoad() && loadingView != null) {
			loadingView.show(weiboList);
		}
		adapter.doRefreshHeader();
	}

	/**
	 * Adapter 取完一页（或失败）后调用：收起加载提示
	 */
	public void onLoadFinished(boolean hasData) {
		// The loading view is hidden on every finish, first load or not, before the subclass's own
		// handling runs.
		if (loadingView != null) {
			loadingView.hide(weiboList);
		}
		onFinishLoad(hasData);
	}
}
