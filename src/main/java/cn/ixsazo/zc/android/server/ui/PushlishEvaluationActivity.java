/*
 * Runs the screen where the user evaluates an order: it loads the order's details by id into the
 * header views, then collects a good/medium/bad level, three star ratings, free text and up to
 * nine photos. On submit it posts the evaluation directly, or first uploads the photos and posts
 * from the upload callback once attachment ids are known. Picked photo paths go into static cache
 * lists, a background thread in the adapter decodes them, and a handler copies the results into
 * Bimp's static address and bmp lists, which the grid reads. onDestroy clears all of that shared
 * static state.
 */
package cn.ixsazo.zc.android.server.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.util.StatusBarUtil;
import cn.ixsazo.zc.entity.OrderDetailEntity;
import cn.ixsazo.zc.entity.UploadImgEntity;
import cn.ixsazo.zc.order.OrderManageAction;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.android.img.Bimp;
import cn.ixsazo.zc.t4.android.img.PhotoActivity;
import cn.ixsazo.zc.t4.android.img.UIImageLoader;
import cn.ixsazo.zc.t4.android.popupwindow.PopupWindowSelectImage;
import cn.ixsazo.zc.t4.android.temp.SelectImageListener;
import cn.ixsazo.zc.t4.component.SmallDialog;
import cn.ixsazo.zc.t4.unit.UnitSociax;
import cn.ixsazo.zc.unit.Compress;
import cn.ixsazo.zc.util.DateUtil;
import cn.ixsazo.zc.util.StringUtil;
import cn.ixsazo.zc.util.ToastUtils;
import cn.ixsazo.zc.widget.MyRatingBar;
import cn.ixsazo.zc.widget.PreViewGridView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quareto.tschat.widget.roundimageview.RoundedImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PushlishEvaluationActivity extends QuaretoAbscractActivity{
	private String orderId;
	private TextView pushlish_evaluation_tv_upload_photo;
	private PreViewGridView pushlish_evaluation_gv_preview;
	private SelectedImgGridAdapter imageAdapter;// 已选图片適配器
	private SelectImageListener listener_selectImage;
	private LinearLayout  pushlish_evaluation_ll_upload_photo,pushlish_evaluation_ll_grid_photo;
	/**
	 * Static, so shared by every instance: the loading thread appends decoded bitmaps here, and
	 * the handler copies them into Bimp.bmp and then clears this list.
	 */
	private static List<Bitmap> cache_bmp = new ArrayList<Bitmap>(); // 缓存数据
	/**
	 * Static list of photo paths waiting to be decoded or already decoded; its size is what the
	 * loading thread compares cache_max against.
	 */
	public static ArrayList<String> cache_address= new ArrayList<String>(); // 缓存数据
	/**
	 * Number of entries in cache_address already handled by the loading thread; decoding resumes
	 * at this index, and the thread publishes once it equals cache_address.size().
	 */
	private static int cache_max = 0;//最大图片
	/**
	 * Loop flag for the loading thread: each loading() sets it true, and the thread sets it false
	 * after posting message 1.
	 */
	private boolean isUpdate = true; // 判断线程是否释放
	private EditText pushlish_evaluation_et_content;
	/**
	 * 1 for good, 0 for medium, -1 for bad, set by the radio group and sent as "level".
	 */
	private int evaluationLevel = 1;//评价级别
	/**
	 * Star counts from the three rating bars. The default of 5 matches the setStar(5.0f) calls in
	 * initView, and each value is doubled when sent.
	 */
	private int qualityEva=5,attitudeEva=5,describeEva=5;
	/**
	 * attach_id collects comma-separated ids returned by the image upload; it stays empty when no
	 * photo is attached.
	 */
	private String evaluationContent,attach_id = "";
	private RadioGroup pushlish_evaluation_radioGroup;
	private ImageButton pushlish_evaluation_img_back;
	private RoundedImageView pushlish_evaluation_img_user_header;
	private TextView pushlish_evaluation_title_right,pushlish_evaluation_tv_username,pushlish_evaluation_tv_title,pushlish_evaluation_tv_number,pushlish_evaluation_tv_price,pushlish_evaluation_tv_order_number,pushlish_evaluation_tv_order_time,pushlish_evaluation_tv_by_evaluation;
	private OrderManageAction orderManageAction;
	private MyRatingBar pushlish_evaluation_ratingBar_quality,pushlish_evaluation_ratingBar_attitude,pushlish_evaluation_ratingBar_describe;
	private SmallDialog smallDialog;
	@Override
	protected void setStatusBar() {
		StatusBarUtil.setColor(this,getResources().getColor(R.color.white));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateNoTitle(savedInstanceState);
		// Order matters: initView creates smallDialog and finds the views that initData,
		// getOrderDetail and initListener use, and initIntentData must run before getOrderDetail
		// so the request carries orderId.
		initView();
		initData();
		initIntentData();
		getOrderDetail();
		initListener();
	}
	
	private void initData() {
		// One listener is created and reused for every image popup; onActivityResult later reads
		// its getImagePath for camera results.
		if (listener_selectImage == null) {
			listener_selectImage = new SelectImageListener(PushlishEvaluationActivity.this);
		}
		// update() runs loading(). With empty caches, cache_max (0) equals cache_address.size()
		// (0), so message 1 is posted at once and the grid starts from Bimp's lists as the handler
		// leaves them.
		imageAdapter = new SelectedImgGridAdapter(this, pushlish_evaluation_gv_preview);
		pushlish_evaluation_gv_preview.setAdapter(imageAdapter);
		imageAdapter.update();
	}
	
	private void initIntentData() {
		// Without this extra, orderId stays null for both the detail request and the evaluation
		// request.
		if(getIntent().hasExtra("orderId")){
			orderId = getIntent().getStringExtra("orderId");
		}
	}
	
	private void initListener() {
		// 晒图
		pushlish_evaluation_tv_upload_photo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 弹出选择菜单
						new PopupWindowSelectImage(PushlishEvaluationActivity.this, pushlish_evaluation_gv_preview,listener_selectImage);
					}
				});
		
		pushlish_evaluation_gv_preview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						// The cell at index Bimp.bmp.size() is the add-photo tile drawn by
						// getView: with 2 photos, positions 0 and 1 open the preview and position
						// 2 opens the chooser. At 9 photos getCount returns 9, so no add tile
						// exists.
						if (position == Bimp.bmp.size()) {
							new PopupWindowSelectImage(PushlishEvaluationActivity.this, pushlish_evaluation_gv_preview,listener_selectImage);
						} else {
							// The preview is opened for the tapped index under request code 169,
							// which onActivityResult handles by resyncing the caches from Bimp.
							Intent intent = new Intent(getApplicationContext(),PhotoActivity.class);
							intent.putExtra("ID", position);
							startActivityForResult(intent, 169);
						}
					}
				});
		
		pushlish_evaluation_img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		pushlish_evaluation_et_content.setOnTouchListener(new View.OnTouchListener() {  
            public boolean onTouch(View v, MotionEvent event) {  
                // While a finger is on the text box, the parent is told not to intercept touches,
                // so the box can scroll its own text; ACTION_UP releases this. Returning false
                // lets the EditText still handle the event normally.
                if (v.getId() == R.id.pushlish_evaluation_et_content) {  
                    v.getParent().requestDisallowInterceptTouchEvent(true);  
                    switch (event.getAction() & MotionEvent.ACTION_MASK){
	                    case MotionEvent.ACTION_UP:
	                    	v.getParent().requestDisallowInterceptTouchEvent(false);  
	                        break;  
                    }  
                }  
                return false;  
            }  
        });  
		
		pushlish_evaluation_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.pushlish_evaluation_radioButton_good){
					evaluationLevel = 1;
				}else if(checkedId == R.id.pushlish_evaluation_radioButton_medium){
					evaluationLevel = 0;
				}else if(checkedId == R.id.pushlish_evaluation_radioButton_bad){
					evaluationLevel = -1;
				}
			}
		});
		
		pushlish_evaluation_ratingBar_quality.setOnRatingChangeListener(new MyRatingBar.OnRatingChangeListener() {
			
			@Override
			public void onRatingChange(int RatingCount) {
				qualityEva=RatingCount;
			}
		});
		pushlish_evaluation_ratingBar_attitude.setOnRatingChangeListener(new MyRatingBar.OnRatingChangeListener() {
			
			@Override
			public void onRatingChange(int RatingCount) {
				attitudeEva=RatingCount;
			}
		});
		pushlish_evaluation_ratingBar_describe.setOnRatingChangeListener(new MyRatingBar.OnRatingChangeListener() {
			
			@Override
			public void onRatingChange(int RatingCount) {
				describeEva=RatingCount;
			}
		});
		
		pushlish_evaluation_title_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				evaluationContent = pushlish_evaluation_et_content.getText().toString();
				// A zero on any rating blocks submission; the dialog's button listener does
				// nothing, so the user stays on the form.
				if(describeEva==0 || attitudeEva ==0 || qualityEva==0){
					orderManageAction.showDialog("请对所有评价项进行评分！", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							
						}
					}, null);
				}else{
					// Empty text is only replaced by the default text when the user confirms the
					// dialog; submission then continues along the same photo/no-photo split as
					// below.
					if(evaluationContent.equals("")){
						orderManageAction.showDialog("评价内容为空，将默认好评！", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								evaluationContent = "好评！";
								if(Bimp.address.size()==0){
									pushEvaluation();
								}else{
									uploadImage();
								}
							}
						}, null);
					}else{
						// With no photo paths the evaluation is posted at once. Otherwise
						// uploadImage posts it from its success callback, so attach_id is filled
						// before pushEvaluation reads it.
						if(Bimp.address.size()==0){
							pushEvaluation();
						}else{
							uploadImage();
						}
					}
				}
				// Printed on every click, whichever branch ran and before any request finishes,
				// with the ratings doubled as they are sent.
				System.out.println("订单ID："+orderId+"---评价内容："+pushlish_evaluation_et_content.getText().toString()+"---评价级别："+evaluationLevel+"---服务质量："+qualityEva*2+"---服务态度："+attitudeEva*2+"---描述符合度："+describeEva*2+"---图片："+"");
			}
		});
	}
	
	private void uploadImage() {
		// The dialog is hidden in both the success and failure callbacks of the upload.
		smallDialog.show();
		RequestParams params = new RequestParams();
		// Each path is compressed and sent under an indexed key, so three photos give file[0],
		// file[1] and file[2].
		for (int i = 0; i < Bimp.address.size(); i++) {
			params.put("file[" + i + "]",
					Compress.compressPic(new File(Bimp.address.get(i))));
		}
		ApiHttpClient.post(new String[] { "WeiboExt", "upload_image" }, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				smallDialog.hide();
				System.out.println("上传图片成功--");
				Gson gson = new Gson();
				UploadImgEntity uploadImgEntity = gson.fromJson(responseString,UploadImgEntity.class);
				// Only status 1 counts as success; any other status shows the retry toast and
				// nothing is posted.
				if (uploadImgEntity.getStatus()==1) {
					// Each id is appended with a trailing comma, so ids 7 and 9 give "7,9,".
					// attach_id is not reset here, so ids from an earlier upload on this screen
					// stay in front.
					for(int i=0;i<uploadImgEntity.getAttach_id().length;i++){
						attach_id += uploadImgEntity.getAttach_id()[i]+",";
					}
					pushEvaluation();
				}else{
					ToastUtils.showToast("上传图片失败！请重试！");
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				smallDialog.hide();
				ToastUtils.showToast("上传图片失败！请重试！");
			}
		});
	}
	
	private void pushEvaluation() {
		System.out.println("开始发布评价--");
		RequestParams params = new RequestParams();
		params.put("order_id", orderId);
		params.put("content", evaluationContent);
		params.put("level", evaluationLevel);
		params.put("attach_id", attach_id);
		// Star counts are doubled, so 5 stars is sent as 10 and 3 stars as 6.
		params.put("service_quality", qualityEva*2);
		params.put("service_attitude", attitudeEva*2);
		params.put("describe_coincidence_degree", describeEva*2);
		// The evaluation itself is sent as a GET, with all fields in the query parameters.
		ApiHttpClient.get(new String[] { "WeiboExt", "service_comment_add" }, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					// Status 1 sets RESULT_OK and closes the screen so the caller can react. Any
					// other status keeps the form open for another try.
					if(jsonObject.getInt("status") == 1){
						ToastUtils.showToast("发布评价成功！");
						setResult(Activity.RESULT_OK);
						finish();
					}else{
						ToastUtils.showToast("发布评价失败！请重试！");
					}
				} catch (JSONException e) {
					// A response that is not valid JSON, or has no integer "status", is reported
					// as a failed post.
					e.printStackTrace();
					ToastUtils.showToast("发布评价失败！请重试！");
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				Log.i("TAG", "onFailure    ==arg2    "+arg2);
				// The failure path hides the dialog; the success path does not touch it.
				smallDialog.hide();
				ToastUtils.showToast("发布评价失败！请重试！");
			}
		});
	}
	
	private void getOrderDetail() {
		smallDialog.show();
		RequestParams params = new RequestParams();
		params.put("order_id", orderId);
		ApiHttpClient.get(new String[] { "OrderExt", "order_detail" }, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Gson gson = new Gson();
				OrderDetailEntity orderDetail = gson.fromJson(responseString,OrderDetailEntity.class);
				smallDialog.hide();
				// The views are filled only for a parsed response with status 1; any other
				// response leaves the layout's defaults in place, with no message.
				if(orderDetail!=null && orderDetail.getStatus() == 1){
					UIImageLoader.getInstance(PushlishEvaluationActivity.this).displayImage(orderDetail.getAvatar_small(), pushlish_evaluation_img_user_header);
					pushlish_evaluation_tv_order_number.setText("订单编号："+orderDetail.getOrder_id());
					pushlish_evaluation_tv_username.setText(orderDetail.getUname());
					pushlish_evaluation_tv_title.setText(orderDetail.getTitle());
					pushlish_evaluation_tv_number.setText("订单数量："+orderDetail.getCount());
					// The total is turned into a string, passed through the two StringUtil
					// helpers, and then given a currency suffix.
					pushlish_evaluation_tv_price.setText("订单价格："+StringUtil.subZeroAndDot(StringUtil.getMsyPrice(String.valueOf(orderDetail.getTotal())))+"元");
					pushlish_evaluation_tv_order_time.setText("下单时间："+DateUtil.getTime(orderDetail.getCtime(),true));
					pushlish_evaluation_tv_by_evaluation.setText("对"+orderDetail.getUname()+"的评价：");
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				smallDialog.hide();
				Toast.makeText(PushlishEvaluationActivity.this, "获取订单详情失败,请重试。",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results reach the switch, while the preview code 169 below is handled
		// whatever the result code.
		if(Activity.RESULT_OK == resultCode)
			switch (requestCode) {
			case SelectImageListener.CAMERA_CODE:
				// 单张图片返回结果
				setCacheForBimpByAdress(); // 更新图片地址缓存数据
				String path = listener_selectImage.getImagePath();
				// With no camera path, nothing is appended; loading still runs and just copies the
				// current state back into Bimp.
				if(path!=null){
					cache_address.add(path);
					pushlish_evaluation_ll_upload_photo.setVisibility(View.GONE);
					pushlish_evaluation_ll_grid_photo.setVisibility(View.VISIBLE);
				}
				imageAdapter.loading(); // 从新加载
				break;
			case SelectImageListener.LOCAL_CODE:
				// 多张图片返回结果
				List<String> list = data.getStringArrayListExtra("select_result");
				if(list!=null && list.size()>0){
					pushlish_evaluation_ll_upload_photo.setVisibility(View.GONE);
					pushlish_evaluation_ll_grid_photo.setVisibility(View.VISIBLE);
				}
				// Below nine photos, the returned paths replace the caches and cache_max returns
				// to 0, so every returned path is decoded again from the start.
				if(list!=null && Bimp.address.size()<9){
					int size = list.size();
					cache_address.clear();
					cache_bmp.clear();
					cache_max = 0;
					for (int i = 0; i < size; i++) {
						cache_address.add(list.get(i));
					}
				}
				imageAdapter.loading(); // 从新加载
				break;
			}
		if(requestCode == 169){
			// 图片预览回调事件
			setCacheForBimpByAdress();// 更新图片数据
			imageAdapter.notifyDataSetChanged();
		}
	}
	/** 更新缓存数据 **/
	private void setCacheForBimpByAdress() {
		// Elements are copied into separate lists, so when the handler clears the caches it does
		// not empty Bimp's own lists.
		cache_address.clear();
		for (int i = 0; i < Bimp.address.size(); i++) {
			cache_address.add(Bimp.address.get(i));
		}
		cache_bmp.clear();
		for (int i = 0; i < Bimp.bmp.size(); i++) {
			cache_bmp.add(Bimp.bmp.get(i));
		}
		cache_max = Bimp.max;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void initView() {
		// smallDialog must exist before getOrderDetail and loading() call show on it.
		smallDialog = new SmallDialog(this, getResources().getString(R.string.please_wait));
		pushlish_evaluation_img_back = (ImageButton) findViewById(R.id.pushlish_evaluation_img_back);
		pushlish_evaluation_img_user_header = (RoundedImageView) findViewById(R.id.pushlish_evaluation_img_user_header);
		pushlish_evaluation_title_right = (TextView) findViewById(R.id.pushlish_evaluation_title_right);
		pushlish_evaluation_tv_username = (TextView) findViewById(R.id.pushlish_evaluation_tv_username);
		pushlish_evaluation_tv_title = (TextView) findViewById(R.id.pushlish_evaluation_tv_title);
		pushlish_evaluation_tv_number = (TextView) findViewById(R.id.pushlish_evaluation_tv_number);
		pushlish_evaluation_tv_price = (TextView) findViewById(R.id.pushlish_evaluation_tv_price);
		pushlish_evaluation_tv_order_number = (TextView) findViewById(R.id.pushlish_evaluation_tv_order_number);
		pushlish_evaluation_tv_order_time = (TextView) findViewById(R.id.pushlish_evaluation_tv_order_time);
		pushlish_evaluation_radioGroup = (RadioGroup) findViewById(R.id.pushlish_evaluation_radioGroup);
		pushlish_evaluation_et_content = (EditText) findViewById(R.id.pushlish_evaluation_et_content);
		pushlish_evaluation_ll_upload_photo = (LinearLayout) findViewById(R.id.pushlish_evaluation_ll_upload_photo);
		pushlish_evaluation_ll_grid_photo = (LinearLayout) findViewById(R.id.pushlish_evaluation_ll_grid_photo);
		pushlish_evaluation_tv_upload_photo = (TextView) findViewById(R.id.pushlish_evaluation_tv_upload_photo);
		pushlish_evaluation_gv_preview = (PreViewGridView) findViewById(R.id.pushlish_evaluation_gv_preview);
		pushlish_evaluation_tv_by_evaluation = (TextView) findViewById(R.id.pushlish_evaluation_tv_by_evaluation);
		pushlish_evaluation_ratingBar_quality = (MyRatingBar) findViewById(R.id.pushlish_evaluation_ratingBar_quality);
		// Each bar starts at 5 stars to match the field defaults for the three ratings.
		pushlish_evaluation_ratingBar_quality.setStar(5.0f);
		pushlish_evaluation_ratingBar_attitude = (MyRatingBar) findViewById(R.id.pushlish_evaluation_ratingBar_attitude);
		pushlish_evaluation_ratingBar_attitude.setStar(5.0f);
		pushlish_evaluation_ratingBar_describe = (MyRatingBar) findViewById(R.id.pushlish_evaluation_ratingBar_describe);
		pushlish_evaluation_ratingBar_describe.setStar(5.0f);
		orderManageAction = new OrderManageAction(this);
	}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_publish_evaluation;
	}

	/** 已选图片GridViwe適配器 **/
	@SuppressLint("HandlerLeak")
	public class SelectedImgGridAdapter extends BaseAdapter {

		/**
		 * 5dp converted to pixels, subtracted from each cell's third of the grid width.
		 */
		private int horizontalSpacing;// 图片间隔
		private LayoutInflater inflater;
		private GridView mgridViwew;
		/**
		 * Only stored and returned by the setter and getter; getView does not read it.
		 */
		private int selectedPosition = -1;
		private Context mContext;
		public class ViewHolder {
			public ImageView image;
		}

		public SelectedImgGridAdapter(Context context, GridView gridView) {
			this.mContext = context;
			this.inflater = LayoutInflater.from(context);
			this.mgridViwew = gridView;
			horizontalSpacing = UnitSociax.dip2px(context, 5.0f);
		}

		public void update() {
			loading();
		}

		/**
		 * No photos gives 1 cell (the add tile), 9 photos gives 9 cells (no add tile), and
		 * otherwise photos plus one, so 4 photos give 5 cells.
		 */
		public int getCount() {
			int count=0;
			if (Bimp.bmp.size() == 0) {
				count = 1;
			} else if (Bimp.bmp.size() == 9) {
				count = 9;
			} else {
				count = Bimp.bmp.size() + 1;
			}
			// The column count is set to 3 every time the grid asks for the count.
			mgridViwew.setNumColumns(3); // 列数
			return count;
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
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			if (view == null) {
				view = inflater.inflate(R.layout.item_published_grid_new, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) view.findViewById(R.id.item_grida_image);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Cells are square, one third of the grid's width minus the spacing: a 900px grid at
			// 3x density (5dp = 15px) gives 285×285.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					mgridViwew.getWidth() / 3 - horizontalSpacing,
					mgridViwew.getWidth() / 3 - horizontalSpacing);
			holder.image.setLayoutParams(layoutParams);
			if (position == Bimp.bmp.size()) {
				Glide.with(mContext).load(R.drawable.icon_addpic_unfocused).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(holder.image); 
			} else {
				// Photos are drawn from their file paths with Glide; the decoded bitmaps in
				// Bimp.bmp only decide the cell count and the add-tile position.
				Glide.with(mContext).load(Bimp.address.get(position)).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(holder.image); 
			}
			return view;
		}
		/** 清空图片 **/
		public void clearBtm() {
			// Only the bitmaps are cleared, not the paths in Bimp.address.
			Bimp.bmp.clear();
			imageAdapter.notifyDataSetChanged();
		}
		/** 重新加载 **/
		public void loading() {
			// A background thread decodes cache_address from index cache_max onward into
			// cache_bmp, then posts message 1 so the handler publishes the results on the main
			// thread. With 3 paths and cache_max 1, it decodes indexes 1 and 2, reaches 3 == size,
			// and posts.
			isUpdate = true;
			smallDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (isUpdate) {
						if (cache_max == cache_address.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							isUpdate = false;
							break;
						} else if (cache_max > cache_address.size()) {
							// When cache_max exceeds the path count, the thread ends without
							// posting message 1, leaving Bimp's lists and the dialog as they are.
							break;
						}
						try {
							String path = cache_address.get(cache_max);
							Bitmap bm = Bimp.revitionImageSize(path);
							cache_bmp.add(bm);
						} catch (IOException e) {
							// On a decode error the path stays but no bitmap is added, and
							// cache_max still advances so the loop moves on.
							e.printStackTrace();
						}
						cache_max++;
					}
				}
			}).start();
		}
		
	    /**
	     * The adapter is built from onCreate on the main thread, so this handler is bound to the
	     * main looper and handleMessage can touch the views.
	     */
	    Handler handler = new Handler() {
	        public void handleMessage(android.os.Message msg) {
	            switch (msg.what) {
	            case 1:
	            	// Message 1 publishes the caches into Bimp, sets Bimp.max, resets the caches
	            	// for the next round, redraws the grid and dismisses the dialog.
	            	Bimp.address.clear();
	                for (int i = 0; i < cache_address.size(); i++) {
	                	Bimp.address.add(cache_address.get(i));
	                }
	                Bimp.bmp.clear();
	                for (int i = 0; i < cache_bmp.size(); i++) {
	                    Bimp.bmp.add(cache_bmp.get(i));
	                }
	                Bimp.max = cache_max;
	                cache_max = 0;
	                cache_address.clear();
	                cache_bmp.clear();
	                imageAdapter.notifyDataSetChanged();
	                smallDialog.dismiss();
	                break;
				case 2:
					// Message 2 shows a failure toast when arg1 is -1 and a success toast
					// otherwise.
					if (msg.arg1 == -1) {
						ToastUtils.showLongToast("发布失败！");
					} else {
						ToastUtils.showLongToast("发布成功！");
					}
					break;
	            }
	        }
	    };
	}
	@Override
	public String getTitleCenter() {
		return null;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Bimp's lists and the caches are static, so they are emptied here so that the next
		// opening of this screen starts with no photos.
		Bimp.bmp.clear();
		Bimp.address.clear();
		Bimp.max = 0;
		cache_max = 0;//最大图片
		cache_address.clear();
		cache_bmp.clear();
	}
}
