/*
 * Shows one list of orders for a given type and status in a pull-to-refresh list, fetching them
 * from the server through the app's order-list client. Pull-down, resume, an adapter-requested
 * refresh and an OK result from the detail screen all reload from the start. Pull-up appends the
 * next page, using the last loaded order id as the offset. Each reply is read first as a status
 * object for the empty case, then as an order array. The parsed array in orderEntities is the
 * state shared by the adapter, the paging offset and the item click handler.
 */
package cn.ixsazo.zc.android.server.manager;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.entity.MyOrderEntity;
import cn.ixsazo.zc.t4.android.Quareto;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Arrays;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentServerOrder extends Fragment {
	//是否是买家 0 买家  1卖家  订单类型 交易成功
	private String type;
	private Quareto app;
	protected ListView listView;
	private ServerOrderAdapter serverAdapter;
	private int status=0;//订单状态  还没选择 0为加载全部  
	private String max_id;//获取列表的偏移量 如果不选择 0为获取最新的
	private boolean isReset=false;//是否重新设置adapter
	private LinearLayout default_share_bg;
	/**
	 * Set true by a pull-down; while true, a refresh that returns no orders shows a no-data toast.
	 */
	private boolean isPullDown=false;
	/**联网请求来的订单数据*/
	private MyOrderEntity[] orderEntities;
	private PullToRefreshListView pull_refresh_list;
	
	public FragmentServerOrder() {
	}

	/**
	 * Puts type and status in the arguments bundle as well as the fields, because onCreateView
	 * reads them back from the arguments and a fragment rebuilt through the empty constructor has
	 * only those.
	 */
	public FragmentServerOrder(String type,int status,Quareto app ) {
		this.status=status;
		this.app=app;
		this.type=type;
		Bundle args = new Bundle();
		args.putString("type", type);
		args.putInt("status", status);
		setArguments(args);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_buy_server, null);
		type = getArguments().getString("type");
		status = getArguments().getInt("status");
		// The application is taken from the activity here, so the app passed to the constructor is
		// not needed after the fragment is recreated.
		app = (Quareto) getActivity().getApplication();
		initView(v);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from the first page each time the fragment returns to the foreground.
		getOrderList(true);
	}
	
	public void onRefreshList(){
		getOrderList(true);
	}


	public void initView(View v){
		pull_refresh_list = (PullToRefreshListView)v.findViewById(R.id.pull_refresh_list);
		default_share_bg=(LinearLayout) v.findViewById(R.id.default_share_bg);
		listView = pull_refresh_list.getRefreshableView();
		listView.setDivider(new ColorDrawable(0xffdddddd));
		listView.setDividerHeight(1);
		pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				isPullDown = true;
				getOrderList(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// With nothing loaded there is no offset for a next page, so the pull-up spinner
				// is just closed after 200 ms and no request is sent.
				if(orderEntities==null||orderEntities.length<=0){
					//取消刷新
					Handler handler=new Handler();
					Runnable threadToBottom=new Runnable() {  
					    @Override  
					    public void run() {  
					    	refreshView.onRefreshComplete();
					    }  
					};
					handler.postDelayed(threadToBottom, 200);
				}else{
					// The id of the last order shown becomes max_id, which getOrderList sends only
					// when loading more.
					max_id=orderEntities[orderEntities.length-1].getOrder_id();
					getOrderList(false);
				}
			}
		});
		pull_refresh_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(),ActivityOrderDetail.class);
				intent.putExtra("type",type);
				// Positions are one ahead of orderEntities because the refresh list's header takes
				// row 0, so row 1 opens order 0.
				intent.putExtra("order_id",orderEntities[position-1].getOrder_id());
				startActivityForResult(intent,1);
			}
		});
		serverAdapter = new ServerOrderAdapter(getActivity(),app,type);
		serverAdapter.setOnRefreshOrderAdapter(new OnRefreshOrderListener() {
			@Override
			public void onRefresh() {
				// isReset makes the next successful parse reattach the adapter to the list before
				// notifying it.
				isReset = true;
				getOrderList(true);
			}
		});
		// Binds whatever orders are held; before the first reply this is null and the list is
		// empty.
		serverAdapter.setOrderEntities(orderEntities);
		pull_refresh_list.setAdapter(serverAdapter);
	}

	public void getOrderList(final boolean isRefresh){
		RequestParams params = new RequestParams();
		params.put("type",type);
		// Status 0 means all statuses, so the parameter is left out.
		if(status!=0){
			params.put("status",status);
		}
		// A refresh omits max_id so the server returns the newest page.
		if(!isRefresh){
			params.put("max_id",max_id);
		}
		app.getOrderList().getOrderList(params,new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// Drops replies that arrive after the fragment is detached, because getActivity
				// and getResources need an attached fragment.
				if (!isAdded()) return;
				try {
					// An array reply makes this constructor throw, and the empty catch absorbs it;
					// only an object whose status is "0" counts as the no-data case, which on
					// refresh clears the list.
					JSONObject jsonObject = new JSONObject(responseString);
					String replyStatus = jsonObject.getString("status");
					if(replyStatus.equals("0")){
						if(!isRefresh){
							Toast.makeText(getActivity(),getResources().getString(R.string.list_load_no_data),Toast.LENGTH_SHORT).show();
						}else{
							if(isPullDown) {
								Toast.makeText(getActivity(), getResources().getString(R.string.list_refresh_no_data), Toast.LENGTH_SHORT).show();
							}
							//清空
							serverAdapter.setOrderEntities(null);
							serverAdapter.notifyDataSetChanged();
							default_share_bg.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {}
				// Runs for every reply; an object reply such as the status-0 case fails to parse
				// as an array, and the catch skips to ending the refresh, leaving any cleared list
				// in place.
				try {
					Gson gson = new Gson();
					MyOrderEntity[] temOderEntities = gson.fromJson(responseString,MyOrderEntity[].class);
					//有数据
					default_share_bg.setVisibility(View.GONE);
					if(!isRefresh){
						//加载更多
						if(temOderEntities==null||temOderEntities.length<=0){
							Toast.makeText(getActivity(),getResources().getString(R.string.list_load_no_data),Toast.LENGTH_SHORT).show();
						}
						// Load-more appends the new page after the held orders: 10 held plus 10
						// fetched gives 20, and the 20th id is the offset for the next pull-up.
						// concat needs both arrays non-null.
						orderEntities = concat(orderEntities,temOderEntities);
					}else{
						//刷新
						if(isPullDown){
							if(temOderEntities==null||temOderEntities.length<=0){
								Toast.makeText(getActivity(),getResources().getString(R.string.list_refresh_no_data),Toast.LENGTH_SHORT).show();
							}
						}
						// A refresh replaces the held orders outright.
						orderEntities=temOderEntities;
					}
					serverAdapter.setOrderEntities(orderEntities);
					if(isReset){
						pull_refresh_list.setAdapter(serverAdapter);
						isReset=false;
					}
					serverAdapter.notifyDataSetChanged();
				}catch (Exception e){}
				// Ends the pull animation whether or not parsing succeeded.
				pull_refresh_list.onRefreshComplete();
			}

			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				// On a network failure the empty-state background is shown, but the adapter keeps
				// the orders it holds.
				default_share_bg.setVisibility(View.VISIBLE);
				pull_refresh_list.onRefreshComplete();
			}
		});
	}

	/**返回成功后 重新刷新列表*/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code counts; a RESULT_OK from the detail screen reloads from the first page.
		if(resultCode==getActivity().RESULT_OK){
			getOrderList(true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Returns a new array of first's length plus second's, holding first's items and then
	 * second's: lengths 3 and 2 give 5, with second at indices 3 and 4. Both must be non-null, and
	 * the result keeps first's runtime type.
	 */
	public static <T> T[] concat(T[] first, T[] second) {
		T[] result = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}
}
