/*
 * Lets a seller attach a text note to an order. The order id comes from the intent extra
 * "order_id" and the note from the text field. The right title button checks the note and, if it
 * passes, sends both through ApiHttpClient's OrderExt/addRemark call. A JSON status of 1 ends the
 * screen with RESULT_OK. Any other status shows the server's msg and leaves the screen open.
 */
package cn.ixsazo.zc.android.server.manager;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卖家备注
 */
public class ActivitySellerRemark extends QuaretoAbscractActivity {
    private ImageButton tv_title_left;
    private TextView tv_title_right;

    private EditText et_seller_remark;

    private String order_id;
    private String remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreateNoTitle(savedInstanceState);
        this.initIntentData();
        this.initView();
        this.initListener();
    }

    public void initIntentData() {
        // If the extra is missing, order_id is null and is sent as is.
        this.order_id = getIntent().getStringExtra("order_id");
    }

    public void initView() {
        tv_title_left = (ImageButton) findViewById(R.id.tv_title_left);
        tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        et_seller_remark = (EditText) findViewById(R.id.et_seller_remark);
    }

    public void initListener() {
        tv_title_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_title_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The note is stored in a field because addRemark reads it from there rather than
                // taking a parameter.
                remark = et_seller_remark.getText().toString();
                if (remark != null && !remark.equals("")) {
                    // The limit counts Java chars, so exactly 140 is accepted and 141 is rejected
                    // with a toast.
                    if (remark.length() > 140) {
                        Toast.makeText(ActivitySellerRemark.this, "备注不能超过140个字", Toast.LENGTH_SHORT).show();
                    } else {
                        addRemark();
                    }
                } else {
                    Toast.makeText(ActivitySellerRemark.this, "备注不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void addRemark() {
        RequestParams params = new RequestParams();
        // The order id and the note are the only two parameters the request carries.
        params.put("order_id", order_id);
        params.put("remark", remark);
        ApiHttpClient.get(new String[]{"OrderExt", "addRemark"}, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // If status is missing or not a number, getInt throws. The exception is caught
                    // and printed, and the screen stays open with no message.
                    if(jsonObject.getInt("status") == 1){
                        //成功获取
                        setResult(RESULT_OK);
                        finish();
                    }else{
                        Toast.makeText(ActivitySellerRemark.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A network failure leaves the typed note in place, so the user can tap send
                // again.
                Toast.makeText(ActivitySellerRemark.this,"网络请求失败，请重新请求",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public String getTitleCenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_seller_remaker;
    }
}
