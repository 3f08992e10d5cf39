/*
 * Lets the user set a service address in one of two ways and reports every change through
 * OnServiceFragmentListener.addressFragmentListener. In the location way, coordinates come back
 * from ActivityGetMyLocation and are reverse-geocoded to refresh area_id. In the city way, the
 * area list is loaded from the server and the pick comes from CityPickerDialog; a second
 * multi-level area result arrives under request code 123. The fields latitude, longitude, address,
 * address_type, area_id and city_area_id are shared state that every path reads and rewrites.
 * setFragmentListener, and setMoidfy when editing, must run before the view is initialized,
 * because initData reads them once.
 */
package cn.ixsazo.zc.android.maker;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.entity.ServiceAreaEntity;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.android.popupwindow.PopupWindowLocation;
import cn.ixsazo.zc.util.MapUtil;
import cn.ixsazo.zc.util.StringUtil;
import cn.ixsazo.zc.util.ToastUtils;
import cn.ixsazo.zc.widget.CityPickerDialog;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quareto.sociax.thinksnsbase.fragment.BaseFragment;
import com.quareto.tschat.map.ActivityGetMyLocation;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 服务地址
 */
@Deprecated
public class FragmentPublishAddress extends BaseFragment implements
		PopupWindowLocation.OnLocationClickListener {
	/** 获取当前位置的请求码 **/
	public static final int GET_LOCATION = 5;
	/**
	 * Its checked button drives address_type through the change listener installed in
	 * initListener.
	 */
	private RadioGroup rg_loaction;
	private TextView tv_get_my_city;
	/**
	 * The tag holds the chosen location address; a null tag means none is set yet, so a tap opens
	 * the location activity instead of the popup.
	 */
	private TextView tv_get_my_location;
	private CityPickerDialog cityPickerDialog;
	/**
	 * Coordinates stay 0 until a location result or setMoidfy fills them; city reports pass along
	 * whatever is stored.
	 */
	private double latitude = 0.;
	private double longitude = 0.;
	private String address = "";
	private int address_type = 1;// 1：位置，2城市
	/**
	 * The id that is reported. It is set by the city picker or the request-123 result, and
	 * overwritten by the geocoder's adcode.
	 */
	private String area_id = "";
	/** 所选城市的地区 id：切到位置后 area_id 被逆地理编码的 adcode 盖掉，切回城市时用它 */
	private String city_area_id = "";
	private boolean isModify = false;
	/**
	 * Every report goes through this listener, so it must be set before init runs.
	 */
	private OnServiceFragmentListener fragmentListener;
	private PopupWindowLocation popupWindowLocation;
	/**
	 * Cleared and refilled in place on each successful fetch; the same instance is handed to the
	 * picker dialog.
	 */
	private ArrayList<ServiceAreaEntity> serviceAreaList = new ArrayList<ServiceAreaEntity>();

	@Override
	protected int setLayoutId() {
		return R.layout.fragment_publish_address;
	}

	@Override
	protected void init(View rootView) {
		// initView must come first because it creates the popup that initData registers on.
		// initListener comes last, so the rg_loaction.check calls made during prefill do not fire
		// onCheckedChanged or start a geocode.
		initView(rootView);
		initData();
		initListener();
	}

	public void initView(View v) {
		rg_loaction = (RadioGroup) v.findViewById(R.id.rg_loaction);
		tv_get_my_city = (TextView) v.findViewById(R.id.tv_get_my_city);
		tv_get_my_location = (TextView) v.findViewById(R.id.tv_get_my_location);
		
		popupWindowLocation = new PopupWindowLocation(getActivity(),
				tv_get_my_location);
	}

	public void initData() {
		popupWindowLocation.setListener(this);
		if (isModify) {

			if (address_type == 1) {
				rg_loaction.check(R.id.rb_address);
				tv_get_my_location.setEnabled(true);
				tv_get_my_city.setEnabled(false);
				tv_get_my_location.setText(address);
				// With the tag set, the next tap shows the relocate/delete popup instead of
				// restarting location lookup.
				tv_get_my_location.setTag(address);
			} else {
				rg_loaction.check(R.id.rb_city);
				tv_get_my_location.setEnabled(false);
				tv_get_my_city.setEnabled(true);
				tv_get_my_city.setText(address);
				// Remembered so that switching to location and back to city reports this id rather
				// than the adcode.
				city_area_id = area_id;
			}
			// Prefilled values are reported as complete at once, without geocoding.
			fragmentListener.addressFragmentListener(true, address_type,
					latitude, longitude, address, "", area_id);
		}

	}

	/**
	 * Only stores the values; they take effect when initData runs, so this must be called before
	 * the view is created.
	 */
	public void setMoidfy(int addressType, String address, String id,
			double latitude, double longitude) {
		isModify = true;
		address_type = addressType;
		area_id = id;
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public void setFragmentListener(OnServiceFragmentListener listener) {
		this.fragmentListener = listener;
	}

	public void initListener() {
		rg_loaction
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int id) {
						switch (id) {
						case R.id.rb_address:
							address_type = 1;
							// If a location is shown, re-reads it and geocodes to refresh area_id.
							// Otherwise it reports incomplete with zero coordinates and an empty
							// id.
							if (StringUtil.isNotEmpty(tv_get_my_location
									.getText().toString())) {
								address = tv_get_my_location.getText().toString();
								getAddressId();
							} else {
								fragmentListener.addressFragmentListener(false,
										address_type, 0, 0, null, "", "");
							}
							break;
						case R.id.rb_city:
							address_type = 2;
							// 切回城市：报告所选城市，而不是之后选的位置
							address = tv_get_my_city.getText().toString();
							area_id = city_area_id;
							if (StringUtil.isNotEmpty(tv_get_my_city.getText()
									.toString())) {
								// Both branches pass the city fields; only the completeness flag
								// differs.
								fragmentListener.addressFragmentListener(true,
										address_type, latitude, longitude,
										address, "", area_id);
							} else {
								fragmentListener.addressFragmentListener(false,
										address_type, latitude, longitude,
										address, "", area_id);
							}
							break;
						}
					}
				});

		tv_get_my_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checking the location button fires onCheckedChanged when it was not already
				// checked, which may start a geocode before the tap is handled.
				rg_loaction.check(R.id.rb_address);
				if (v.getTag() == null) {
					startActivityForResult(new Intent(getActivity(),
							ActivityGetMyLocation.class), GET_LOCATION);
				} else {
					popupWindowLocation.show();
				}
			}
		});

		tv_get_my_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This fires the city branch first, restoring city_area_id, and then fetches the
				// area list again on every tap.
				rg_loaction.check(R.id.rb_city);
				getServiceArea();
			}
		});
	}

	/**
	 * Sends a GET to WeiboExt/getAllServiceArea with state=1 and parses each array element into a
	 * ServiceAreaEntity with Gson. An element that throws JSONException is skipped. The picker
	 * opens after parsing even if the list is empty. On failure only a toast is shown and no
	 * dialog opens.
	 */
	private void getServiceArea() {
		RequestParams params = new RequestParams();
		params.put("state", 1);
		ApiHttpClient.get(new String[] { "WeiboExt", "getAllServiceArea" },
				params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {
						int length = response.length();
						Gson gson = new Gson();
						// Clearing stops repeated taps from appending duplicate areas.
						serviceAreaList.clear();
						for (int i = 0; i < length; i++) {
							try {
								ServiceAreaEntity serviceAreaEntity = gson
										.fromJson(response.getString(i),
												ServiceAreaEntity.class);
								serviceAreaList.add(serviceAreaEntity);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						showAddressDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						ToastUtils.showToast("加载地址失败..");
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	private void showAddressDialog() {
		// The dialog and its pick callback are built only once; later calls just show it again.
		if (cityPickerDialog == null) {
			cityPickerDialog = new CityPickerDialog(getActivity(),
					serviceAreaList, null, null,
					new CityPickerDialog.onCityPickedListener() {
						@Override
						public void onPicked(
								ServiceAreaEntity selectProvince,
								ServiceAreaEntity.AreaChild selectCity) {
							// When a city with a non-empty title is picked, it is reported as
							// "Province City" with the city's id; otherwise the province title and
							// id are used. Example: province "A" with id 3 and city "B" with id 7
							// give address "A B" and area_id "7".
							if (selectCity != null
									&& StringUtil.isNotEmpty(selectCity
											.getTitle())) {
								System.out.println(selectProvince.getTitle()
										+ ":" + selectCity.getTitle());

								area_id = "" + selectCity.getUu_service_area_id();
								address = selectProvince.getTitle()
										+ " " + selectCity.getTitle();
							} else {
								area_id = ""
										+ selectProvince.getUu_service_area_id();
								address = selectProvince.getTitle();
							}
							city_area_id = area_id;
							tv_get_my_city.setText(address);
							// Reported as complete using the current address_type, which the
							// earlier check of rb_city set to 2.
							fragmentListener.addressFragmentListener(true,
									address_type, latitude, longitude, address,
									"", area_id);
							
						}
					});
		}
		cityPickerDialog.show();
	}

	private String[] abbrIds;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored entirely.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case GET_LOCATION:// 获得地址信息
				try {
					// Address and coordinates are stored even when the address is empty; missing
					// coordinates default to 0. Only a non-empty address updates the view and tag
					// and triggers geocoding.
					address = data.getStringExtra("address");
					latitude = data.getDoubleExtra("latitude", 0);
					longitude = data.getDoubleExtra("longitude", 0);
					if (!StringUtil.isEmpty(address)) {
						tv_get_my_location.setText(address);
						tv_get_my_location.setTag(address);
						getAddressId();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// A multi-level area result: non-empty names are joined, each followed by a space.
			// Names {"A", "", "C"} give "A C ".
			case 123:
				String[] abbrNames = data
						.getStringArrayExtra("extra_abbr_names");
				abbrIds = data.getStringArrayExtra("extra_abbr_ids");

				StringBuilder sb = new StringBuilder();
				for (String abbrName : abbrNames) {
					if (!TextUtils.isEmpty(abbrName)) {
						sb.append(abbrName).append(" ");
					}
				}

				// Later non-empty ids overwrite earlier ones, so the last filled level wins. Ids
				// {"1", "2", ""} leave area_id as "2"; if all are empty, area_id keeps its
				// previous value.
				for (int i = 0; i < abbrIds.length; i++) {
					Log.e("Area", i + "," + abbrIds[i]);
					if (abbrIds[i] != null && !abbrIds[i].equals(""))
						area_id = abbrIds[i];
				}
				city_area_id = area_id;
				latitude = data.getDoubleExtra("extra_latitude", 0);
				longitude = data.getDoubleExtra("extra_longitude", 0);
				address = sb.toString();
				tv_get_my_city.setText(sb.toString());
				// The result is reported only while the city button is checked and the text is
				// non-empty; otherwise the values are stored silently.
				if (rg_loaction.getCheckedRadioButtonId() == R.id.rb_city
						&& StringUtil.isNotEmpty(tv_get_my_city.getText()
								.toString())) {
					fragmentListener.addressFragmentListener(true,
							address_type, latitude, longitude, address, "",
							area_id);
				}

				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reverse-geocodes the stored coordinates, then overwrites area_id with the returned adcode.
	 * A lookup that returns no address (e.g. no network) keeps area_id and reports incomplete.
	 */
	public void getAddressId() {
		// The lookup uses the stored coordinates, not the address text; at 0,0 it still runs.
		LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
		MapUtil.getRegeocodeSearched(getActivity(), latLonPoint,
				new GeocodeSearch.OnGeocodeSearchListener() {
					@Override
					public void onRegeocodeSearched(
							RegeocodeResult regeocodeResult, int i) {
						RegeocodeAddress reAddress = regeocodeResult == null ? null
								: regeocodeResult.getRegeocodeAddress();
						if (reAddress != null)
							area_id = reAddress.getAdCode();
						// A report is sent even when no address comes back, so the listener learns
						// the state is incomplete.
						fragmentListener.addressFragmentListener(reAddress != null,
								address_type, latitude, longitude, address, "",
								area_id);
					}

					@Override
					public void onGeocodeSearched(GeocodeResult geocodeResult,
							int i) {

					}
				});

	}

	@Override
	public void onReLocationClick() {
		// Uses the same request code, so the result goes through the GET_LOCATION branch.
		startActivityForResult(new Intent(getActivity(),
				ActivityGetMyLocation.class), GET_LOCATION);
	}

	@Override
	public void onDelLocationClick() {
		// This acts only when a location is set. Clearing the tag makes the next tap reopen the
		// location activity. The stored address, coordinates and area_id are still reported,
		// marked incomplete.
		if (tv_get_my_location.getTag() != null) {
			tv_get_my_location.setTag(null);
			tv_get_my_location.setText("");
			tv_get_my_location
					.setHint(getResources().getText(R.string.show_current_location));
			fragmentListener.addressFragmentListener(false, address_type,
					latitude, longitude, address, "", area_id);
		}
		
	}
}
