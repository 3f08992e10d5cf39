/*
 * Keeps the list of images chosen for a service being published and keeps it in step with a list
 * adapter that receives each image through its uploadImage method. Images come from the camera or
 * a local picker through onActivityResult, from an existing service through setModify, or from a
 * saved draft through setDraftData. Each new entry gets a random UUID, and the same UUID goes to
 * uploadImage so the upload can be matched to its entry. The list is shared by reference with the
 * adapter and with the OnServiceFragmentListener. initData hands the listener to the adapter, so
 * setFragmentListener must run before the view is created for the adapter to get it.
 */
package cn.ixsazo.zc.android.server.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.InterfaceMyself.IEditStatus;
import cn.ixsazo.zc.android.maker.OnServiceFragmentListener;
import cn.ixsazo.zc.android.maker.eventBus.bean.DeleteImgFromPhoto;
import cn.ixsazo.zc.android.server.adapters.ServiceSelectedImagesAdapter;
import cn.ixsazo.zc.android.server.domain.UploadImageBean;
import cn.ixsazo.zc.commonutils.ImageUtils;
import cn.ixsazo.zc.entity.ServiceImageEntity;
import cn.ixsazo.zc.t4.android.popupwindow.PopupWindowSelectImage;
import cn.ixsazo.zc.t4.android.temp.SelectImageListener;
import cn.ixsazo.zc.t4.component.SmallDialog;
import cn.ixsazo.zc.t4.model.ListData;
import cn.ixsazo.zc.t4.model.ModelImageAttach;
import cn.ixsazo.zc.unit.SociaxUIUtils;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import me.nereo.multi_image_selector.bean.Image;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 发表服务Fragment：上传服务图片.
 */
public class PublishUploadFragmentNew extends Fragment {
	private static final String TAG = PublishUploadFragmentNew.class
			.getSimpleName();
	
	/**
	 * In replace mode, the next local-picker result overwrites the entry at replacePosition and
	 * keeps its remark. Otherwise new images are appended.
	 */
	private Boolean isReplce = false;//是否是替换模式,false代表普通添加，true代表替换
	/**
	 * Stays -1 until the adapter's replaceImage callback in initData stores a row index.
	 */
	private int replacePosition = -1;
	/**
	 * Only switches the mode. replacePosition keeps whatever the last replaceImage callback
	 * stored.
	 */
	public void setReplce(Boolean replce) {
		isReplce = replce;
	}

	private OnServiceFragmentListener fragmentListener;
	
	/** 少量数据的等待对话框 */
	private SmallDialog smallDialog;

	/** 已上传图片适配器的数据集列表 */
	private CopyOnWriteArrayList<UploadImageBean> uploadImageBeanList = new CopyOnWriteArrayList<UploadImageBean>();
	/** 已上传图片适配器 */
	private ServiceSelectedImagesAdapter imageAdapter;

	private TextView tv_upload_photo;
	private LinearLayout ll_upload_photo;
	private ListView lv_image;

	private SelectImageListener listener_selectImage;

