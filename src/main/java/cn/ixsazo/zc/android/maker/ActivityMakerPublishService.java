/*
 * Runs the form that publishes a new service or edits an existing one, and posts it as one
 * multipart request. The form holds a title, a description, photos, up to five prices, tags, a
 * location and an optional pledge amount. Photos live in Bimp's shared static lists: new ones are
 * staged in the static cache lists, decoded by SelectedImgGridAdapter's background loader, and
 * copied into Bimp by its handler on the main thread. A non-zero feed_id in the intent starts an
 * edit: getWeiboDetailTask loads the service, initModifyData fills the form, getNetPhoto and
 * getNetPhotoBitmap download its images, and submitting goes through checkUpload to updateService
 * instead of upload. Each price is a PriceEntity shown as a SliderView row in ll_slider and kept
 * in priceEntities, and leaving through finish or onDestroy empties Bimp.
 */
package cn.ixsazo.zc.android.maker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.user.ServiceTagAdapter;
import cn.ixsazo.zc.api.Api;
import cn.ixsazo.zc.entity.CreateServiceEntity;
import cn.ixsazo.zc.android.server.domain.PriceEntity;
import cn.ixsazo.zc.entity.WeiboServiceExtEntity;
import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.android.img.Bimp;
import cn.ixsazo.zc.t4.android.img.PhotoActivity;
import com.quareto.tschat.map.ActivityGetMyLocation;
import cn.ixsazo.zc.t4.android.popupwindow.PopupWindowLocation;
import cn.ixsazo.zc.t4.android.popupwindow.PopupWindowSelectImage;
import cn.ixsazo.zc.t4.android.temp.SelectImageListener;
import cn.ixsazo.zc.t4.component.SmallDialog;
import cn.ixsazo.zc.t4.model.ModelImageAttach;
import cn.ixsazo.zc.t4.model.ModelMyTag;
import cn.ixsazo.zc.t4.model.ModelWeibo;
import cn.ixsazo.zc.t4.unit.UnitSociax;
import cn.ixsazo.zc.unit.Compress;
import cn.ixsazo.zc.unit.SociaxUIUtils;
import cn.ixsazo.zc.util.StringUtil;
import cn.ixsazo.zc.util.ToastUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class ActivityMakerPublishService extends QuaretoAbscractActivity implements
		PopupWindowLocation.OnLocationClickListener, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, View.OnTouchListener {

	/**
	 * Request code for ActivityGetMyLocation; onActivityResult reads the address, latitude and
	 * longitude extras under it.
	 */
	private static final int GET_LOCATION = 5;
	/**
	 * Request code for ActivityServiceTag; the "Tags" extra of its result replaces list_my.
	 */
	public static final int GET_TAG = 6;
	/**
	 * Upper bound on price rows; the add-price button refuses to open the popup once current_num
	 * reaches it.
	 */
	private static final int PRICE_MAX = 5;

	private TextView tv_title_right;// 发布
	private ImageButton tv_title_left;// 返回
	private GridView noScrollgridview;
	private EditText et_serve_title;
	private EditText et_serve_detail;
	private TextView tv_title_length;
	private TextView tv_detail_length;
	private EditText et_serve_price;
	private EditText et_serve_unit;
	private CheckBox cb_serve_phone;
	private TextView tv_get_my_location;
	private GridView gridView_tag;
	private TextView tv_add_price;
	private LinearLayout ll_slider;
	private RadioGroup rg_location_type;
	private CheckBox cb_serve_assure;
	private EditText et_serve_assure;

	private PopupWindowLocation popupWindowLocation;

	private SelectedImgGridAdapter imageAdapter;
	/**
	 * Holds the chosen tags, plus the id-0 placeholder that is appended while fewer than three are
	 * chosen.
	 */
	private ArrayList<ModelMyTag> list_my = null;// 服务标签数据
	private ServiceTagAdapter adapter;// 服务tag适配器
	/**
	 * One placeholder entry reused on every rebuild of list_my; its id 0 marks it as not a real
	 * tag.
	 */
	private ModelMyTag addTag = new ModelMyTag();// 添加标签

	private SelectImageListener listener_selectImage;

	private SmallDialog smallDialog;

	/**
	 * Both coordinates stay 0 until a location result or a loaded service sets them; checkUpload
	 * treats a longitude of 0 as no location chosen.
	 */
	private double latitude = 0;
	private double longitude = 0;
	private String address = "";
	private String serviceTitle = "";// 标题
	private String serviceDetail = "";// 详细内容
	private String servicePrice = "";// 价格
	private String serviceUnit = "";// 单位
	/**
	 * Sent as price_type. It is "1" while the phone checkbox is ticked and "0" after it is
	 * unticked, and it stays empty until the box first changes.
	 */
	private String servicePriceType = "";// 价格类型
	/**
	 * Comma-separated tag ids sent as label, rebuilt from list_my before the placeholder is
	 * appended; an empty value blocks submission.
	 */
	private String serviceTags = "";// 服务标签
	private String servicePledge_cash = ""; // 保证金
	private int address_type = 1;// 地址类型 1，精准地址，2模糊地址
	private int is_pledge = 0; // 是否设置保证金 0 否 1 是

	private static final String TAG = ActivityMakerPublishService.class
			.getSimpleName();

	/**
	 * Number of price rows in ll_slider. addPrice increments it, delete decrements it, and
	 * checkUpload requires it above zero when no pledge is set.
	 */
	private int current_num = 0;

	/**
	 * One popup reused for adding and editing prices; isUpdate decides which of the two its save
	 * button does.
	 */
	private PopAddPriceWindow priceWindow;

	/**
	 * Finger position at ACTION_DOWN, compared on move and up to tell a horizontal swipe on a
	 * price row from a tap.
	 */
	private float mX = 0;
	private float mY = 0;
	private boolean isSlider = false;
	private List<PriceEntity> priceEntities = new ArrayList<PriceEntity>(); // 价格列表
	/**
	 * Set by a row's edit button and cleared after a valid save, so that the popup rewrites that
	 * row instead of adding a new one.
	 */
	private boolean isUpdate = false;
	/**
	 * Reset by removeChecked when the last row goes, so the next new price becomes the default.
	 */
	private boolean hasChecked = false; // 是否已经选择默认服务项目
	private boolean isModify = false; // 是否为修改服务
	public final static int TITLE_LENGTH = 50; // 标题长度
	public final static int DETAIL_LENGTH = 250; // 详情长度
	/**
	 * Static staging shared with the loader thread and its handler: cache_address holds the paths
	 * to show, cache_bmp their decoded bitmaps, and cache_max how many paths are decoded so far.
	 * Being static, these outlive the activity until onDestroy clears them.
	 */
	private static ArrayList<String> cache_address = new ArrayList<String>();
	private static List<Bitmap> cache_bmp = new ArrayList<Bitmap>();
	private static int cache_max = 0;

	/**
	 * Zero means publishing a new service; any other value loads that service and makes submission
	 * call updateService.
	 */
	private int feed_id;
	private ModelWeibo weibo;
	/**
	 * Count of downloaded server images decoded so far, compared with the attachment count to tell
	 * when all of them have arrived.
	 */
	private int photo_num = 0;

	/**
	 * Encoded bytes of each server image, keyed by its origin URL, so that updateService can
	 * resend images that have no local file.
	 */
	private Map<String, byte[]> mapUpload = new HashMap<String, byte[]>();

	/**
	 * Keeps the loader thread looping. loading() sets it true and the loader sets it false once it
	 * posts completion; onRestart checks it before starting another load.
	 */
	private boolean isHandlerUpdate = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateNoTitle(savedInstanceState);
		// Views are bound before listeners and adapters, and the intent is read last, because a
		// loaded service fills views and adapters created in the earlier steps.
		initView();
		initListener();
		initData();
		initIntentData();
	}

	public void initIntentData() {
		Intent intent = getIntent();
		isModify = intent.getBooleanExtra("is_modify", false);
		feed_id = intent.getIntExtra("feed_id", 0);
		// A non-zero feed_id means edit mode; the wait dialog stays up until the detail load or a
		// photo step dismisses it.
		if (feed_id != 0) {
			smallDialog.show();
			new getWeiboDetailTask().execute();
		}
	}

	public void initView() {
		tv_title_left = (ImageButton) findViewById(R.id.tv_title_left);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		noScrollgridview = (GridView) findViewById(R.id.gv_preview);
		et_serve_title = (EditText) findViewById(R.id.et_serve_title);
		et_serve_detail = (EditText) findViewById(R.id.et_serve_detail);
		tv_title_length = (TextView) findViewById(R.id.tv_title_length);
		tv_detail_length = (TextView) findViewById(R.id.tv_detail_length);
		et_serve_price = (EditText) findViewById(R.id.et_serve_price);
		et_serve_unit = (EditText) findViewById(R.id.et_serve_unit);
		cb_serve_phone = (CheckBox) findViewById(R.id.cb_serve_phone);
		tv_get_my_location = (TextView) findViewById(R.id.tv_get_my_location);
		gridView_tag = (GridView) findViewById(R.id.gridView_tag);
		tv_add_price = (TextView) findViewById(R.id.tv_add_price);
		ll_slider = (LinearLayout) findViewById(R.id.ll_slider);
		rg_location_type = (RadioGroup) findViewById(R.id.rg_location_type);
		cb_serve_assure = (CheckBox) findViewById(R.id.cb_serve_assure);
		et_serve_assure = (EditText) findViewById(R.id.et_serve_assure);
		// The pledge amount field stays disabled until the pledge checkbox is ticked.
		et_serve_assure.setEnabled(false);

		priceWindow = new PopAddPriceWindow(this);
	}

	public void initListener() {
		// 返回
		tv_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 添加图片
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The cell at index Bimp.bmp.size() is the trailing add button, so a tap there
				// opens the image source popup, and a tap on any other cell opens that photo in
				// PhotoActivity.
				if (position == Bimp.bmp.size()) {
					// 隐藏软键盘
					SociaxUIUtils.hideSoftKeyboard(
							ActivityMakerPublishService.this, et_serve_detail);
					@SuppressWarnings("unused")
					PopupWindowSelectImage popupWindowSelectImage = new PopupWindowSelectImage(
							ActivityMakerPublishService.this,
							noScrollgridview, listener_selectImage);
				} else {
					Intent intent = new Intent(
							ActivityMakerPublishService.this,
							PhotoActivity.class);
					intent.putExtra("ID", position);
					// Request code 169 is handled after the switch in onActivityResult, whatever
					// the result code.
					startActivityForResult(intent, 169);
				}
			}
		});
		// 标题输入框
		et_serve_title.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				// The counter shows the current length against the limit, for example "12/50"; the
				// limit itself is only enforced in checkUpload.
				tv_title_length.setText(s.length() + "/" + TITLE_LENGTH);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		// 详情输入框
		et_serve_detail.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				tv_detail_length.setText(s.length() + "/" + DETAIL_LENGTH);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		// 获取位置
		tv_get_my_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the chosen address. With no address yet, the location picker opens
				// directly; otherwise the popup offers re-locating or deleting.
				if (v.getTag() == null) {
					startActivityForResult(new Intent(ActivityMakerPublishService.this, ActivityGetMyLocation.class), GET_LOCATION);
				} else {
					popupWindowLocation.show();
				}
			}
		});

		// 选择标签
		gridView_tag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// 因为这个有一个添加标签，所以移除
				if (list_my.size() == 3) {
					if (list_my.get(2).getTag_id() == 0) {
						list_my.remove(list_my.size() - 1);
					}
				} else {
					list_my.remove(list_my.size() - 1);
				}
				Intent intent = new Intent(ActivityMakerPublishService.this,
						ActivityServiceTag.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("Tags", list_my);
				intent.putExtras(bundle);
				startActivityForResult(intent, GET_TAG);
			}
		});

		// 设置手机显示
		cb_serve_phone
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean isChecked) {
						if (isChecked) {
							servicePriceType = "1";
						} else {
							servicePriceType = "0";
						}
					}
				});

		// 最终提交
		tv_title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				checkUpload();
			}
		});

		// 添加价格
		tv_add_price.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SociaxUIUtils.hideSoftKeyboard(ActivityMakerPublishService.this,
						et_serve_detail);
				Log.e(TAG, priceEntities.toString());
				// Opens the popup in add mode with emptied fields while fewer than five rows
				// exist; SOFT_INPUT_ADJUST_RESIZE lets the window resize for the keyboard.
				if (current_num < PRICE_MAX) {
					priceWindow.clear();
					priceWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					priceWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				} else {
					ToastUtils.showToast("最多添加" + PRICE_MAX + "个价格");
				}
			}
		});

		rg_location_type
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup arg0, int checkedId) {
						// Maps the radio choice to address_type: 1 for the precise location, 2 for
						// the city only.
						switch (checkedId) {
						case R.id.rb_server_location:
							address_type = 1;
							break;
						case R.id.rb_server_city:
							address_type = 2;
							break;
						}
					}
				});

		cb_serve_assure.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// is_pledge follows the checkbox, and the amount field is editable only while the
				// box is ticked.
				if (isChecked) {
					et_serve_assure.setEnabled(true);
					is_pledge = 1;
				} else {
					et_serve_assure.setEnabled(false);
					is_pledge = 0;
				}
			}
		});

	}

	public void initData() {
		// Keeps an existing SelectImageListener, since the camera result reads its image path back
		// in onActivityResult.
		if (listener_selectImage == null) {
			listener_selectImage = new SelectImageListener(this);
		}
		imageAdapter = new SelectedImgGridAdapter(this, noScrollgridview);
		noScrollgridview.setAdapter(imageAdapter);
		// update() starts the loader at once. With nothing staged, it posts completion
		// immediately, and the handler then copies the staging lists into Bimp. That message is
		// handled on the main thread after onCreate returns, so smallDialog, created below, exists
		// by then.
		imageAdapter.update();

		popupWindowLocation = new PopupWindowLocation(this,
				findViewById(android.R.id.content));
		popupWindowLocation.setListener(this);
		// list_my starts with only the placeholder, so the tag grid shows a single add cell.
		list_my = new ArrayList<ModelMyTag>();
		addTag.setTag_id(0);
		addTag.setTag_name("添加标签");
		list_my.add(addTag);
		adapter = new ServiceTagAdapter(LayoutInflater.from(this));
		adapter.bindData(list_my);
		gridView_tag.setAdapter(adapter);

		smallDialog = new SmallDialog(this, getString(R.string.please_wait));
		smallDialog.setCanceledOnTouchOutside(false);

	}

	/**
	 * Requires the weibo field to be set, and runs on the main thread from the detail task, which
	 * catches a NumberFormatException thrown here.
	 */
	public void initModifyData() {
		// Non-zero parsed coordinates satisfy the location check in checkUpload without a visit to
		// the picker.
		longitude = Double.parseDouble(weibo.getLongitude());
		latitude = Double.parseDouble(weibo.getLatitude());
		et_serve_title.setText(weibo.getContent());
		et_serve_detail.setText(weibo.getService().getDescription());

		// Each image is fetched asynchronously by getNetPhoto: the small URL is downloaded, and
		// the origin URL becomes the image's key.
		for (int i = 0; i < weibo.getAttachImage().size(); i++) {
			ModelImageAttach model = weibo.getAttachImage().get(i);
			getNetPhoto(model.getSmall(), model.getOrigin());
		}

		List<PriceEntity> pricesList = weibo.getService().getPrices();
		int size = pricesList.size();
		// Server prices are in hundredths, so "1250" becomes 1250.0 / 100 = 12.5 and is passed as
		// "12.5". The entity itself is added unchanged because isModify is true.
		for (int i = 0; i < size; i++) {
			addPrice((Double.parseDouble(pricesList.get(i).getPrice()) / 100)
					+ "", pricesList.get(i).getTitle(), pricesList.get(i)
					.getUnit(), true, pricesList.get(i));
		}
		address = weibo.getAddress();
		// The location label is filled but not tagged, so tapping it still opens the picker rather
		// than the re-locate popup.
		tv_get_my_location.setText(address);
		// check() and setChecked() fire the listeners set in initListener only when the state
		// actually changes, and those listeners set address_type and servicePriceType.
		if (weibo.getService().getAddress_type() == 1) {
			rg_location_type.check(R.id.rb_server_location);
		} else {
			rg_location_type.check(R.id.rb_server_city);
		}
		if (weibo.getService().getPrice_type() == 1) {
			cb_serve_phone.setChecked(true);
		} else {
			cb_serve_phone.setChecked(false);
		}

		ArrayList<WeiboServiceExtEntity.LableEntity> lableEntities = weibo.getService().getLabel();
		list_my.clear();
		for (int i = 0; i < lableEntities.size(); i++) {
			ModelMyTag tag = new ModelMyTag();
			tag.setTag_id(Integer.parseInt(lableEntities.get(i).getId()));
			tag.setTag_name(lableEntities.get(i).getTitle());
			list_my.add(tag);
		}

		// This string is built before the placeholder is appended, so id 0 never appears. Labels
		// 4 and 7 give "4,7".
		serviceTags = "";
		for (int i = 0; i < list_my.size(); i++) {
			if (i != 0) {
				serviceTags += "," + list_my.get(i).getTag_id();
			} else {
				serviceTags += list_my.get(i).getTag_id();
			}
		}
		if (list_my.size() < 3) {
			list_my.add(addTag);
		}
		adapter.notifyDataSetChanged();

	}

	/**
	 * Runs the checks in order and toasts the first failure; a form that passes all of them goes
	 * to upload for a new service, or to updateService when feed_id is set.
	 */
	public void checkUpload() {
		serviceTitle = et_serve_title.getText().toString();
		serviceDetail = et_serve_detail.getText().toString();
		servicePledge_cash = et_serve_assure.getText().toString();
		if (!checkNull(serviceTitle) || !checkNull(serviceDetail)) {
			ToastUtils.showToast("请填写完整的信息");
		} else if (serviceTitle.length() >= TITLE_LENGTH
				|| serviceDetail.length() >= DETAIL_LENGTH) {
			ToastUtils.showToast("字数超过限制");
		} else if (Bimp.address.size() <= 0) {
			ToastUtils.showToast("请添加图片");
		} else if (longitude == 0) {// 还没获取坐标
			ToastUtils.showToast("请添加服务地址");
		} else if (serviceTags.equals("")) {
			ToastUtils.showToast("请添加服务类型");
		} else { // 设置过保证金并检查不为空，否则提示用户填写
			if (cb_serve_assure.isChecked()) {
				if (checkNull(servicePledge_cash)) {
					if (feed_id == 0) {
						upload();
					} else {
						updateService();
					}
				} else {
					ToastUtils.showToast("请填写担保金金额");
				}
			} else { // 未设置过保证金
				if (current_num > 0) {
					if (feed_id == 0) {
						upload();
					} else {
						updateService();
					}
				} else {
					ToastUtils.showToast("请至少填写一个价格");
				}
			}
		}
	}

	/**
	 * Builds one multipart request from the fields that checkUpload set and from the current price
	 * and image lists, then posts it through the application's uploadService.
	 */
	public void upload() {
		smallDialog.show();
		Quareto app = (Quareto) getApplication();
		RequestParams params = new RequestParams();
		params.put("content", serviceTitle);
		params.put("description", serviceDetail);
		params.put("label", serviceTags);
		params.put("is_pledge", is_pledge);
		params.put("pledge_cash", servicePledge_cash);
		params.put("address_type", address_type);

		// 添加报价数据
		Gson gson = new Gson();
		// Sends priceEntities as a JSON array in the order the rows were added, with each price in
		// hundredths and is_default "1" on the default row.
		String json = gson.toJson(priceEntities);
		params.put("prices", json);
		params.put("from", "2");
		// Files are numbered from file[0] in grid order, each compressed from its local path.
		for (int i = 0; i < Bimp.address.size(); i++) {
			params.put("file[" + i + "]",
					Compress.compressPic(new File(Bimp.address.get(i))));
		}
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("address", address);
		params.put("price_type", servicePriceType);
		Log.e(TAG, params.toString());
		app.uploadService().uploadService(params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, String result) {
						Gson gson = new Gson();
						CreateServiceEntity serviceEntity = gson.fromJson(result,CreateServiceEntity.class);
						// Status 1 means the service was accepted: the result code is set before
						// finish, which also empties Bimp. Any other status keeps the form open
						// for another try.
						if (serviceEntity.getStatus() == 1) {
							setResult(RESULT_OK);
							finish();
							ToastUtils.showToast("发布成功");
						} else {
							ToastUtils.showToast("发布失败，请重新发送");
						}
					}
					
					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						ToastUtils.showToast("发布失败，请重新发送");

					}

					@Override
					public void onFinish() {
						// Runs after either outcome, so the wait dialog closes on both success and
						// failure.
						smallDialog.dismiss();
						super.onFinish();
					}
				});

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are applied; a cancelled picker leaves the fields as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case GET_LOCATION:// 获取位置
				// The coordinates are taken even when the address is empty; the label and its tag
				// change only for a non-empty address.
				address = data.getStringExtra("address");
				latitude = data.getDoubleExtra("latitude", 0);
				longitude = data.getDoubleExtra("longitude", 0);
				if (address != null && !address.equals("")) {
					tv_get_my_location.setText(address);
					tv_get_my_location.setTag(address);
				}
				break;
			case GET_TAG:// 获取标签
				// Rebuilds serviceTags from the returned list: for example, ids 2, 5 and 9 give
				// "2,5,9", and no placeholder is added because three tags are chosen.
				list_my = (ArrayList<ModelMyTag>) data.getSerializableExtra("Tags");
				serviceTags = "";
				for (int i = 0; i < list_my.size(); i++) {
					if (i != 0) {
						serviceTags += "," + list_my.get(i).getTag_id();
					} else {
						serviceTags += list_my.get(i).getTag_id();
					}
				}
				if (list_my.size() < 3) {
					list_my.add(addTag);
				}
				adapter.bindData(list_my);
				adapter.notifyDataSetChanged();
				break;
			// 拍照回来的图片
			case SelectImageListener.CAMERA_CODE:

				// Staging starts from Bimp, with cache_max equal to Bimp.max, so the loader
				// decodes only the new photo. With two images and max 2, the camera path makes
				// three staged paths; one decode brings cache_max to 3, completion is posted, and
				// Bimp gets all three.
				setCacheForBimpByAdress();

				String path = listener_selectImage.getImagePath();

				if (path != null) {
					cache_address.add(path);
				}

				imageAdapter.loading();
				break;
			// 相册选完回来的图片路径
			case SelectImageListener.LOCAL_CODE:

				String localPath;
				List<String> list = data.getStringArrayListExtra("select_result");
				// With fewer than nine images, staging is reset to just the returned selection,
				// and the load then replaces Bimp with those paths.
				if (Bimp.address.size() < 9) {
					int size = list.size();
					cache_address.clear();
					cache_bmp.clear();
					cache_max = 0;
					for (int i = 0; i < size; i++) {
						localPath = list.get(i);
						cache_address.add(localPath);
					}
				}
				imageAdapter.loading();
				break;
			default:
				break;
			}
		}

		// Returning from PhotoActivity copies Bimp into staging and refreshes the grid, whatever
		// the result code.
		if (requestCode == 169) {
			setCacheForBimpByAdress();
			imageAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Copies Bimp's paths, bitmaps and decoded count into staging, so the next load starts at
	 * cache_max and keeps the bitmaps already decoded.
	 */
	private void setCacheForBimpByAdress() {
		cache_address.clear();
		for (int i = 0; i < Bimp.address.size(); i++) {
			cache_address.add(Bimp.address.get(i));
		}
		cache_bmp.clear();
		for (int j = 0; j < Bimp.bmp.size(); j++) {
			cache_bmp.add(Bimp.bmp.get(j));
		}
		cache_max = Bimp.max;
	}

	// PopupWindowLocation Interface************************************************************
	@Override
	public void onReLocationClick() {
		// 重新获取
		startActivityForResult(new Intent(this, ActivityGetMyLocation.class), GET_LOCATION);
	}

	@Override
	public void onDelLocationClick() {
		// Only the label and its tag are reset; latitude, longitude and address keep their values.
		if (tv_get_my_location.getTag() != null) {
			tv_get_my_location.setTag(null);
			tv_get_my_location.setText(getResources().getText(R.string.show_current_location));
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// On return only staged images that no loader is decoding are loaded. With nothing staged,
		// for example back from the location picker, a load would replace Bimp with the empty
		// staging lists; with a loader still running, a second one would decode the same entries.
		if (!isHandlerUpdate && cache_max < cache_address.size()) {
			imageAdapter.loading();
		}
	}

	@Override
	public String getTitleCenter() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_publish_service;
	}

	/**
	 * Clears the static image and staging lists, which would otherwise carry images into the next
	 * instance of this screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Bimp.bmp.clear();
		Bimp.address.clear();
		Bimp.max = 0;

		cache_max = 0;
		cache_address.clear();
		cache_bmp.clear();

	}

	/**
	 * Returns true when content is non-null and non-empty; callers read true as filled in.
	 */
	public static boolean checkNull(String content) {
		if (content == null || "".equals(content))
			return false;
		else
			return true;
	}

	/**
	 * Grid adapter for the selected images that sizes the grid to fit its cells, together with the
	 * background loader and the main-thread handler that move staged images into Bimp.
	 */
	@SuppressLint("HandlerLeak")
	public class SelectedImgGridAdapter extends BaseAdapter {

		private LayoutInflater inflater; // 视图容器
		private int selectedPosition = -1;// 选中的位置
		private Context mContext;
		private GridView mgridViwew;

		private boolean shape;

		private int imgWidth = 0;
		private int horizontalSpacing;
		private int gridViewHeight;

		public SelectedImgGridAdapter(Context context, GridView gridView) {
			inflater = LayoutInflater.from(context);
			mContext = context;
			mgridViwew = gridView;
			// Converts the cell width of 68dp, the gap of 3dp and the grid height of 70dp to
			// pixels once, here.
			imgWidth = UnitSociax.dip2px(context, 68);
			horizontalSpacing = UnitSociax.dip2px(context, 3);
			gridViewHeight = UnitSociax.dip2px(context, 70);
		}

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public void update() {
			loading();
		}

		/**
		 * Shows every image plus one add cell, except at nine images, where the add cell is
		 * dropped. It also resizes the grid to fit: three images give four cells, 4 × 68dp + 3 ×
		 * 3dp wide.
		 */
		public int getCount() {
			int cnt = 0;
			if (Bimp.bmp.size() == 0) {
				cnt = 1;
			} else if (Bimp.bmp.size() == 9) {
				cnt = 9;
			} else {
				cnt = Bimp.bmp.size() + 1;
			}

			int gridviewWidth = cnt * imgWidth + (cnt - 1) * horizontalSpacing;

			// 设置布局参数
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					gridviewWidth, gridViewHeight);
			mgridViwew.setLayoutParams(params);
			mgridViwew.setNumColumns(cnt);

			return cnt;
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		/**
		 * GridView Item设置
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 设置布局参数
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					imgWidth, imgWidth);
			holder.image.setLayoutParams(params);
			// The cell at index Bimp.address.size() shows the add icon; every other cell loads its
			// Bimp.address path or URL with Glide.
			if (position == Bimp.address.size()) {
				Glide.with(mContext)
						.load(R.drawable.icon_addpic_unfocused)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.crossFade()
						.into(holder.image);
			} else {
				Glide.with(mContext)
						.load(Bimp.address.get(position))
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.crossFade()
						.into(holder.image);

			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Created on the main thread in initData, so its messages are handled there. Message 1
		 * swaps staging into Bimp; message 2 reports a send result through arg1, with -1 meaning
		 * failure.
		 */
		Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				if (Bimp.bmp.size() > 0) {
				}

				switch (msg.what) {
				// 加载图片完成回来更新UI
				case 1:
					// Bimp takes the staged paths, the bitmaps and the decoded count; staging is
					// then emptied, so onRestart sees nothing pending.
					Bimp.address.clear();
					for (int i = 0; i < cache_address.size(); i++) {
						Bimp.address.add(cache_address.get(i));
					}
					Bimp.bmp.clear();
					for (int j = 0; j < cache_bmp.size(); j++) {
						Bimp.bmp.add(cache_bmp.get(j));
					}
					Bimp.max = cache_max;
					cache_max = 0;
					cache_address.clear();
					cache_bmp.clear();
					imageAdapter.notifyDataSetChanged();
					smallDialog.dismiss();
					break;
				// 发送动弹完成回来提示用户
				case 2:
					if (msg.arg1 == -1) {
						ToastUtils.showLongToast("发布失败！");
					} else {
						ToastUtils.showLongToast("发布成功！");
					}
					break;
				}
			}
		};

		/**
		 * Empties only Bimp.bmp and leaves Bimp.address as it is.
		 */
		public void clearBtm() {
			Bimp.bmp.clear();
			imageAdapter.notifyDataSetChanged();
		}

		/**
		 * Decodes staged paths on a new thread, one per pass starting at index cache_max, until
		 * cache_max equals the staged count, then posts message 1 and stops. A path that throws
		 * IOException adds no bitmap but still advances cache_max, so cache_bmp can end up shorter
		 * than cache_address.
		 */
		public void loading() {
			isHandlerUpdate = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (isHandlerUpdate) {
						if (cache_max == cache_address.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							isHandlerUpdate = false;
							break;
						} else {
							// If cache_max is past the staged count, the thread exits without
							// posting and leaves isHandlerUpdate true.
							if (cache_max > cache_address.size()) {
								break;
							}
							try {
								String path = cache_address.get(cache_max);
								Bitmap bm = Bimp.revitionImageSize(path);
								cache_bmp.add(bm);
							} catch (IOException e) {
								e.printStackTrace();
							}
							cache_max++;
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Tells a tap from a horizontal swipe on a price row; a sideways move of more than 20 pixels
	 * counts as a swipe.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isSlider = false;// 重置
			mX = x;
			mY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// On a swipe, the parent is told not to intercept, the event goes to the row itself,
			// and any row left open is reset.
			if (Math.abs(mX - x) > 20) {// 判断是否是滑动操作
				setParentInterceptTouchEvent(view, true);
				view.onTouchEvent(event);
				isSlider = true;
				if (showView != null && showView.isShow()) {// 当前有一个显示的,则隐藏
					showView.reset();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// A finished swipe adjusts the row by direction (true when the finger moved left),
			// records it as the open row, and returns at once.
			if (isSlider) {// 如果是滑动，此次不进入点击事件
				isSlider = false;
				if (view != null) {
					((SliderView) view).adjust(mX - x > 0);
					showView = (SliderView) view;
					return true;
				}
			}
			setParentInterceptTouchEvent(view, false);
			break;
		}
		// Every event is consumed here.
		return true;
	}

	/**
	 * Passing true stops the parent from taking over the gesture; passing false lets it intercept
	 * again.
	 */
	public void setParentInterceptTouchEvent(View view, boolean isInterceptTouchEvent) {
		ViewParent parent = view.getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(isInterceptTouchEvent);
		}
	}

	/**
	 * The price row last swiped open, reset when another swipe starts.
	 */
	SliderView showView = null;

	@Override
	public void finish() {
		// Clearing Bimp here, as well as in onDestroy, empties it as soon as the screen is left,
		// before the activity is destroyed.
		super.finish();
		Bimp.bmp.clear();
		Bimp.address.clear();
		Bimp.max = 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The edit and delete buttons sit two levels inside their SliderView, whose tag holds the
		// row's PriceEntity.
		case R.id.update:
			SliderView sliderView = (SliderView) v.getParent().getParent();
			isUpdate = true;
			PriceEntity priceEntity = (PriceEntity) sliderView.getTag();
			priceWindow.clear();
			priceWindow.setText(priceEntity);
			priceWindow.setSliderView(sliderView);
			priceWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.delete:
			SliderView sView = (SliderView) v.getParent().getParent();
			PriceEntity deletedPrice = (PriceEntity) sView.getTag();
			// The row is removed before removeChecked runs, so the default mark moves to the first
			// remaining row; the entity and the count are dropped afterwards.
			ll_slider.removeView(sView);
			if (deletedPrice.getIs_default().equals("1")) {
				removeChecked();
			}
			priceEntities.remove(deletedPrice);
			current_num--;
			break;
		}
	}

	/**
	 * 当删除一个选中后出现选中标记转移
	 */
	public void removeChecked() {
		// Moves the default mark to the first row. When no rows remain, hasChecked is cleared, so
		// the next price added becomes the default.
		if (ll_slider.getChildCount() > 0) {
			View itemv = ll_slider.getChildAt(0);// 获取当前选中项
			PriceEntity selectTag = (PriceEntity) itemv.getTag();
			ImageView radioBtn = (ImageView) itemv
					.findViewById(R.id.cb_checked_price);
			radioBtn.setImageResource(R.drawable.cb_phone_checked);
			selectTag.setIs_default("1");
		} else {
			hasChecked = false;
		}
	}

	/**
	 * Bottom popup for entering a price's type, amount and unit; its save button adds a row or,
	 * while isUpdate is set, rewrites the row given by setSliderView.
	 */
	public class PopAddPriceWindow extends PopupWindow {

		private Context mContext;
		private View view;
		private TextView tv_save_price;
		private EditText et_serve_type;
		private EditText et_serve_price;
		private EditText et_serve_unit;
		private String type;
		private String price;
		private String unit;
		private ImageView pop_cancle;
		private SliderView slideView;

		@SuppressLint("InflateParams")
		public PopAddPriceWindow(Context context) {
			this.mContext = context;
			view = View.inflate(mContext, R.layout.pop_add_price, null);

			tv_save_price = (TextView) view.findViewById(R.id.tv_save_price);
			et_serve_type = (EditText) view.findViewById(R.id.et_serve_type);
			et_serve_price = (EditText) view.findViewById(R.id.et_serve_price);
			et_serve_unit = (EditText) view.findViewById(R.id.et_serve_unit);
			pop_cancle = (ImageView) view.findViewById(R.id.pop_cancle);

			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_pop_add_price);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			/* 设置弹出窗口特征 */
			/* 设置弹出窗口的宽高 */
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// 设置可触
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			// 设置视图
			this.setContentView(view);
			/* 设置弹出窗口的背景 */
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			this.setBackgroundDrawable(dw);

			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A release above the top of the input panel, in the dimmed area, dismisses
					// the popup.
					int height = view.findViewById(R.id.ll_pop_add_price)
							.getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					return true;
				}
			});

			pop_cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});

			tv_save_price.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					type = et_serve_type.getText().toString();
					price = et_serve_price.getText().toString();
					unit = et_serve_unit.getText().toString();
					// All three fields must be non-empty, or the popup stays open; the keyboard is
					// hidden either way.
					if (checkNull(type) && checkNull(price) && checkNull(unit)) {
						if (!isUpdate) {
							addPrice(price, type, unit, false, null);
						} else {
							update();
							isUpdate = false;
						}
						dismiss();
					} else {
						ToastUtils.showToast("请把内容填写完整");
					}
					SociaxUIUtils.hideSoftKeyboard(
							ActivityMakerPublishService.this, et_serve_unit);
				}
			});
		}

		/**
		 * 清空原有数据
		 */
		public void clear() {
			et_serve_type.setText("");
			et_serve_price.setText("");
			et_serve_unit.setText("");
		}

		/**
		 * 把一个PriceEntity里面的数据回显到EditText上
		 */
		public void setText(PriceEntity entity) {
			et_serve_type.setText(entity.getTitle());
			et_serve_price
					.setText(StringUtil.getMsyPrice(entity.getPrice()));
			et_serve_unit.setText(entity.getUnit());
		}

		/**
		 * 传递SliderView的实例到更新方法中去
		 */
		public void setSliderView(SliderView slideView) {
			this.slideView = slideView;
		}

		/**
		 * 更新View上的数据
		 */
		@Override
		public void update() {
			// Overrides PopupWindow's no-argument update(); it rewrites the row's labels and its
			// PriceEntity from the fields read at the last save.
			TextView tv_price_detail = (TextView) slideView.findViewById(R.id.tv_price_detail);
			TextView tv_price = (TextView) slideView.findViewById(R.id.tv_price);
			tv_price_detail.setText(type);
			tv_price.setText(price + "元/" + unit);
			PriceEntity priceEntity = (PriceEntity) slideView.getTag();
			// Stored in whole hundredths: "12.5" becomes "1250".
			priceEntity.setPrice(Math.round(Double.parseDouble(price) * 100) + "");
			priceEntity.setTitle(type);
			priceEntity.setUnit(unit);
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton radiobtn, boolean arg1) {
		// Only the cb_checked_price id is handled, and it makes the entity held in the button's
		// tag the default.
		switch (radiobtn.getId()) {
		case R.id.cb_checked_price:
			PriceEntity priceEntity = (PriceEntity) radiobtn.getTag();
			updatePriceChecked(priceEntity);
			break;
		}
	}

	/**
	 * isModify用于判断加入的 priceInfo是不是已经保存在服务器中的了，是的话直接放到列表中去
	 */
	@SuppressLint("InflateParams")
	public void addPrice(String price, String type, String unit,
			boolean isModify, PriceEntity entity) {
		// 加入数组
		View itemView = getLayoutInflater().inflate(R.layout.list_price_item,
				null);
		// Builds one price row: a list_price_item wrapped in a SliderView and appended to
		// ll_slider. The same PriceEntity goes into the tags of both views and into priceEntities.
		ImageView rb_checked_price = (ImageView) itemView
				.findViewById(R.id.cb_checked_price);
		TextView tv_price_detail = (TextView) itemView
				.findViewById(R.id.tv_price_detail);
		TextView tv_price = (TextView) itemView.findViewById(R.id.tv_price);
		tv_price_detail.setText(type);
		tv_price.setText(StringUtil.subZeroAndDot(price) + "元/" + unit);
		PriceEntity priceEntity = new PriceEntity();
		// A new price is stored in hundredths, so "8" becomes "800". It becomes the default only
		// while no row is the default, which marks the first price added.
		if (!isModify) {
			priceEntity.setIs_default("0");
			priceEntity.setPrice(Math.round(Double.parseDouble(price) * 100) + "");
			priceEntity.setTitle(type);
			priceEntity.setUnit(unit);
			if (!hasChecked) {
				priceEntity.setIs_default("1");
				rb_checked_price.setImageResource(R.drawable.cb_phone_checked);
				hasChecked = true;
			}
		} else {// 从网络加载过来的，默认已经保存
			// A server entity is kept as given, and its own is_default decides the mark.
			priceEntity = entity;
			if (priceEntity.getIs_default().equals("1")) {
				hasChecked = true;
				rb_checked_price.setImageResource(R.drawable.cb_phone_checked);
			}
		}
		priceEntities.add(priceEntity);

		itemView.setTag(priceEntity);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updatePriceChecked((PriceEntity) v.getTag());
			}
		});
		// 初始化并加入一个SliderView
		SliderView slideView = new SliderView(this);
		slideView.setContentView(itemView);
		// 监听
		slideView.setOnTouchListener(this);
		slideView.setTag(priceEntity);
		TextView update = (TextView) slideView.findViewById(R.id.update);
		TextView delete = (TextView) slideView.findViewById(R.id.delete);
		update.setOnClickListener(this);
		delete.setOnClickListener(this);
		slideView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updatePriceChecked((PriceEntity) v.getTag());
			}
		});
		ll_slider.addView(slideView);

		// Counted once the row is added; the add-price button compares this count with PRICE_MAX.
		current_num++;

	}

	/**
	 * 把指定的价格设为默认选中，其余取消选中
	 */
	public void updatePriceChecked(PriceEntity priceEntity) {
		// 把之前存的状态取消
		for (int i = 0; i < priceEntities.size(); i++) {
			// Clears every default first, then marks only the row whose tag is the same object,
			// compared by reference.
			priceEntities.get(i).setIs_default("0");
		}

		for (int i = 0; i < ll_slider.getChildCount(); i++) {
			View itemv = ll_slider.getChildAt(i);// 获取当前选中项
			PriceEntity selectTag = (PriceEntity) itemv.getTag();
			ImageView radioBtn = (ImageView) itemv.findViewById(R.id.cb_checked_price);
			if (priceEntity == selectTag) {
				radioBtn.setImageResource(R.drawable.cb_phone_checked);
				priceEntity.setIs_default("1");
			} else {
				radioBtn.setImageResource(R.drawable.cb_phone_normal);
			}
		}
	}

	// 编辑服务
	public void updateService() {
		// Sends the same fields as upload plus feed_id, posted to WeiboExt service_modify through
		// ApiHttpClient.
		smallDialog.show();
		Quareto application = (Quareto) getApplication();
		RequestParams params = new RequestParams();
		params.put("feed_id", feed_id);
		params.put("content", serviceTitle);
		params.put("description", serviceDetail);
		params.put("label", serviceTags);
		params.put("is_pledge", is_pledge);
		params.put("pledge_cash", servicePledge_cash);
		params.put("address_type", address_type);

		// 添加报价数据
		Gson gson = new Gson();
		String json = gson.toJson(priceEntities);
		params.put("prices", json);
		params.put("from", "2");
		for (int i = 0; i < Bimp.address.size(); i++) {
			// Addresses containing "http" are server images. Their bytes come from mapUpload,
			// keyed by the origin URL in getNetPhotoBitmap, in a new stream for each send. Other
			// addresses are local files compressed here.
			if (Bimp.address.get(i).contains("http")) {
				params.put("file[" + i + "]", new ByteArrayInputStream(mapUpload.get(Bimp.address.get(i))));
			} else {
				params.put("file[" + i + "]", Compress.compressPic(new File(Bimp.address.get(i))));
			}
		}
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("address", address);
		params.put("price_type", servicePriceType);
		ApiHttpClient.post(new String[] { "WeiboExt", "service_modify" },
				params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, String result) {
						Gson gson = new Gson();
						CreateServiceEntity serviceEntity = gson.fromJson(
								result, CreateServiceEntity.class);
						if (serviceEntity.getStatus() == 1) {
							setResult(RESULT_OK);
							finish();
							ToastUtils.showToast("发布成功");
						} else {
							ToastUtils.showToast("发布失败，请重新发送");
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						ToastUtils.showToast("发布失败，请重新发送");

					}

					@Override
					public void onFinish() {
						smallDialog.dismiss();
						super.onFinish();
					}
				});
	}

	public void getNetPhoto(final String url, final String bigUrl) {
		// Fetches the small image URL; getNetPhotoBitmap decodes the bytes and files the image
		// under bigUrl, the origin URL.
		ApiHttpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] bytes) {
				// An empty response closes the wait dialog, as a failed one does below.
				if (bytes != null && bytes.length > 0) {
					new getNetPhotoBitmap(bytes, bigUrl).execute();
				} else {
					smallDialog.dismiss();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				ToastUtils.showToastBottom(R.string.net_fail);
				smallDialog.dismiss();
			}
		});
	}

	/**
	 * Decodes one downloaded image off the main thread, re-encodes it as PNG for upload, and
	 * appends the bitmap and its origin URL to Bimp.
	 */
	class getNetPhotoBitmap extends AsyncTask<Void, Void, String> {
		private byte[] bytes;
		private String bigUrl;

		public getNetPhotoBitmap(byte[] bytes, String bigUrl) {
			this.bytes = bytes;
			this.bigUrl = bigUrl;
		}

		@Override
		protected String doInBackground(Void... params) {
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			Bitmap bitmap = BitmapFactory.decodeStream(bais);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 100 has no effect; the encoded bytes go
			// into mapUpload for updateService.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] isBm = baos.toByteArray();// 压缩后的数据，每次发送各开一个输入流

			Bimp.bmp.add(bitmap);
			Bimp.address.add(bigUrl);
			mapUpload.put(bigUrl, isBm);
			photo_num++;
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Only the last image to arrive sets Bimp.max to the attachment count, closes the
			// dialog and refreshes the grid. If any download fails, the count never matches, and
			// these steps are not taken here.
			if (photo_num == weibo.getAttachImage().size()) {
				Bimp.max = weibo.getAttachImage().size();
				smallDialog.dismiss();
				imageAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Loads the service for feed_id. Any exception gives null, and the form is then left unfilled
	 * with the network toast and the wait dialog closed, as it is for unparsable numbers in it.
	 */
	class getWeiboDetailTask extends AsyncTask<Void, Void, ModelWeibo> {
		public getWeiboDetailTask() {

		}

		@Override
		protected ModelWeibo doInBackground(Void... params) {
			ModelWeibo weibo = null;
			try {
				weibo = new Api.StatusesApi().getWeiboById(feed_id);
			} catch (Exception e) {
			}
			return weibo;
		}

		@Override
		protected void onPostExecute(ModelWeibo result) {
			if (result != null && !result.equals("")) {
				// Stored in the field, because initModifyData and getNetPhotoBitmap read weibo.
				weibo = result;
				// An empty or malformed coordinate or label id fails like a failed load.
				try {
					initModifyData();
				} catch (NumberFormatException e) {
					ToastUtils.showToastBottom(R.string.net_fail);
					smallDialog.dismiss();
				}
			} else {
				ToastUtils.showToastBottom(R.string.net_fail);
				smallDialog.dismiss();
			}
		}
	}
}
