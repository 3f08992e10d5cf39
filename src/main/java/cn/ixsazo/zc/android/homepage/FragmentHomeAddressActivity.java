/*
 * Builds one flat list of Row objects and lets the user pick one. onCreate reads the current
 * choice from the intent and adds the unrestricted row, then either loads tag groups or adds the
 * fixed distance rows and loads service areas; the loaders append rows later and refresh the
 * adapter. Groups and their children are flattened into rows of level 0 and 1, which only changes
 * the indentation. select turns the chosen row into an event and finishes, and isSelected compares
 * each row with the initial choice to color it.
 */
package cn.ixsazo.zc.android.homepage;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.homepage.Bean.EventBusBean;
import cn.ixsazo.zc.android.homepage.Bean.HomeSelectAddressBean;
import cn.ixsazo.zc.android.homepage.Bean.HomeSelectTagBean;
import cn.ixsazo.zc.android.request.GetServiceAreaRequest;
import cn.ixsazo.zc.android.server.biz.ServiceTagsBiz;
import cn.ixsazo.zc.android.server.domain.ServiceTagsBean;
import cn.ixsazo.zc.android.util.Config;
import cn.ixsazo.zc.entity.ServiceAreaEntity;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;
import cn.ixsazo.zc.util.StringUtil;
import cn.ixsazo.zc.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 首页服务列表的筛选：type 1 选地区（不限、附近若干米、某个省或市），type 2 选标签（不限或某个标签）。
 * 选中后结果经 EventBus 交回并关闭本界面：地区为 HomeSelectAddressBean；标签为 EventBusBean，
 * describe 按打开本界面的页面（from）取 android.util.Config 中的键，data 为 HomeSelectTagBean。
 */
public class FragmentHomeAddressActivity extends QuaretoAbscractActivity {
    /**
     * Values of the type extra; any value other than TYPE_TAG runs in address mode.
     */
    public static final int TYPE_ADDRESS = 1;
    public static final int TYPE_TAG = 2;

    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_DISTANCE = "distance";
    /**
     * from only decides which describe key a tag event carries.
     */
    private static final String EXTRA_FROM = "from";

    /** “附近”可选的距离（米） */
    private static final double[] DISTANCES = {1000, 3000, 5000, 10000};

    private int type;
    private String selectedId;
    /**
     * 0 or less means no distance was passed, which isSelected reads as nearby not being chosen.
     */
    private double selectedDistance;
    private String from;

    /**
     * Shared by both loaders and the adapter; rows are only appended, so list positions index it
     * directly.
     */
    private final List<Row> rows = new ArrayList<Row>();
    private RowAdapter adapter;

    /**
     * @param type 1 选地区，2 选标签
     * @param id   当前选中的地区或标签 id，没有时为 null
     * @param name 当前选中的名称，可为 null
     * @param from 打开本界面的页面，如 "ServiceListFragment"
     */
    public static void callActivity(Context context, int type, String id, String name, String from) {
        Intent intent = new Intent(context, FragmentHomeAddressActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_FROM, from);
        context.startActivity(intent);
    }

    /**
     * 选地区，当前选的是附近 distance 米
     */
    public static void callActivity(Context context, int type, double distance, String from) {
        // Passes no id, so isSelected falls back to matching the distance.
        Intent intent = new Intent(context, FragmentHomeAddressActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_DISTANCE, distance);
        intent.putExtra(EXTRA_FROM, from);
        context.startActivity(intent);
    }

    /**
     * 选标签，当前选中的是 id
     */
    public static void callActivity(Context context, int type, String id, String from) {
        callActivity(context, type, id, null, from);
    }

