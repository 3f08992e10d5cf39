/*
 * Collects the settings of a demand: a service area, a start and an end date, a money amount and a
 * set of selected service tags. Service tags load once from the server into AdapterDemandService,
 * which reports selections back through serviceCheckedCallback. Service areas load on the first
 * address tap and feed a city picker dialog. Every change to any field leads into checkContent,
 * which rereads the visible texts and reports them to the OnDemandFragmentListener as complete or
 * incomplete. The listener has to be set before the user edits anything, because checkContent
 * calls it without a null check.
 */
package cn.ixsazo.zc.android.demand.manager;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.entity.DemandServiceTagEntity;
import cn.ixsazo.zc.entity.ServiceAreaEntity;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.util.DateUtil;
import cn.ixsazo.zc.util.StringUtil;
import cn.ixsazo.zc.util.ToastUtils;
import cn.ixsazo.zc.widget.CityPickerDialog;
import cn.ixsazo.zc.widget.DateTimePickDialog;
import cn.ixsazo.zc.widget.PreViewGridView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

public class FragmentDemandSetting extends Fragment implements OnDemandAdapterListener {
    private TextView tv_demand_address;
    private TextView tv_demand_start_time;
    private TextView tv_demand_end_time;
    private PreViewGridView gv_demand_service;
    private EditText et_demand_money;

    private AdapterDemandService adapterDemandService;
    private CityPickerDialog cityPickerDialog;
    /**
     * Receives every checkContent result; set through setOnDemandFragmentListener.
     */
    private OnDemandFragmentListener onDemandFragmentListener;
    /**
     * Selected service tags as last reported by the adapter; null until the first selection
     * callback.
     */
    private List<DemandServiceTagEntity.ServiceTag> list;
    /**
     * Id of the picked province or city, kept as a string and reported with each checkContent
     * call.
     */
    private String area_id = "";
    private double latitude = 0.0;
    private double longitude = 0.0;
    private String address = "";
    private String money;
    /**
     * startTime and endTime copy the date texts and are refreshed only by checkContent; the
     * end-date picker reads startTime.
     */
    private String startTime;
    private String endTime;
    /**
     * Cached service areas, fetched only while empty; the city picker is built around this same
     * list.
     */
    private ArrayList<ServiceAreaEntity> serviceAreaList = new ArrayList<>();

    private String[] abbrIds;

