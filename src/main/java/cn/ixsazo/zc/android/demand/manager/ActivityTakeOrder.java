/*
 * Lets a user send a price offer for one demand, identified by the demand_id intent extra. Both
 * confirm controls call checkContent, which reads the two text fields and calls takeOrder only
 * when neither is empty. takeOrder posts the offer. On a status of 1, it opens
 * DemandOrderTakerDetailActivity for the new receiving record and closes this screen.
 */
package cn.ixsazo.zc.android.demand.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.component.SmallDialog;
import cn.ixsazo.zc.util.StringUtil;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接单界面
 */
public class ActivityTakeOrder extends QuaretoAbscractActivity {

    /**
     * Read once from the launching intent. getStringExtra gives null when the extra is absent, and
     * that value is then sent as it is.
     */
    private String demand_id;
    /**
     * money and detail are refreshed from the text fields on every confirm tap, so takeOrder
     * always sends what is on screen at that moment.
     */
    private String money;
    private String detail;
    private ImageButton tv_title_left;
    private EditText et_business_price;

    private EditText et_business_detail;

    private Button btn_business_confirm;
    TextView btn_business_confirm_right;
    private SmallDialog smallDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreateNoTitle(savedInstanceState);
        // The intent extra and the wait dialog are prepared before the views. initListener has to
        // follow initView because it uses the views looked up there.
        initIntentData();
        initData();
        initView();
        initListener();
    }

    public void initData() {
        smallDialog = new SmallDialog(this, getString(R.string.please_wait));
        smallDialog.setCanceledOnTouchOutside(false);
    }

    public void initIntentData() {
        demand_id = getIntent().getStringExtra("demand_id");
    }


    public void initView() {
        tv_title_left = (ImageButton) findViewById(R.id.tv_title_left);

        et_business_price = (EditText) findViewById(R.id.et_business_price);
        et_business_detail = (EditText) findViewById(R.id.et_business_detail);
        btn_business_confirm = (Button) findViewById(R.id.btn_business_confirm);
        btn_business_confirm_right = (TextView) findViewById(R.id.btn_business_confirm_right);


    }

    public void initListener() {
        tv_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_business_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkContent();
            }
        });

        // The title-bar text is a second submit control and runs the same check as the button.
        btn_business_confirm_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               checkContent();
            }
        });
    }

    public void checkContent() {
        money = et_business_price.getText().toString();
        detail = et_business_detail.getText().toString();
        // Both fields are required. If either is missing, a toast is shown and nothing is sent.
        if (!StringUtil.isNotEmpty(money) || !StringUtil.isNotEmpty(detail)) {
            Toast.makeText(this, "请填写完整的信息", Toast.LENGTH_SHORT).show();
        }else{
            takeOrder();
        }
    }

    /**
     * Called only from checkContent, so both fields are non-empty. The price must still parse as a
     * number, or parseDouble throws before any request is sent.
     */
    public void takeOrder(){
        RequestParams params=new RequestParams();
        params.put("demand_id",demand_id);
        // The offer is sent multiplied by 100 and rounded to whole fen. For example, "8.8" gives 880.
        params.put("offer",Math.round(Double.parseDouble(money)*100));
        params.put("details",detail);

        ApiHttpClient.post(new String[]{"DemandExt", "demandReceiving"}, params, new TextHttpResponseHandler() {
            // The wait dialog opens when the request starts and closes in onFinish on both the
            // success and the failure path.
            @Override
            public void onStart() {
                super.onStart();
                smallDialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                smallDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(ActivityTakeOrder.this, "网络请求失败，请重新请求", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject=new JSONObject(responseString);
                    // On status 1, the returned demand_receiving_id is read as an int, turned into
                    // a string, and passed to the detail screen with type 0. finish then takes
                    // this form off the back stack. Other statuses show the server's msg, and a
                    // response that is not valid JSON is only logged.
                    if(jsonObject.getInt("status")==1){
                        Toast.makeText(ActivityTakeOrder.this,"报价发送成功！",Toast.LENGTH_SHORT).show();
                        Intent intent=new Intent(ActivityTakeOrder.this,DemandOrderTakerDetailActivity.class);
                        intent.putExtra("type",0);
                        intent.putExtra("demand_receiving_id",""+jsonObject.getInt("demand_receiving_id"));
                        startActivity(intent);
                        finish();
                    }else{
                        Toast.makeText(ActivityTakeOrder.this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public String getTitleCenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_accept_business;
    }
}
