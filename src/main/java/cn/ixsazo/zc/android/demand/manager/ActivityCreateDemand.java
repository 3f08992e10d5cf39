/*
 * Collects a demand across two fragments and then either previews it or posts it to the server.
 * FragmentDemandSetting and FragmentDemandDescribe send their input back through the
 * OnDemandFragmentListener callbacks. Those callbacks copy the values into this activity's fields
 * and toggle each tab's check mark. Tapping a tab swaps fragments through showFragment. The
 * preview and publish buttons both go through checkeUpload, which sends the user to the first
 * incomplete tab or else calls jumpDetail or commitDemand. A successful post, or a RESULT_OK
 * coming back from the preview screen, closes this activity with RESULT_OK.
 */
package cn.ixsazo.zc.android.demand.manager;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.entity.DemandServiceTagEntity;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.component.SmallDialog;
import cn.ixsazo.zc.util.DateUtil;
import cn.ixsazo.zc.util.StringUtil;
import cn.ixsazo.zc.util.ToastUtils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.Serializable;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCreateDemand extends QuaretoAbscractActivity implements OnDemandFragmentListener {

    private ImageButton tv_title_left;
    private TextView tv_title_right;
    private TextView tv_title_center;
    private TextView tv_preview;
    private RelativeLayout rl_demand_setting;
    private ImageView iv_demand_setting;
    private RelativeLayout rl_demand_describe;
    private ImageView iv_demand_describe;

    /**
     * Each flag mirrors the isFinish value from its fragment's latest callback. checkeUpload tests
     * them only after every single field check has passed, so they decide the outcome only when
     * the individual values are all present.
     */
    private boolean isSettingFinish = false;//需求设置是否完整填写
    private boolean isDescribeFinish = false;//需求描述是否完整填写

    /**
     * These values are overwritten on each demandSettingCallback, even when the settings fragment
     * reports itself unfinished, so checkeUpload can name the exact missing field. They stay null
     * until the first callback arrives.
     */
    private String cityCode;
   private String address;
    private String startTime;
    private String endTime;
    private String money;
    private String serviceContent;
    /**
     * describe is set only by demandDescribeCallback, and only when that fragment reports itself
     * finished.
     */
    private String describe;
    private List<DemandServiceTagEntity.ServiceTag> list;

    private FragmentTransaction transaction;
    /**
     * The fragment now shown in fragment_container. showFragment compares against it to ignore
     * taps on the tab already open, and hides it before showing another.
     */
    private Fragment currentFragment;
    private FragmentDemandSetting fragmentDemandSetting;
    private FragmentDemandDescribe fragmentDemandDescribe;

    private SmallDialog smallDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps below run in order. Views must be found before listeners and backgrounds touch
        // them, and the fragments must exist before initShowFragment adds the settings one.
        // The fragments are always created anew below, so saved ones are not restored: a restored
        // fragment would have no listener and lie under the new one.
        super.onCreateNoTitle(null);
        initView();
        initListener();
        initFragment();
        initData();
        // initRlStatus resets both tab backgrounds, so it has to run before initShowFragment
        // highlights the settings tab; in the other order the highlight would be wiped.
        initRlStatus();
        initIvStatus();
        initShowFragment();
    }

    public void initView() {
        tv_title_left = (ImageButton) findViewById(R.id.tv_title_left);
        tv_title_center = (TextView) findViewById(R.id.tv_title_center);
        tv_title_right = (TextView) findViewById(R.id.tv_title_right);

        rl_demand_setting = (RelativeLayout) findViewById(R.id.rl_demand_setting);
        iv_demand_setting = (ImageView) findViewById(R.id.iv_demand_setting);
        rl_demand_describe = (RelativeLayout) findViewById(R.id.rl_demand_describe);
        iv_demand_describe = (ImageView) findViewById(R.id.iv_demand_describe);

        tv_preview = (TextView) findViewById(R.id.tv_preview);
    }

    public void initListener() {
        tv_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rl_demand_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showFragment(fragmentDemandSetting);
            }
        });

        rl_demand_describe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(fragmentDemandDescribe);
            }
        });

        tv_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false runs the same checks as publishing but opens the preview instead of
                // posting.
                checkeUpload(false);
            }
        });

        tv_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true posts the demand once every check in checkeUpload passes.
                checkeUpload(true);
            }
        });
    }

    public void initData() {
        smallDialog = new SmallDialog(this, getString(R.string.please_wait));
        // The wait dialog cannot be dismissed by an outside tap, so it stays up until the
        // request's onFinish dismisses it.
        smallDialog.setCanceledOnTouchOutside(false);
    }

    public void initFragment() {
        fragmentDemandSetting = new FragmentDemandSetting();
        fragmentDemandDescribe = new FragmentDemandDescribe();

        fragmentDemandSetting.setOnDemandFragmentListener(this);
        fragmentDemandDescribe.setOnDemandFragmentListener(this);
    }

    public void initShowFragment() {
        // The settings fragment is only ever added here. Later switches go through showFragment,
        // which hides this fragment rather than removing it, so its entered values survive.
        transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, fragmentDemandSetting);
        transaction.commit();
        currentFragment = fragmentDemandSetting;

        rl_demand_setting.setBackgroundResource(R.drawable.item_smallraduis_themecolor);
        tv_title_center.setText("需求设置");
    }

    public void initRlStatus() {
        rl_demand_setting.setBackgroundResource(R.drawable.btn_puplish_bottom_normal);
        rl_demand_describe.setBackgroundResource(R.drawable.btn_puplish_bottom_normal);
    }

    public void initIvStatus() {
        iv_demand_setting.setVisibility(View.GONE);
        iv_demand_describe.setVisibility(View.GONE);
    }

    /**
     * Does nothing when the requested fragment is already current. Otherwise it resets both tabs,
     * highlights the chosen one and sets its title. It then hides the current fragment and either
     * adds the new one or shows it again, so the hidden fragment keeps its input while the other
     * is visible.
     */
    public void showFragment(Fragment fragment) {
        if (currentFragment != fragment) {
            initRlStatus();
            if (fragment == fragmentDemandSetting) {
                rl_demand_setting.setBackgroundResource(R.drawable.item_smallraduis_themecolor);
                tv_title_center.setText("需求设置");
            } else if (fragment == fragmentDemandDescribe) {
                rl_demand_describe.setBackgroundResource(R.drawable.item_smallraduis_themecolor);
                tv_title_center.setText("需求描述");
            }
            transaction = getFragmentManager().beginTransaction();
            // isAdded picks the path. The describe fragment is added on its first tab tap, and
            // after that both fragments are toggled with hide and show.
            if (!fragment.isAdded()) {
                transaction.hide(currentFragment).add(R.id.fragment_container, fragment);
            } else {
                transaction.hide(currentFragment).show(fragment);
            }
            transaction.commit();
            currentFragment = fragment;
        }
    }

    /**
     * The checks run in a fixed order and stop at the first failure, which shows a toast and
     * switches to the fragment holding that input. For example, with an address but no start date,
     * the user sees the start-date toast and lands on the settings tab. The per-field checks come
     * before isSettingFinish, so a specific message wins over the general one. Only when every
     * check passes does isUpload choose between commitDemand and jumpDetail.
     */
    public void checkeUpload(boolean isUpload) {
        if (!StringUtil.isNotEmpty(address)) {
            ToastUtils.showToast("请填写您的目的地");
            showFragment(fragmentDemandSetting);
        } else if (!StringUtil.isNotEmpty(startTime)) {
            ToastUtils.showToast("请选择生效日期");
            showFragment(fragmentDemandSetting);
        } else if (!StringUtil.isNotEmpty(endTime)) {
            ToastUtils.showToast("请选择过期日期");
            showFragment(fragmentDemandSetting);
        } else if (!StringUtil.isNotEmpty(money)) {
            ToastUtils.showToast("请输入您的预算");
            showFragment(fragmentDemandSetting);
        } else if (list == null || list.size() <= 0) {
            ToastUtils.showToast("请选择本次定制需要的服务");
            showFragment(fragmentDemandSetting);
        }
        else if(!isSettingFinish){
            ToastUtils.showToast("请填写完整的需求设置");
            showFragment(fragmentDemandSetting);
        } else if(!isDescribeFinish){
            ToastUtils.showToast("请填写需求描述");
            showFragment(fragmentDemandDescribe);
        }else {
            if(isUpload){
                commitDemand();
            }else{
                jumpDetail();
            }

        }
    }

    /**
     * 跳转到需求详情界面，模拟一个需求订单
     */
    public void jumpDetail() {
        // Passes the collected values as extras with type 1. Request code 100 routes the detail
        // screen's answer back to onActivityResult.
        Intent intent = new Intent(this, DemandDetailsActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("cityCode", cityCode);
        intent.putExtra("address", address);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("money", money);
        intent.putExtra("serviceContent", serviceContent);
        intent.putExtra("describe", describe);
        Bundle bundle = new Bundle();
        // The list goes in as a Serializable extra, so the List instance handed over by the
        // settings fragment has to be serializable for this cast to succeed.
        bundle.putSerializable("list", (Serializable) list);
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
    }

    /**
     * 请求发布需求
     */
    public void commitDemand() {
        // Runs only after checkeUpload has passed, so list is non-empty and money is set. money
        // must still parse as a double, or parseDouble throws before any request is sent.
        RequestParams params = new RequestParams();
        params.put("city_id", cityCode);
        params.put("city_name", address);
        // Joins the selected tag ids with commas and no trailing comma. For example, ids 3 and 7
        // become "3,7".
        String service_category = "";
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                service_category = list.get(i).getUu_service_category_id();
            } else {
                service_category = service_category + "," + list.get(i).getUu_service_category_id();
            }
        }
        params.put("service_category", service_category);
        params.put("effective_begin", DateUtil.getTime(startTime));
        params.put("effective_end", DateUtil.getTime(endTime));
        // The budget is sent multiplied by 100 and rounded to whole fen. For example, "12.5" gives 1250.
        params.put("budget", Math.round(Double.parseDouble(money) * 100));
        params.put("detail", describe);

        // The wait dialog opens in onStart and closes in onFinish, which the handler runs after
        // either success or failure, so the dialog closes on both paths.
        ApiHttpClient.post(new String[]{"DemandExt", "postDemand"}, params, new TextHttpResponseHandler() {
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
                ToastUtils.showToast("网络请求失败，请重新发布");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A status of 1 means the demand was published, and RESULT_OK is set before finish
                // so the caller receives it. Any other status shows the server's msg. A response
                // that is not valid JSON is only logged, which leaves the form open for another
                // try.
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject.getInt("status") == 1) {
                        ToastUtils.showToast("发布成功");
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

    @Override
    public String getTitleCenter() {
        // Returns null; the centre title is instead set directly by initShowFragment and
        // showFragment.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_demand;
    }

    @Override
    public void demandSettingCallback(boolean isFinish,String cityCode,String address, String startTime, String endTime, String money, List<DemandServiceTagEntity.ServiceTag> list) {
        if(isFinish){
            iv_demand_setting.setVisibility(View.VISIBLE);
        }else{
            iv_demand_setting.setVisibility(View.GONE);
        }
        isSettingFinish=isFinish;
        this.cityCode=cityCode;
        this.address = address;
        this.startTime = startTime;
        this.endTime = endTime;
        this.money = money;
        this.list = list;
    }

    @Override
    public void demandDescribeCallback(boolean isFinish,String describe) {
        if(isFinish){
            iv_demand_describe.setVisibility(View.VISIBLE);
            this.describe=describe;
        }else{
            iv_demand_describe.setVisibility(View.GONE);
        }
        isDescribeFinish=isFinish;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }
}
