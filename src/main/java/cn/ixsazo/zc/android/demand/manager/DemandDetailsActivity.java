/*
 * Shows one demand as a block of text with a single action button. Type 1 builds the text from the
 * publish page's extras and makes the button publish, posting DemandExt/postDemand. Any other type
 * fetches DemandExt/demandDetail by demand_id, parses data with Gson and picks the button by
 * comparing the current uid with the demand's uid. Both requests show the shared SmallDialog from
 * onStart to onFinish. A status other than 1 is shown as a toast with the server's msg.
 */
package cn.ixsazo.zc.android.demand.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.entity.DemandServiceTagEntity;
import cn.ixsazo.zc.entity.TouristDemandEntity;
import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.component.SmallDialog;
import cn.ixsazo.zc.util.DateUtil;
import cn.ixsazo.zc.util.StringUtil;
import cn.ixsazo.zc.util.ToastUtils;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 需求详情。type 1 为发布需求前的预览，显示发布页交来的内容，“发布”后以 RESULT_OK 返回；
 * 其他 type（如 4）由 demand_id 从服务器取需求：需求人看“查看报价”（DemandOrderTakerActivity），
 * 其他人看“我要报价”（ActivityTakeOrder）
 */
public class DemandDetailsActivity extends QuaretoAbscractActivity {
    private TextView tvContent;
    private TextView tvAction;
    /**
     * Shared by both requests. Touches outside the dialog do not close it while a request runs.
     */
    private SmallDialog smallDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreateNoTitle(savedInstanceState);
        ((ImageButton) findViewById(R.id.tv_title_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText("需求详情");
        tvContent = (TextView) findViewById(R.id.tv_demand_detail);
        tvAction = (TextView) findViewById(R.id.tv_demand_action);
        smallDialog = new SmallDialog(this, getString(R.string.please_wait));
        smallDialog.setCanceledOnTouchOutside(false);
        // Only 1 selects the preview. A missing type defaults to 0 and takes the fetch branch.
        if (getIntent().getIntExtra("type", 0) == 1) {
            showPreview();
        } else {
            // A missing demand_id becomes "" and is still sent to the server.
            getDemandDetail(getExtra("demand_id"));
        }
    }

    /**
     * Turns a missing string extra into "", so the text building and the request parameters never
     * see null.
     */
    private String getExtra(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }

    /**
     * 预览：发布页交来的内容，“发布”提交与发布页相同的参数
     */
    private void showPreview() {
        @SuppressWarnings("unchecked")
        final List<DemandServiceTagEntity.ServiceTag> list = (List<DemandServiceTagEntity.ServiceTag>) getIntent().getSerializableExtra("list");
        StringBuilder services = new StringBuilder();
        // A missing list leaves the services line empty in the preview.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Titles are joined with the Chinese enumeration comma; for example, A, B and C
                // become "A、B、C".
                services.append(i == 0 ? "" : "、").append(list.get(i).getTitle());
            }
        }
        tvContent.setText(detailText(getExtra("address"), getExtra("startTime"), getExtra("endTime"),
                getExtra("money"), services.toString(), getExtra("describe")));
        tvAction.setText("发布");
        tvAction.setVisibility(View.VISIBLE);
        tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish(list);
            }
        });
    }

    /**
     * Both the preview and the fetched demand use this, so both show the same six labelled lines,
     * with 元 after the money.
     */
    private static String detailText(String address, String startTime, String endTime, String money, String services, String describe) {
        return "目的地：" + address + "\n"
                + "生效日期：" + startTime + "\n"
                + "过期日期：" + endTime + "\n"
                + "预算：" + money + "元\n"
                + "需要的服务：" + services + "\n"
                + "需求描述：" + describe;
    }

    /**
     * 发布预览中的需求（DemandExt/postDemand），成功后以 RESULT_OK 返回发布页
     */
    private void publish(List<DemandServiceTagEntity.ServiceTag> list) {
        RequestParams params = new RequestParams();
        params.put("city_id", getExtra("cityCode"));
        params.put("city_name", getExtra("address"));
        String service_category = "";
        for (int i = 0; i < list.size(); i++) {
            // Category ids are joined with an ASCII comma; for example, ids 3 and 7 become "3,7".
            // An empty list sends "".
            service_category += (i == 0 ? "" : ",") + list.get(i).getUu_service_category_id();
        }
        params.put("service_category", service_category);
        params.put("effective_begin", DateUtil.getTime(getExtra("startTime")));
        params.put("effective_end", DateUtil.getTime(getExtra("endTime")));
        // The budget is sent in hundredths. For example, "12.5" becomes 1250.0, rounded to 1250.
        // money must be a decimal string, or parseDouble throws here.
        params.put("budget", Math.round(Double.parseDouble(getExtra("money")) * 100));
        params.put("detail", getExtra("describe"));
        ApiHttpClient.post(new String[]{"DemandExt", "postDemand"}, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // onFinish runs after either success or failure, so the dialog is always
                // dismissed.
                smallDialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                smallDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showToast("网络请求失败，请重新发布");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // Status 1 means success. If status or msg is missing, a JSONException is
                    // printed, and neither a toast nor a finish follows.
                    if (jsonObject.getInt("status") == 1) {
                        ToastUtils.showToast("发布成功");
                        // The result code is RESULT_OK only after the server accepts the post. A
                        // failure keeps the preview open so it can be sent again.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtils.showToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 取已发布的需求（DemandExt/demandDetail）
     */
    private void getDemandDetail(final String demand_id) {
        RequestParams params = new RequestParams();
        params.put("demand_id", demand_id);
        ApiHttpClient.get(new String[]{"DemandExt", "demandDetail"}, params, new TextHttpResponseHandler() {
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
                ToastUtils.showToast("网络请求失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // When the status is not 1, the screen keeps its empty text and hidden button
                    // and shows only the server's msg.
                    if (jsonObject.getInt("status") != 1) {
                        ToastUtils.showToast(jsonObject.getString("msg"));
                        return;
                    }
                    // Only the data object goes to Gson. It maps JSON field names onto DataBean.
                    TouristDemandEntity.DataBean demand = new Gson().fromJson(jsonObject.getJSONObject("data").toString(), TouristDemandEntity.DataBean.class);
                    showDemand(demand);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showDemand(final TouristDemandEntity.DataBean demand) {
        // The publisher line comes first, then the same labelled lines as the preview. Dates and
        // the budget are formatted back from the stored values.
        tvContent.setText("发布人：" + demand.getUname() + "\n"
                + detailText(demand.getCity_name(), DateUtil.getStrTime(demand.getEffective_begin()),
                DateUtil.getStrTime(demand.getEffective_end()), StringUtil.getMsyPrice(demand.getBudget()),
                demand.getService_category(), demand.getDetail()));
        // The numeric uid is turned into a string and compared with the demand's uid string. For
        // example, 42 matches "42" but not "042".
        final boolean isMine = String.valueOf(Quareto.getMy().getUid()).equals(demand.getUid());
        // The owner sees the quote count, for example "查看报价（3）". Everyone else gets the quote
        // action.
        tvAction.setText(isMine ? "查看报价（" + demand.getReceiving_count() + "）" : "我要报价");
        tvAction.setVisibility(View.VISIBLE);
        tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both target screens receive the same demand_id extra.
                Intent intent = new Intent(DemandDetailsActivity.this, isMine ? DemandOrderTakerActivity.class : ActivityTakeOrder.class);
                intent.putExtra("demand_id", demand.getDemand_id());
                startActivity(intent);
            }
        });
    }

    @Override
    public String getTitleCenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_demand_details;
    }
}
