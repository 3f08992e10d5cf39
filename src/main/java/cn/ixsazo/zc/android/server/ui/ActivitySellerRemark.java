/*
 * Lets the seller write a remark for the order named by the order_id intent extra and submits it.
 * The title's right button checks the text, then addRemark sends order_id and remark to
 * OrderExt/addRemark through ApiHttpClient.get. A status of 1 returns RESULT_OK and closes the
 * screen; any other status shows the server's msg.
 */
package cn.ixsazo.zc.android.server.ui;

import android.app.Activity;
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
 * 文件名：ActivitySellerRemark.java
 * 功能说明：卖家备注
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

        initIntentData();
        initView();
        initListener();
    }
    /**
     * 处理跳转传递的数据
     */
    public void initIntentData() {
        order_id = getIntent().getStringExtra("order_id");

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
            public void onClick(View v) {
                // The text is kept in the remark field because addRemark reads it from there
                // rather than taking a parameter.
                remark = et_seller_remark.getText().toString();
                if (remark == null || remark.equals("")) {
                    Toast.makeText(ActivitySellerRemark.this, "备注不能为空", Toast.LENGTH_SHORT).show();
                }else if(remark.length() > 140) {
                    Toast.makeText(ActivitySellerRemark.this, "备注不能超过140个字", Toast.LENGTH_SHORT).show();
                }else {
                    addRemark();//点击右上角请求发送倒后台，在回调方法中进行刷新
                }
            }
        });
    }
    public void addRemark() {
        RequestParams params = new RequestParams();
        params.put("order_id", order_id);
        params.put("remark", remark);
        // The response body is parsed as JSON with an integer status and, when status is not 1, a
        // msg string.
        ApiHttpClient.get(new String[]{"OrderExt", "addRemark"}, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject.getInt("status") == 1) {
                        // RESULT_OK lets the launching screen's onActivityResult see that the
                        // remark was saved.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }else {
                        Toast.makeText(ActivitySellerRemark.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or that lacks status or msg, is only logged, so the
                    // user sees no message and the screen stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // Reached on connection errors or an error HTTP status; the typed remark stays in
                // the field so the user can tap again.
                Toast.makeText(ActivitySellerRemark.this, "网络请求失败，请重新请求", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public String getTitleCenter() {
        return null;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_seller_remaker;
    }
}
