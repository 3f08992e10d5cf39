/*
 * Lists the users who have taken one demand and lets the user ignore one of them; the demand's id
 * arrives as the demand_id intent extra. onCreate wires the views, builds the dialog and adapter,
 * then calls getList. getList fetches DemandExt demandReceivingUser for demand_id and replaces the
 * contents of list, which the adapter shows. Delete sends neglectDemandReceiving for one
 * demand_receiving_id and, on success, reloads through getList. The back button sets RESULT_OK
 * before finishing.
 */
package cn.ixsazo.zc.android.demand.manager;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.adapter.AdapterDemandOrderTaker;
import cn.ixsazo.zc.entity.DemandDeleteEntity;
import cn.ixsazo.zc.entity.OrderTakerEntity;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.component.SmallDialog;
import cn.ixsazo.zc.unit.SociaxUIUtils;
import cn.ixsazo.zc.util.StringUtil;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 接单列表
 */
public class DemandOrderTakerActivity extends QuaretoAbscractActivity {

    private ImageButton demand_list_left;
    private LinearLayout default_share_bg;
    private ListView pull_refresh_list;
    private AdapterDemandOrderTaker adapterDemandOrderTaker;
    private SmallDialog smallDialog;
    /**
     * Read from the intent in onCreate and sent with every getList request. After a load that
     * returns data, it is replaced by the last entry's demand_id, so the next call sends that
     * value.
     */
    private String demand_id;
    /**
     * Backing data for adapterDemandOrderTaker; each response with status 1 replaces its whole
     * contents.
     */
    private ArrayList<OrderTakerEntity.Data> list = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreateNoTitle(savedInstanceState);
        // Must be read before getList below, which sends it; it is null if the extra is absent.
        demand_id = getIntent().getStringExtra("demand_id");
        initView();
        initData();
        initListen();
        getList(true);
    }

    @Override
    public String getTitleCenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_demand_order_taker;
    }

    /**
     * 获取页面的id
     */
    public void  initView(){
        demand_list_left = (ImageButton) findViewById(R.id.order_list_left);
        default_share_bg = (LinearLayout) findViewById(R.id.default_share_bg);
        pull_refresh_list = (ListView) findViewById(R.id.pull_refresh_list);
        pull_refresh_list.setDivider(new ColorDrawable(0xffdddddd));
        pull_refresh_list.setDividerHeight(1);

    }
    public void initData(){
        smallDialog = new SmallDialog(this, getString(R.string.please_wait));
        smallDialog.setCanceledOnTouchOutside(false);
        adapterDemandOrderTaker = new AdapterDemandOrderTaker(this,list);
        pull_refresh_list.setAdapter(adapterDemandOrderTaker);
    }

    public void initListen(){
        demand_list_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK is set before finish so the starting activity receives it in its
                // onActivityResult.
                setResult(RESULT_OK);
                finish();
            }
        });
        pull_refresh_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               Intent intent = new Intent(DemandOrderTakerActivity.this,DemandOrderTakerDetailActivity.class);
                intent.putExtra("type",1);
                intent.putExtra("isShowTop",false);
                // A plain ListView has no header row, so position indexes list directly. The
                // detail screen gets type 1, isShowTop false and the tapped entry's
                // demand_receiving_id.
                intent.putExtra("demand_receiving_id",list.get(position).getDemand_receiving_id());
                startActivity(intent);
            }
        });
    }


    /**
     * 获取接单列表
     */
    public void getList(final boolean isRefresh){
        SociaxUIUtils soc = new SociaxUIUtils();
        if (!soc.isNetworkConnected(DemandOrderTakerActivity.this)) {
            Toast.makeText(DemandOrderTakerActivity.this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        }
        else {
            RequestParams requestParams = new RequestParams();
            // Only demand_id is sent and nothing pages, so each call fetches the whole list again.
            requestParams.put("demand_id",demand_id);
            ApiHttpClient.get(new String[]{"DemandExt", "demandReceivingUser"}, requestParams, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    smallDialog.dismiss();
                    Toast.makeText(DemandOrderTakerActivity.this,"获取数据失败！",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    // This dismiss also closes the dialog that Delete shows before it calls
                    // getList.
                    smallDialog.dismiss();
                    //判断返回的json字符串是否为空
                    if(!StringUtil.isEmpty(s)){
                        //实例化gson
                        Gson gson = new Gson();
                        //将json字符串转换为需要接收参数的类
                        final OrderTakerEntity demandEntity = gson.fromJson(s,OrderTakerEntity.class);
                        // An empty body or a status other than 1 leaves list and the empty-state
                        // view unchanged and shows no toast.
                        if(demandEntity.getStatus() == 1){
                            // Clearing only after a valid response keeps the old rows if the
                            // request fails.
                            if(list.size() > 0){
                                list.clear();
                            }
                            int size;
                            if(demandEntity.getData() == null){
                                size = 0;
                            }
                            else {
                                size = demandEntity.getData().size();
                            }
                            if(size != 0){
                                for (int i1=0 ; i1 < size ; i1++){
                                    OrderTakerEntity.Data demandEntityData = demandEntity.getData().get(i1);
                                    list.add(demandEntityData);
                                }
                                demand_id = demandEntity.getData().get(size-1).getDemand_id();
                            }
                            // Posted to run after this callback returns. The empty-state view
                            // shows when the reloaded list is empty, for example after the last
                            // entry has been ignored, and the adapter is notified in the same
                            // pass.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if(list.size() == 0){
                                        default_share_bg.setVisibility(View.VISIBLE);

                                    }
                                    else{
                                        default_share_bg.setVisibility(View.GONE);
                                    }
                                    adapterDemandOrderTaker.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * 忽略接单
     */
    public void Delete(String id){
        SociaxUIUtils soc = new SociaxUIUtils();
        if (!soc.isNetworkConnected(DemandOrderTakerActivity.this)) {
            Toast.makeText(DemandOrderTakerActivity.this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        }
        else {
            // On success this dialog stays up until getList's callback dismisses it; each failing
            // branch below dismisses it directly.
            smallDialog.show();
            RequestParams requestParams = new RequestParams();
            requestParams.put("demand_receiving_id",id);
            ApiHttpClient.get(new String[]{"DemandExt", "neglectDemandReceiving"}, requestParams, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    smallDialog.dismiss();
                    Toast.makeText(DemandOrderTakerActivity.this,"暂时无法忽略！",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    if (!StringUtil.isEmpty(s)) {
                        Gson gson = new Gson();
                        final DemandDeleteEntity demandEntity = gson.fromJson(s, DemandDeleteEntity.class);
                        if (demandEntity.getStatus() == 1) {
                            Toast.makeText(DemandOrderTakerActivity.this,"已忽略！",Toast.LENGTH_SHORT).show();
                            // Reloading the whole list removes the ignored entry from the display.
                            getList(true);
                        } else {
                            smallDialog.dismiss();
                            Toast.makeText(DemandOrderTakerActivity.this,"暂时无法忽略！",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        smallDialog.dismiss();
                        Toast.makeText(DemandOrderTakerActivity.this,"暂时无法忽略！",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
