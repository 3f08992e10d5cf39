/*
 * Shows a paged list of one kind of message, chosen by the "type" extra, which also sets the title
 * and is sent with every request. requestMessage fetches 20 items after the max_id cursor; each
 * success appends them to data and advances the cursor. Pull-down resets the cursor and the list,
 * while pull-up fetches the next page. The isRequest flag stops a pull from starting a second
 * request while one is running. Tapping a row opens a screen picked by the item's function name.
 */
package cn.ixsazo.zc_message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.adapter.SystemMessageAdapter;
import cn.ixsazo.zc.android.demand.manager.DemandDetailsActivity;
import cn.ixsazo.zc.android.demand.manager.DemandOrderTakerDetailActivity;
import cn.ixsazo.zc.android.server.ui.ActivityMyServer;
import cn.ixsazo.zc.android.server.ui.ActivityOrderDetail;
import cn.ixsazo.zc.entity.BrowerEntity;
import cn.ixsazo.zc.entity.SystemMessageEntity;
import cn.ixsazo.zc.t4.android.BrowerActivity;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.android.gift.ActivityMyMoney;
import cn.ixsazo.zc.t4.component.LoadingView;
import cn.ixsazo.zc.util.StringUtil;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

public class SystemMessageActivity extends QuaretoAbscractActivity {

	/**
	 * Message kind from the launching extras: 1 is order, 2 is wealth and 3 is system; other
	 * values set no title text here.
	 */
	private int type = 0;
	
	private PullToRefreshListView pullToRefreshListView = null;
	
	private TextView tv_title_center = null;

	private ImageButton tv_title_left = null;
	
	protected ListView listView;
	
	private RelativeLayout rl_default_bg;
	
	private SystemMessageAdapter adapter = null;
	
	private ArrayList<SystemMessageEntity.SystemMessageItemEntity> data = new ArrayList<SystemMessageEntity.SystemMessageItemEntity>();
	
	private static LoadingView loadingView;
	
