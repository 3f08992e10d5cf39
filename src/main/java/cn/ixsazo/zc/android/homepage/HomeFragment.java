/*
 * Builds the home screen's tab header and swaps two child fragments in the content frame under the
 * tags "home_service" and "home_demand", so later lookups by tag find the existing instances
 * instead of creating new ones. initView installs a fresh service list and selects the service
 * tab. The tab clicks and onResume then route every tab change through showList, which shows one
 * list, hides the other and brings the header back. Header state is kept in isTopShown and
 * topAnimator, and the two animator overrides move the header and set the content frame's top
 * padding so the list starts below the header while it is shown.
 */
package cn.ixsazo.zc.android.homepage;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.demand.manager.DemandListActivity;
import cn.ixsazo.zc.android.demand.manager.DemandReceiveOrderActivity;
import cn.ixsazo.zc.android.homepage.Service.ServiceListFragment;
import cn.ixsazo.zc.android.recommend.activity.RecommendNavigatorActivity;
import cn.ixsazo.zc.android.search.biz.SearchHotKeyBiz;
import cn.ixsazo.zc.android.search.domain.HotKeyBean;
import cn.ixsazo.zc.android.search.ui.SearchActivity;
import cn.ixsazo.zc.t4.android.ActivityHome;
import cn.ixsazo.zc.t4.android.fragment.FragmentHome;
import cn.ixsazo.zc.t4.android.fragment.HomeDemandFragment;
import cn.ixsazo.zc.util.ToastUtils;

import java.util.List;

import okhttp3.Call;

/**
 * 首页标签页：头部是“服务”“需求”两个页签（需求只在 ActivityHome.isShowDemandTab 时有），
 * 下面放服务列表（ServiceListFragment）或需求列表（HomeDemandFragment）。
 * 头部左边“搜索”打开搜索页；右边在服务页签下是“推荐”（推荐的服务分类，点了打开推荐专题），
 * 在需求页签下是“我的”（我的需求、接单列表）。
 * 列表滚动时经 FragmentHome.getInstance() 收起或放下头部。
 */
public class HomeFragment extends FragmentHome {
	/**
	 * These tags identify the child fragments in getChildFragmentManager; showList relies on them
	 * to decide between adding a list and showing an existing one.
	 */
	private static final String TAG_SERVICE = "home_service";
	private static final String TAG_DEMAND = "home_demand";

