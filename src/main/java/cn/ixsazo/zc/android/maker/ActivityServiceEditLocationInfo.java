/*
 * Uses one ListView for two levels: it first lists the provinces fetched from
 * WeiboExt/getAllServiceArea, and after a province is picked the same list is refilled with that
 * province's children. The province field tells the item click handler which level is on screen,
 * and the chosen names and ids go back through returnArea, which ends the activity.
 */
package cn.ixsazo.zc.android.maker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.entity.ServiceAreaEntity;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.util.ToastUtils;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市（认证联系方式的“线下认证的城市”）：先列出服务地区的省，点省再列出它的市，点市后带回
 * extra_abbr_names（省名、市名）与 extra_abbr_ids（省 id、市 id）
 */
public class ActivityServiceEditLocationInfo extends QuaretoAbscractActivity {
	private ListView lv_service_area;
	/**
	 * Filled once from the server reply in reply order, so a position at province level indexes
	 * straight into it.
	 */
	private final List<ServiceAreaEntity> areas = new ArrayList<ServiceAreaEntity>();
	/** 已选的省，未选时为 null */
	private ServiceAreaEntity province;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateNoTitle(savedInstanceState);
		((TextView) findViewById(R.id.tv_title_center)).setText(R.string.location_title);
		findViewById(R.id.tv_title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_service_area = (ListView) findViewById(R.id.lv_service_area);
		lv_service_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A null province means the list still shows provinces; once set, positions index
				// into province.getChild().
				if (province == null) {
					province = areas.get(position);
					// A province without children is returned alone, so both result arrays then
					// have length 1 instead of 2.
					if (province.getChild() == null || province.getChild().isEmpty()) {
						returnArea(new String[] { province.getTitle() },
								new String[] { "" + province.getUu_service_area_id() });
					} else {
						showCities();
					}
				} else {
					// The city list was built from province.getChild() in the same order, so
					// position selects the tapped city.
					ServiceAreaEntity.AreaChild city = province.getChild().get(position);
					returnArea(new String[] { province.getTitle(), city.getTitle() },
							new String[] { "" + province.getUu_service_area_id(), "" + city.getUu_service_area_id() });
				}
			}
		});
		RequestParams params = new RequestParams();
		params.put("state", 1);
		ApiHttpClient.get(new String[] { "WeiboExt", "getAllServiceArea" }, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				Gson gson = new Gson();
				List<String> names = new ArrayList<String>();
				// Each element is mapped with Gson from its JSON text; names keep the same order
				// as areas so adapter positions match.
				for (int i = 0; i < response.length(); i++) {
					ServiceAreaEntity area = gson.fromJson(response.optJSONObject(i).toString(), ServiceAreaEntity.class);
					areas.add(area);
					names.add(area.getTitle());
				}
				// The adapter is set only after the reply, so before that the list is empty and no
				// click can reach areas.
				lv_service_area.setAdapter(new ArrayAdapter<String>(ActivityServiceEditLocationInfo.this,
						android.R.layout.simple_list_item_1, names));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				ToastUtils.showToast(R.string.net_fail);
			}
		});
	}

	private void showCities() {
		List<String> names = new ArrayList<String>();
		for (ServiceAreaEntity.AreaChild city : province.getChild()) {
			names.add(city.getTitle());
		}
		// A new adapter replaces the province rows; from now on the click handler treats positions
		// as cities.
		lv_service_area.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	private void returnArea(String[] names, String[] ids) {
		Intent data = new Intent();
		// Both arrays are index-aligned: the province comes first and the city second when there
		// is one.
		data.putExtra("extra_abbr_names", names);
		data.putExtra("extra_abbr_ids", ids);
		// The result is set before finish so it is delivered when the activity ends.
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public String getTitleCenter() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_service_edit_location_info;
	}
}