	private ImageButton ivOrderStatus = null;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_system_message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateNoTitle(savedInstanceState);
		// Order matters: initData reads type, which initView uses for the title, and initLintener
		// needs the buttons that initView looks up.
		initData();
		initView();
		initLintener();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		type = getIntentData().getInt("type");
	}

	  private void initLintener() {
		  
		  tv_title_left.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                  finish();
              }
          });
		  
		  // This button is made visible only for type 1; it opens BrowerActivity on the
		  // order-status path, carried as a serializable BrowerEntity extra.
		  ivOrderStatus.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
            	  Intent intent = new Intent(SystemMessageActivity.this, BrowerActivity.class);
            	  Bundle bundle = new Bundle();
            	  BrowerEntity browerEntity = new BrowerEntity();
            	  browerEntity.setUrl("/index.php?app=msyuu&mod=Order&act=status");
            	  bundle.putSerializable("data", browerEntity);
            	  intent.putExtras(bundle);
		          startActivity(intent);
              }
          });
	  }
	
	/**
	 * 初始化view
	 */
	private void initView(){
		rl_default_bg = (RelativeLayout) findViewById(R.id.rl_default_bg);
		
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		adapter = new SystemMessageAdapter(this);
		pullToRefreshListView.setAdapter(adapter);
		loadingView = (LoadingView) findViewById(R.id.tv_loadingview);
		listView = pullToRefreshListView.getRefreshableView();
		tv_title_center = (TextView) findViewById(R.id.tv_title_center);
		
		ivOrderStatus = (ImageButton) findViewById(R.id.iv_order_status);
		
		// These are three separate checks; only type 1 also shows the order-status button.
		if(type == 1){
			ivOrderStatus.setVisibility(View.VISIBLE);
			tv_title_center.setText("订单消息");
		}
		if(type == 2){
			tv_title_center.setText("财富消息");
		}
		if(type == 3){
			tv_title_center.setText("系统消息");	
		}
		tv_title_left = (ImageButton) findViewById(R.id.tv_title_left);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Ignored while a request runs. Pull-down restarts at cursor 0 and drops the old
				// rows, so the fresh first page replaces them instead of being appended.
				if (!isRequest) {
					max_id = 0;
					data.clear();
					requestMessage();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up keeps max_id and data, so the next page is appended after the current
				// rows.
				if (!isRequest) {
					requestMessage();
				}
			}
		});

		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is one ahead of data, so position 1 reads data index 0.
				final SystemMessageEntity.SystemMessageItemEntity entity = data.get(position -1);
				// The function name picks the target screen; names other than these five do
				// nothing.
				if("order".equals(entity.getFunction_name())){
					Intent i = new Intent();
					i.setClass(SystemMessageActivity.this, ActivityOrderDetail.class);
					i.putExtra("order_id", "" + entity.getOrder_id());
					startActivity(i);
				}
				else if("withdraw".equals(entity.getFunction_name())){
					Intent intent = new Intent(SystemMessageActivity.this, ActivityMyMoney.class);
					startActivity(intent);
				}
				else if("demand_receiving".equals(entity.getFunction_name())){
					// The message id is sent as the demand receiving id, as a string.
					String demand_receiving_id = "" + entity.getMessage_id();
					
					Intent demandIntent = new Intent(SystemMessageActivity.this, DemandOrderTakerDetailActivity.class);
					demandIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle demandBundle = new Bundle();
					demandBundle.putInt("type", 1);
					demandBundle.putString("demand_receiving_id", demand_receiving_id);
					demandIntent.putExtras(demandBundle);
					startActivity(demandIntent);
				}
				else if("demand".equals(entity.getFunction_name())){
					String demand_id = "" + entity.getMessage_id();
					
					 Intent demandDetailIntent = new Intent(SystemMessageActivity.this, DemandDetailsActivity.class);
					 demandDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					 Bundle demandDetailBundle = new Bundle();
					 demandDetailBundle.putInt("type", 4);
					 demandDetailBundle.putString("demand_id", demand_id);
					 demandDetailIntent.putExtras(demandDetailBundle);
					 startActivity(demandDetailIntent);
				}
				else if("service_manage".equals(entity.getFunction_name())){
					Intent serviceIntent = new Intent(SystemMessageActivity.this,ActivityMyServer.class);
					String state = entity.getState();
					// "pass" opens tab index 0 and "no_pass" index 3; any other state starts the
					// screen with no index extra.
					if (state.equals("pass")) {
						serviceIntent.putExtra("indexFragment", 0);
					} else if (state.equals("no_pass")) {
						serviceIntent.putExtra("indexFragment", 3);
					}
					startActivity(serviceIntent);
				}
			}
		});
		// Loads the first page; isFirstLoad is still true, so the loading view shows.
		requestMessage();
	}
	
	/**
	 * Set from the start of requestMessage until its response or failure; the pull handlers check
	 * it so that only one request runs at a time.
	 */
	private boolean isRequest = false;
	
	/**
	 * Paging cursor sent to the server: 0 asks for the first page, and each success sets it to the
	 * last loaded item's max_id. It also marks whether the first page is still empty.
	 */
	private int max_id = 0;
	
	/**
	 * Limits the loading view to the first request; it is cleared on success or failure.
	 */
	private boolean isFirstLoad = true;
	
	/**
	 * 请求消息列表接口
	 */
	private void requestMessage() {
		if (isFirstLoad) {
			loadingView.show(listView);
		}
		isRequest = true;
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("max_id", max_id);
		params.put("count", 20);
		ApiHttpClient.get(new String[] { "MessageExt", "get_message_list" }, params, new TextHttpResponseHandler() {
		
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				isRequest = false;
				isFirstLoad = false;
				if (StringUtil.isNotEmpty(responseString)) {
					Gson gson = new Gson();
					SystemMessageEntity entity = gson.fromJson(responseString, SystemMessageEntity.class);
					// Status 1 means rows came back. They are appended, the whole list goes to the
					// adapter, and the cursor advances: if the last item reports max_id 57, the
					// next pull-up sends 57.
					if (entity.getStatus() == 1) {
						data.addAll(entity.getData());
						adapter.setData(data);
						adapter.notifyDataSetChanged();
						max_id = data.get(data.size() - 1).getMax_id();
						rl_default_bg.setVisibility(View.GONE);
					} else {
						// Only an empty first page shows the default background; on later pages
						// the loaded rows stay and only the server message is toasted.
						if (max_id == 0) {
							rl_default_bg.setVisibility(View.VISIBLE);
						}
						Toast.makeText(SystemMessageActivity.this, entity.getMessage(), Toast.LENGTH_SHORT).show();
					}
				} else {
					if (max_id == 0) {
						rl_default_bg.setVisibility(View.VISIBLE);
					}
				}
				// Runs on every success path, so the pull indicator and loading view are always
				// reset.
				pullToRefreshListView.onRefreshComplete();
				loadingView.hide(listView);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A failure keeps the existing rows and does not show the default background; it
				// ends the refresh and toasts a network-failure message.
				isFirstLoad = false;
				isRequest = false;
				pullToRefreshListView.onRefreshComplete();
				loadingView.hide(listView);
				Toast.makeText(SystemMessageActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	/**
	 * Returns null; initView sets the title text from type instead.
	 */
	@Override
	public String getTitleCenter() {
		return null;
	}

}