    public void setOnDemandFragmentListener(OnDemandFragmentListener onDemandFragmentListener) {
        this.onDemandFragmentListener = onDemandFragmentListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_demand_setting, null);
        initView(view);
        initListener();
        initData();
        return view;
    }

    public void initView(View v) {
        tv_demand_address = (TextView) v.findViewById(R.id.tv_demand_address);
        tv_demand_start_time = (TextView) v.findViewById(R.id.tv_demand_start_time);
        tv_demand_end_time = (TextView) v.findViewById(R.id.tv_demand_end_time);
        gv_demand_service = (PreViewGridView) v.findViewById(R.id.gv_demand_service);
        et_demand_money = (EditText) v.findViewById(R.id.et_demand_money);
    }

    public void initData() {
        //填充服务项列表
        adapterDemandService = new AdapterDemandService(getActivity());
        // The adapter calls back into this fragment whenever the checked tags change.
        adapterDemandService.setOnDemandAdapterListener(this);
        gv_demand_service.setAdapter(adapterDemandService);

        //获取服务分类列表
        getDemandServiceTags();
    }


    private void getServiceArea() {
        RequestParams params = new RequestParams();
        params.put("state", 1);
        ApiHttpClient.get(new String[]{"WeiboExt", "getAllServiceArea"}, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                int length = response.length();
                Gson gson = new Gson();
                serviceAreaList.clear();
                // Each array element is parsed on its own, so a malformed entry is logged and
                // skipped while the rest are kept.
                for (int i = 0; i < length; i++) {
                    try {
                        ServiceAreaEntity serviceAreaEntity = gson.fromJson(response.getString(i), ServiceAreaEntity.class);
                        serviceAreaList.add(serviceAreaEntity);
                    } catch (JSONException | JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
                // The picker opens after the fetch even if no entry parsed.
                showAddressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showToast("加载地址失败..");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });


    }

    private void showAddressDialog() {
        // The dialog is built once around serviceAreaList and reused for later taps.
        if (cityPickerDialog == null) {
            cityPickerDialog = new CityPickerDialog(getActivity(), serviceAreaList, null, null, new CityPickerDialog.onCityPickedListener() {
                @Override
                public void onPicked(ServiceAreaEntity selectProvince, ServiceAreaEntity.AreaChild selectCity) {
                    // A picked city with a title wins: the text becomes province-city and area_id
                    // takes the city's id; otherwise only the province's title and id are used.
                    if (selectCity != null && StringUtil.isNotEmpty(selectCity.getTitle())) {
                        tv_demand_address.setText(selectProvince.getTitle() + "-" + selectCity.getTitle());
                        area_id = selectCity.getUu_service_area_id() + "";
                    } else {
                        tv_demand_address.setText(selectProvince.getTitle());
                        area_id = selectProvince.getUu_service_area_id() + "";
                    }
                    checkContent();
                }
            });
        }
        cityPickerDialog.show();
    }

    public void initListener() {
        tv_demand_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Areas are fetched on the first tap, and again on any tap while the cached list
                // is still empty.
                if (serviceAreaList.size() == 0) {
                    getServiceArea();
                } else {
                    showAddressDialog();
                }
            }
        });

        //选择开始时间
        tv_demand_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePickDialog dialog = new DateTimePickDialog(getActivity());
                dialog.setCallBack(new DateTimePickDialog.CallBack() {
                    @Override
                    public void doSomething(String dateTime) {
                        // Only the date part before the first space is kept, and DateUtil.getTime
                        // converts it to a number for comparison.
                        long startTimeLong = Long.parseLong(DateUtil.getTime(dateTime.split(" ")[0]));
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                        // Today's date is formatted with this pattern and converted through the
                        // same DateUtil.getTime call, so both sides compare as numbers.
                        String date = sdf.format(new Date());
                        long currentTimeLong = Long.parseLong(DateUtil.getTime(date));
                        // A start before today is rejected, and so is a start after an end date
                        // already chosen; equal values pass both checks.
                        if (startTimeLong < currentTimeLong) {
                            ToastUtils.showToast("生效日期需不能小于当前时间");
                        } else if (StringUtil.isNotEmpty(tv_demand_end_time.getText().toString())) {
                            long endTimeLong = Long.parseLong(DateUtil.getTime(tv_demand_end_time.getText().toString()));
                            if (startTimeLong > endTimeLong) {
                                ToastUtils.showToast("生效日期需不能大于过期时间");
                            } else {
                                tv_demand_start_time.setText(dateTime.split(" ")[0]);
                                checkContent();
                            }
                        } else {
                            tv_demand_start_time.setText(dateTime.split(" ")[0]);
                            checkContent();
                        }
                    }
                });
                try {
                    dialog.dateTimePicKDialog();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        //选择结束时间
        tv_demand_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end date needs startTime, which checkContent refreshes whenever a start date
                // is accepted.
                if (!StringUtil.isNotEmpty(startTime)) {
                    ToastUtils.showToast("请先填写生效日期");
                    return;
                }
                DateTimePickDialog dialog = new DateTimePickDialog(getActivity());
                dialog.setCallBack(new DateTimePickDialog.CallBack() {
                    @Override
                    public void doSomething(String dateTime) {
                        long endTimeLong = Long.parseLong(DateUtil.getTime(dateTime.split(" ")[0]));
                        long startTimeLong = Long.parseLong(DateUtil.getTime(startTime));

                        // An end date earlier than startTime is rejected; an equal value is
                        // accepted.
                        if (endTimeLong < startTimeLong) {
                            ToastUtils.showToast("过期日期需不能小于生效日期");
                        } else {
                            tv_demand_end_time.setText(dateTime.split(" ")[0]);
                            checkContent();
                        }
                    }
                });
                try {
                    dialog.dateTimePicKDialog();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });


        // Every keystroke in the amount field reruns checkContent, so the listener always sees the
        // current amount.
        et_demand_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkContent();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Rereads the four visible texts into the fields. It reports complete only when a non-empty
     * tag list exists and all four texts are non-empty; otherwise it reports incomplete with a
     * null tag list but the current texts and area_id.
     */
    public void checkContent() {
        money = et_demand_money.getText().toString();
        address = tv_demand_address.getText().toString();
        startTime = tv_demand_start_time.getText().toString();
        endTime = tv_demand_end_time.getText().toString();
        if (list != null && StringUtil.isNotEmpty(money) && StringUtil.isNotEmpty(address) && StringUtil.isNotEmpty(startTime) && StringUtil.isNotEmpty(endTime) && list.size() > 0) {
            onDemandFragmentListener.demandSettingCallback(true, area_id, address, startTime, endTime, money, list);
        } else {
            onDemandFragmentListener.demandSettingCallback(false, area_id, address, startTime, endTime, money, null);
        }
    }


    /**
     * 获取需求服务分类列表
     */
    public void getDemandServiceTags() {
        // Loads the tag list; only a response with status 1 reaches the adapter, and failures are
        // ignored, so the grid then stays empty.
        ApiHttpClient.get(new String[]{"DemandExt", "getDemandServiceLabel"}, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                if (StringUtil.isNotEmpty(response)) {
                    Gson gson = new Gson();
                    DemandServiceTagEntity demandServiceTag = gson.fromJson(response, DemandServiceTagEntity.class);
                    if (demandServiceTag.getStatus() == 1) {
                        adapterDemandService.setServiceTags(demandServiceTag.getData());
                        adapterDemandService.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }


    @Override
    public void serviceCheckedCallback(List<DemandServiceTagEntity.ServiceTag> list) {
        // Stores the adapter's current selection and re-evaluates completeness, e.g. clearing the
        // last tag reports incomplete.
        this.list = list;
        checkContent();
    }


}