	public PublishUploadFragmentNew() {
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDetach, so DeleteImgFromPhoto events reach this
		// fragment between those two calls.
		EventBus.getDefault().register(this);
		
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_publish_upload,
				container, false);
		initView(view);
		initData();
		initListener();
		return view;
	}
	
	 @Subscribe(threadMode = ThreadMode.MAIN)
	    public void onUserEvent(DeleteImgFromPhoto mDeleteImgFromPhoto) {
		 try {
			 // An out-of-range position throws inside remove. The exception is caught and printed,
			 // and the list stays unchanged.
			 int position = mDeleteImgFromPhoto.getPosotion();
			uploadImageBeanList.remove(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
	 }
	
	private LinearLayout upload_ll;
	
	/**
	 * upload_ll is not touched here. initData passes it to the adapter.
	 */
	public void initView(View v) {
		tv_upload_photo = (TextView) v.findViewById(R.id.tv_upload_photo);
		ll_upload_photo = (LinearLayout) v.findViewById(R.id.ll_upload_photo);
		lv_image = (ListView) v.findViewById(R.id.lv_image);
		upload_ll = (LinearLayout) v.findViewById(R.id.upload_ll);
	}

	public void initData() {
		// The selector is built only once, so if the view is created again the same instance is
		// kept. Its getImagePath is read when the camera result arrives.
		if (listener_selectImage == null) {
			listener_selectImage = new SelectImageListener(
					getActivity());
		}

		imageAdapter = new ServiceSelectedImagesAdapter(
				getActivity(), upload_ll, uploadImageBeanList, listener_selectImage, lv_image,fragmentListener,new IEditStatus() {
					
					@Override
					public void replaceImage(int position) {
						// This callback is how the adapter switches the fragment into replace mode
						// for a given row.
						PublishUploadFragmentNew.this.isReplce = true;
						PublishUploadFragmentNew.this.replacePosition = position;
					}
				});
		lv_image.setAdapter(imageAdapter);

		// Shown while a local-picker batch is being added to the list.
		smallDialog = new SmallDialog(getActivity(),
				getActivity().getString(R.string.please_wait));
		smallDialog.setCanceledOnTouchOutside(false);
	}

	private SmallDialog modifySmallDialog;

	/**
	 * 修改服务：用已有的图片附件和描述填充列表
	 */
	public void setModify(ListData<ModelImageAttach> attachs,
						  SmallDialog smallDialog, List<ServiceImageEntity> remarks) {
		// The caller's dialog is dismissed below once the list is filled, so the caller can show
		// it before calling.
		this.modifySmallDialog = smallDialog;
		
		// The number of entries follows remarks, and attachs is read at the same index i, so
		// remark i goes with attachment i. If remarks is null or empty, the list is left as it
		// was, but the rest of the method still runs and the listener is told true.
		if (remarks != null && remarks.size() > 0) {
			int remarksSize = remarks.size();
			uploadImageBeanList.clear();
			for (int i = 0; i < remarksSize; i++) {
				
				ModelImageAttach modelImageAttach = attachs.get(i);
				
				// Unlike new picks, which start with 0, 0 and attach id -1, these entries start
				// with 2 and 100 and carry the attachment's id, origin path and original size.
				uploadImageBeanList
						.add(new UploadImageBean(
									2,
									100,
								modelImageAttach.getId(),// attachId
									remarks.get(i).getRemark(),
								modelImageAttach.getOrigin(),
									UUID.randomUUID().toString(),
									modelImageAttach.getAttach_origin_width(),modelImageAttach.getAttach_origin_height()));
			}
		}
		imageAdapter.notifyDataSetChanged();
		ll_upload_photo.setVisibility(View.GONE);
		modifySmallDialog.dismiss();
		fragmentListener.uploadFragmentListener(true,uploadImageBeanList);

	}


	/**
	 * 恢复草稿数据，未上传成功的图片重新上传
	 */
	public void setDraftData(CopyOnWriteArrayList<UploadImageBean> DraftList) {
		int drafSize = DraftList.size();
		// The shared list is cleared and refilled, not replaced, so the adapter and the listener
		// keep seeing the same object.
		uploadImageBeanList.clear();
		uploadImageBeanList.addAll(DraftList);
		if(uploadImageBeanList.size() > 0){
			fragmentListener.uploadFragmentListener(true,uploadImageBeanList);
		}else{
			fragmentListener.uploadFragmentListener(false,uploadImageBeanList);
		}
		imageAdapter.notifyDataSetChanged();

		// Entries whose upload status is not 2 are uploaded again under their stored path and
		// UUID, so the upload matches the existing entry. For example, a draft with statuses 2, 0
		// and 1 starts two uploads.
		for (int i = 0; i < drafSize; i++) {
			UploadImageBean uploadImageBean = DraftList.get(i);
			if(uploadImageBean.getUploadStatus() != 2){
				imageAdapter.uploadImage(uploadImageBean.getImageUrl(), uploadImageBean.getUUID());
			}
		}
	}

	public void setFragmentListener(OnServiceFragmentListener fragmentListener){
		this. fragmentListener = fragmentListener;
	}


	public void initListener() {
		tv_upload_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The popup opens the image selector. Its result comes back through
				// onActivityResult as CAMERA_CODE or LOCAL_CODE.
				new PopupWindowSelectImage(getActivity(),lv_image,listener_selectImage,true);
			}
		});

		lv_image.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动停止时隐藏键盘
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// findViewById returns the first et_describe found among the list's child
					// rows, and that field is used to hide the soft keyboard.
					EditText et_describe = (EditText) view.findViewById(R.id.et_describe);
					SociaxUIUtils.hideSoftKeyboard(getActivity(), et_describe);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

			}
		});

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {


				case SelectImageListener.CAMERA_CODE:
				 {
					 // If the path is null or the file is missing, nothing is added, but the
					 // adapter is still refreshed below.
					 String path = listener_selectImage.getImagePath();
					 File f = path != null ? new File(path) : null;
					 if (path != null && f.exists()) {
						 try {
							 // If reading the size throws, the exception is caught before the
							 // upload starts or the entry is added, so the list stays unchanged.
							 int[] width_height = ImageUtils.getImageOriginalInfo(path);
							 String uuid = UUID.randomUUID().toString();
							 // The upload starts before the entry is appended. Camera shots are
							 // always appended, even in replace mode.
							 imageAdapter.uploadImage(path, uuid);
							 uploadImageBeanList
									 .add(new UploadImageBean(
											 0,
											 0, -1,
											 "",
											 path,
											 uuid,
											 "" + width_height[0],"" + width_height[1]));
							 ll_upload_photo.setVisibility(View.GONE);
						 } catch (Exception e) {
							 e.printStackTrace();
						 }
					 }
					 imageAdapter.notifyDataSetChanged();
				 }
				 break;
				case SelectImageListener.LOCAL_CODE: {
					 // The dialog is shown and dismissed even when the picker returns null or no
					 // images.
					 smallDialog.show();
					 List<Image> imagelist = (List<Image>) data
							 .getSerializableExtra("select_service_result");
					int imagelistSize = imagelist != null ? imagelist.size() : 0;
					if (imagelist != null && imagelistSize > 0) {
						ll_upload_photo.setVisibility(View.GONE);
					}
					for (int i = 0; i < imagelistSize; i++) {
						Image imageBean = imagelist.get(i);
						String imgurl = imageBean.getPath();
						String uuid = UUID.randomUUID().toString();
						imageAdapter.uploadImage(imgurl, uuid);
						// In replace mode, each image in the batch is written into the same
						// replacePosition in turn, so with three images that slot ends up holding
						// the third.
						if(isReplce){
							//如果是替换模式，替换当前
							String replaceRemark = uploadImageBeanList.get(replacePosition).getRemark();
							uploadImageBeanList.remove(replacePosition);
							uploadImageBeanList.add(replacePosition,new UploadImageBean(
									0,
									0, -1,
									replaceRemark,
									imgurl,
									uuid,
									"" + (int)imageBean.getWidth(),"" + (int)imageBean.getHeight()));
						}else{
							// The picker's width and height are cast to int and stored as strings,
							// the same format the camera path uses.
							uploadImageBeanList
									.add(new UploadImageBean(
											0,
											0, -1,
											"",
											imgurl,
											uuid,
											"" + (int)imageBean.getWidth(),"" + (int)imageBean.getHeight()));
						}
					}
					imageAdapter.notifyDataSetChanged();
					smallDialog.dismiss();
				}

				break;
			default:
				break;
			}
		}
		// This check runs whatever the result code, so returning from the adapter's PHOTO_CODE
		// screen always refreshes the list.
		if (requestCode == ServiceSelectedImagesAdapter.PHOTO_CODE) {
			imageAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Paired with the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