    @Override
    public String getTitleCenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_home_address;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreateNoTitle(savedInstanceState);
        // Address mode when the extra is absent.
        type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_ADDRESS);
        selectedId = getIntent().getStringExtra(EXTRA_ID);
        // 0 when absent, meaning no nearby distance was chosen.
        selectedDistance = getIntent().getDoubleExtra(EXTRA_DISTANCE, 0);
        from = getIntent().getStringExtra(EXTRA_FROM);

        ((TextView) findViewById(R.id.tv_home_address_title)).setText(type == TYPE_TAG ? "选择标签" : "选择地区");
        findViewById(R.id.iv_home_address_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView lv_home_address = (ListView) findViewById(R.id.lv_home_address);
        adapter = new RowAdapter();
        lv_home_address.setAdapter(adapter);
        lv_home_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes rows directly, since the adapter lists rows in order.
                select(rows.get(position));
            }
        });

        // The unrestricted row has a null id and distance 0, so select posts an empty bean for it,
        // and isSelected marks it when nothing else was chosen.
        rows.add(new Row("不限", null, 0, 0));
        if (type == TYPE_TAG) {
            loadTags();
        } else {
            for (double d : DISTANCES) {
                // String.valueOf on a double gives e.g. "1000.0"; the StringUtil call formats that
                // for the label.
                rows.add(new Row("附近 " + StringUtil.subZeroAndDot(String.valueOf(d)) + " 米", null, d, 0));
            }
            loadAreas();
        }
        // Shows the local rows at once; the loaders add theirs later.
        adapter.notifyDataSetChanged();
    }

    private void loadAreas() {
        new GetServiceAreaRequest(new GetServiceAreaRequest.IgetServiceArea() {
            @Override
            public void OnSuccess(ArrayList<ServiceAreaEntity> areaEntities) {
                // A null result leaves only the local rows.
                if (areaEntities == null) {
                    return;
                }
                for (ServiceAreaEntity area : areaEntities) {
                    // Area ids are numbers turned into strings so they can be compared with
                    // selectedId.
                    rows.add(new Row(area.getTitle(), String.valueOf(area.getUu_service_area_id()), 0, 0));
                    if (area.getChild() != null) {
                        for (ServiceAreaEntity.AreaChild child : area.getChild()) {
                            // Children get level 1 for the extra indentation.
                            rows.add(new Row(child.getTitle(), String.valueOf(child.getUu_service_area_id()), 0, 1));
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }

            // A failure is ignored; the list keeps the local rows.
            @Override
            public void onFailure() {
            }
        }).GetServiceArea();
    }

    private void loadTags() {
        new ServiceTagsBiz().getTags(new ServiceTagsBiz.TagsDataCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showToast(R.string.net_fail);
            }

            @Override
            public void onResponse(ArrayList<ServiceTagsBean> response, int id) {
                // A null response is reported like a network error.
                if (response == null) {
                    ToastUtils.showToast(R.string.net_fail);
                    return;
                }
                for (ServiceTagsBean group : response) {
                    rows.add(new Row(group.getTitle(), group.getTag_id(), 0, 0));
                    if (group.getChild() != null) {
                        for (ServiceTagsBean tag : group.getChild()) {
                            rows.add(new Row(tag.getTitle(), tag.getTag_id(), 0, 1));
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }, null);
    }

    /**
     * 交回所选的一行并关闭
     */
    private void select(Row row) {
        // In tag mode the event is posted even for the unrestricted row, carrying an empty
        // HomeSelectTagBean.
        if (type == TYPE_TAG) {
            HomeSelectTagBean tag = new HomeSelectTagBean();
            if (row.id != null) {
                tag.setTagID(row.id);
                tag.setTagName(row.title);
            }
            // Any from other than "ServiceListFragment", including null, uses the home fragment's
            // key.
            String describe = "ServiceListFragment".equals(from) ? Config.SERVICELISTDESCRIBE : Config.HOMEFRAGMENTDESCRIBE;
            EventBus.getDefault().post(new EventBusBean(describe, tag));
            finish();
            return;
        }
        HomeSelectAddressBean address = new HomeSelectAddressBean();
        // An area row sends its id and name only, with no coordinates.
        if (row.id != null) {
            address.setAddressID(row.id);
            address.setAddressName(row.title);
        } else if (row.distance > 0) {
            Location location = lastLocation();
            if (location == null) {
                ToastUtils.showToast("无法取得当前位置");
                return;
            }
            // E.g. the 3000 m row sends "3000.0".
            address.setDistance(String.valueOf(row.distance));
            address.setLatitude(String.valueOf(location.getLatitude()));
            address.setLongitude(String.valueOf(location.getLongitude()));
        }
        // For the unrestricted row no field is set, which receivers read as no area filter.
        EventBus.getDefault().post(address);
        finish();
    }

    /**
     * 系统记下的最近一次位置，没有时为 null
     */
    private Location lastLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // Only enabled providers are asked, and the first cached fix wins; no fresh location
            // is requested.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (SecurityException e) {
            // Without location permission getLastKnownLocation throws SecurityException, which is
            // treated like having no fix.
            return null;
        }
        return null;
    }

    /**
     * A row with an id matches only selectedId exactly. A distance row matches only when no id was
     * passed and the distances are equal, e.g. 5000 against 5000.0. The unrestricted row matches
     * when neither an id nor a positive distance was passed.
     */
    private boolean isSelected(Row row) {
        if (row.id != null) {
            return row.id.equals(selectedId);
        }
        if (row.distance > 0) {
            return StringUtil.isEmpty(selectedId) && row.distance == selectedDistance;
        }
        return StringUtil.isEmpty(selectedId) && selectedDistance <= 0;
    }

    /**
     * 一行：名称、id（不限与附近为 null）、附近的距离（米）、层级（0 组 / 1 组里的一项）
     */
    private static class Row {
        /**
         * All fields are final, so a Row never changes after it is built.
         */
        final String title;
        final String id;
        final double distance;
        final int level;

        Row(String title, String id, double distance, int level) {
            this.title = title;
            this.id = id;
            this.distance = distance;
            this.level = level;
        }
    }

    /**
     * Reads rows directly, so any change to rows must be followed by notifyDataSetChanged.
     */
    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused; text, padding and color are set again for each row, so
            // nothing carries over from an earlier row.
            if (convertView == null) {
                convertView = LayoutInflater.from(FragmentHomeAddressActivity.this)
                        .inflate(R.layout.item_home_address, parent, false);
            }
            Row row = rows.get(position);
            TextView tv = (TextView) convertView.findViewById(R.id.tv_home_address_item);
            tv.setText(row.title);
            int padding = getResources().getDimensionPixelSize(R.dimen.home_address_indent);
            // The left padding grows with the level: one indent for the unrestricted, nearby and
            // group rows, two indents for the children of a group.
            tv.setPadding(padding * (row.level + 1), tv.getPaddingTop(), tv.getPaddingRight(), tv.getPaddingBottom());
            // The color is worked out again on each call, so a recycled view never keeps another
            // row's highlight.
            tv.setTextColor(getResources().getColor(isSelected(row) ? R.color.msy_theme_color : R.color.font));
            return convertView;
        }
    }
}