	private LinearLayout ll_home_top;
	private TextView tv_home_service;
	private TextView tv_home_demand;
	private TextView tv_home_right;
	/** 头部是否放下着 */
	private boolean isTopShown = true;
	/**
	 * The running header animation, kept so that a new move or an instant reset can cancel it
	 * first; null until the header first animates.
	 */
	private ObjectAnimator topAnimator;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_home;
	}

	@Override
	public void initView() {
		ll_home_top = (LinearLayout) findViewById(R.id.ll_home_top);
		tv_home_service = (TextView) findViewById(R.id.tv_home_service);
		tv_home_demand = (TextView) findViewById(R.id.tv_home_demand);
		tv_home_right = (TextView) findViewById(R.id.tv_home_right);
		// The fragment object can outlive its view, so a false flag left from the old view would
		// make animatorHide return early on the new header.
		isTopShown = true;
		// 页面（重新）建立时换上新的服务列表：旧的列表在页面销毁时已不再收 EventBus 的筛选结果
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// A demand list left from before is removed rather than hidden, so the next switch to the
		// demand tab finds no tag and adds a new HomeDemandFragment.
		Fragment demand = fm.findFragmentByTag(TAG_DEMAND);
		if (demand != null) {
			ft.remove(demand);
		}
		ft.replace(R.id.fl_home_content, ServiceListFragment.newInstance("", "", "", ""), TAG_SERVICE);
		// commitAllowingStateLoss lets the swap run even after the state has been saved; in that
		// case the change can be lost if the activity is restored.
		ft.commitAllowingStateLoss();
		// Selecting the service tab here keeps the tab look in line with the list just installed.
		showTabs(true);
	}

	@Override
	public void initIntentData() {
	}

	@Override
	public void initListener() {
		tv_home_service.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showList(false);
			}
		});
		tv_home_demand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showList(true);
			}
		});
		findViewById(R.id.tv_home_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchActivity.callActivity(getActivity());
			}
		});
		tv_home_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected state set in showTabs is the only record of which tab is active, so
				// the right button reads it rather than a separate flag.
				if (tv_home_demand.isSelected()) {
					showMyDemand();
				} else {
					showRecommend();
				}
			}
		});
	}

	/**
	 * 推荐的服务分类，选一个打开它所在的推荐专题并定位到该分类
	 */
	private void showRecommend() {
		new SearchHotKeyBiz().getHotKeysAsync(new SearchHotKeyBiz.GetSearchKeyCallBack() {
			@Override
			public void onError(Call call, Exception e, int id) {
				ToastUtils.showToast("获取推荐失败");
			}

			@Override
			public void onResponse(final List<HotKeyBean> response, int id) {
				// getActivity() is null once the fragment is detached, and a dialog needs a live
				// activity, so a late reply also ends in the failure toast.
				if (response == null || response.isEmpty() || getActivity() == null) {
					ToastUtils.showToast("获取推荐失败");
					return;
				}
				// Titles are copied in response order, so the dialog index which maps straight
				// back to response.get(which).
				String[] titles = new String[response.size()];
				for (int i = 0; i < titles.length; i++) {
					titles[i] = response.get(i).getTitle();
				}
				new AlertDialog.Builder(getActivity()).setTitle("推荐").setItems(titles, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						HotKeyBean item = response.get(which);
						RecommendNavigatorActivity.callActivity(getActivity(), item.getRecommend_id(), item.getCategory_id());
					}
				}).show();
			}
		});
	}

	/**
	 * 需求页签下的“我的”：我的需求、接单列表（我发出的报价）
	 */
	private void showMyDemand() {
		new AlertDialog.Builder(getActivity()).setItems(new String[] { "我的需求", "接单列表" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 0, the first item, opens the demand list; any other index opens the
				// received-order list.
				startActivity(new Intent(getActivity(), which == 0 ? DemandListActivity.class : DemandReceiveOrderActivity.class));
			}
		}).show();
	}

	@Override
	public void initData() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume because the flag may have changed while another screen was in
		// front.
		showDemandTab();
	}

	/**
	 * 需求的开关在启动时由服务器给出，可能晚于本页建立；ActivityHome 收到后也调用这里
	 */
	public void showDemandTab() {
		tv_home_demand.setVisibility(ActivityHome.isShowDemandTab ? View.VISIBLE : View.GONE);
		// If the demand tab disappears while selected, the service list is switched in so the user
		// is not left on a hidden tab.
		if (!ActivityHome.isShowDemandTab && tv_home_demand.isSelected()) {
			showList(false);
		}
	}

	/**
	 * 显示需求列表（isDemand）或服务列表；需求列表第一次显示时才建立
	 */
	private void showList(boolean isDemand) {
		FragmentManager fm = getChildFragmentManager();
		Fragment service = fm.findFragmentByTag(TAG_SERVICE);
		Fragment demand = fm.findFragmentByTag(TAG_DEMAND);
		FragmentTransaction ft = fm.beginTransaction();
		// Example: the first tap on the demand tab finds no "home_demand" tag, so the list is
		// added and the service list hidden; a later tap only shows it again, keeping its data.
		if (isDemand) {
			if (demand == null) {
				ft.add(R.id.fl_home_content, new HomeDemandFragment(), TAG_DEMAND);
			} else {
				ft.show(demand);
			}
			if (service != null) {
				ft.hide(service);
			}
		} else {
			if (demand != null) {
				ft.hide(demand);
			}
			// The service list is only shown or hidden here, never created; initView is what
			// installs it.
			if (service != null) {
				ft.show(service);
			}
		}
		ft.commitAllowingStateLoss();
		showTabs(!isDemand);
		// Switching tabs drops the header back at once, without animation, even if it had been
		// scrolled away.
		animatorShow(false);
	}

	private void showTabs(boolean isService) {
		tv_home_service.setSelected(isService);
		tv_home_demand.setSelected(!isService);
		// The selected tab gets home_white text and the other home_tab_text.
		tv_home_service.setTextColor(getResources().getColor(isService ? R.color.home_white : R.color.home_tab_text));
		tv_home_demand.setTextColor(getResources().getColor(isService ? R.color.home_tab_text : R.color.home_white));
		// The right button's label follows the tab, and its click handler checks the same
		// selection to choose between the recommend and my-demand actions.
		tv_home_right.setText(isService ? "推荐" : "我的");
	}

	@Override
	public void animatorHide() {
		// The null check covers scroll calls before initView has run; the flag keeps repeated
		// scroll events from restarting the animation.
		if (ll_home_top == null || !isTopShown) {
			return;
		}
		isTopShown = false;
		// Moving up by the full home_top_height slides the header completely off the top.
		startTopAnimator(-getResources().getDimensionPixelSize(R.dimen.home_top_height));
		// The padding drops to 0 at once while the header is still animating out.
		setContentTop(0);
	}

	@Override
	public void animatorShow(boolean isAnimation) {
		if (ll_home_top == null || isTopShown) {
			return;
		}
		isTopShown = true;
		if (isAnimation) {
			startTopAnimator(0);
		} else {
			// Cancelling first stops a running hide animation from pulling the header back up
			// after it has been snapped into place.
			if (topAnimator != null) {
				topAnimator.cancel();
			}
			ll_home_top.setTranslationY(0);
		}
		// Restores the top padding to the header height so the list starts below the header again.
		setContentTop(getResources().getDimensionPixelSize(R.dimen.home_top_height));
	}

	/**
	 * 头部从当前位置移到 translationY（接着未完成的动画走）
	 */
	private void startTopAnimator(float translationY) {
		if (topAnimator != null) {
			topAnimator.cancel();
		}
		// Example: a hide cancelled half way at -50 px, followed by a show, animates from -50 to 0
		// instead of jumping to a fixed start.
		topAnimator = ObjectAnimator.ofFloat(ll_home_top, "translationY", ll_home_top.getTranslationY(), translationY);
		// The duration is 300 ms whatever distance is left to cover.
		topAnimator.setDuration(300).start();
	}

	/**
	 * 列表区的上边距：头部收起时为 0，放下时为头部的高度
	 */
	private void setContentTop(int top) {
		View content = findViewById(R.id.fl_home_content);
		// Only the top padding changes; the other three are read back and kept.
		content.setPadding(content.getPaddingLeft(), top, content.getPaddingRight(), content.getPaddingBottom());
	}
}
