/*
 * Lets the user pick a cover image and a list of further images, uploads each one, and reports
 * their state to an OnServiceFragmentListener. Images come back through onActivityResult from the
 * camera or a gallery picker. List images are added to uploadImageBeanList and uploaded by the
 * adapter. The cover goes through a crop step and is uploaded here, with its state kept in
 * finalUploadImageBean and headimagePath. setModify, setDraftData and setHeadDraftData can preload
 * images before the view exists, and initData then reports them and restarts unfinished uploads;
 * setFragmentListener must be called before the view is built.
 */
package cn.ixsazo.zc.android.server.fragmentview;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.ImageBrowsing.ServicePhotoActivity;
import cn.ixsazo.zc.android.InterfaceMyself.IEditStatus;
import cn.ixsazo.zc.android.InterfaceMyself.IUploadDelImage;
import cn.ixsazo.zc.android.homepage.Bean.HomeFragmentServiceBean;
import cn.ixsazo.zc.android.maker.OnServiceFragmentListener;
import cn.ixsazo.zc.android.maker.eventBus.bean.DeleteImgFromPhoto;
import cn.ixsazo.zc.android.server.Request.RequestUploadImage;
import cn.ixsazo.zc.android.server.adapters.ServiceSelectedImagesAdapter;
import cn.ixsazo.zc.android.server.domain.UploadImageBean;
import cn.ixsazo.zc.commonutils.FileUtils;
import cn.ixsazo.zc.commonutils.GlideUtils;
import cn.ixsazo.zc.commonutils.ImageUtils;
import cn.ixsazo.zc.commonutils.Logger;
import cn.ixsazo.zc.commonutils.PermissionUtils;
import cn.ixsazo.zc.entity.ServiceImageEntity;
import cn.ixsazo.zc.entity.UploadImgEntity;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.android.popupwindow.PopupWindowSelectImage;
import cn.ixsazo.zc.t4.android.temp.SelectImageListener;
import cn.ixsazo.zc.t4.component.SmallDialog;
import cn.ixsazo.zc.t4.model.ListData;
import cn.ixsazo.zc.t4.model.ModelImageAttach;
import cn.ixsazo.zc.unit.SociaxUIUtils;
import cn.ixsazo.zc.util.StringUtil;
import cn.ixsazo.zc.util.ToastUtils;

import com.quareto.sociax.thinksnsbase.fragment.BaseFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import me.nereo.multi_image_selector.bean.Image;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Upload status values seen in this class: 0 for a new bean, 1 when an upload is restarted, 2 once
 * the server returns an attach id, and -1 after a failure.
 */
public class ServiceUploadPicturesFragment extends BaseFragment {
    private final static String TAG = ServiceUploadPicturesFragment.class.getSimpleName();
    private TextView tv_upload_photo;
    private LinearLayout ll_upload_photo;

    private ListView lv_image;
    private ServiceSelectedImagesAdapter imageAdapter;
    private View headView;
    private ImageView upload_head_image, upload_head_edit;
    private ProgressBar upload_service_head_progressBar;
    private TextView upload_service_item_tv_progress;
    private LinearLayout upload_ll;
    /**
     * The same list instance is handed to the adapter and to the listener, so it is changed in
     * place and never reassigned. Copy-on-write lets it be changed while another caller iterates
     * it without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<UploadImageBean> uploadImageBeanList = new CopyOnWriteArrayList<UploadImageBean>();
    private SelectImageListener listener_selectImage;
    private OnServiceFragmentListener fragmentListener;
    private SmallDialog modifySmallDialog, smallDialog;
    /**
     * When true, the next picked image is put at replacePosition instead of being appended; it is
     * set by the adapter's IEditStatus callback or by setReplce.
     */
    private Boolean isReplce = false;
    /**
     * Stays -1 until the adapter reports which row to replace.
     */
    private int replacePosition = -1;

    public void setReplce(Boolean replce) {
        isReplce = replce;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering here, paired with unregistering in onDetach, keeps DeleteImgFromPhoto events
        // arriving while the fragment is attached. The handler is created here on the main thread,
        // so its handleMessage runs on that thread.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        uiHandler = new UIHandler();
    }

    @Override
    protected void init(View rootView) {
        // The header must be inflated first because initView adds it to the list. initData needs
        // the list, and initListener needs all the views.
        initHeadView();
        initView(rootView);
        initData();
        initListener();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(DeleteImgFromPhoto mDeleteImgFromPhoto) {
        try {
            int position = mDeleteImgFromPhoto.getPosotion();
            // Position -1 means the cover; any other value indexes the list. An out-of-range index
            // throws, and the exception is caught and printed.
            if (position == -1) {
                clearHeadView();
            } else {
                uploadImageBeanList.remove(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * 头部的LIstView
     */
    public void initHeadView() {
        // Inflated without a parent so it can be passed to addHeaderView as a standalone view.
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_publish_upload_head, null);
        upload_head_image = (ImageView) headView.findViewById(R.id.upload_head_image);
        upload_head_edit = (ImageView) headView.findViewById(R.id.upload_head_edit);
        upload_service_head_progressBar = (ProgressBar) headView.findViewById(R.id.upload_service_head_progressBar);
        upload_service_item_tv_progress = (TextView) headView.findViewById(R.id.upload_service_item_tv_progress);

    }

    public void initView(View v) {
        tv_upload_photo = (TextView) v.findViewById(R.id.tv_upload_photo);
        ll_upload_photo = (LinearLayout) v.findViewById(R.id.ll_upload_photo);
        lv_image = (ListView) v.findViewById(R.id.lv_image);
        upload_ll = (LinearLayout) v.findViewById(R.id.upload_ll);
        // The header is added before initData calls setAdapter. Passing false makes it not
        // selectable.
        lv_image.addHeaderView(headView, null, false);
    }

    public void initData() {
        // Created lazily and reused, so the camera and crop paths stored inside it are still there
        // when onActivityResult reads them.
        if (listener_selectImage == null)
            listener_selectImage = new SelectImageListener(getActivity());
        // The adapter gets the shared list, so beans added here appear after notifyDataSetChanged.
        // The IEditStatus callback turns on replace mode for the reported row.
        imageAdapter = new ServiceSelectedImagesAdapter(getActivity(), upload_ll, uploadImageBeanList, listener_selectImage, lv_image, fragmentListener, new IEditStatus() {
            @Override
            public void replaceImage(int position) {
                isReplce = true;
                replacePosition = position;
            }
        });
        lv_image.setAdapter(imageAdapter);
        // Shown while a batch of gallery images is added, and not cancelable by touching outside.
        smallDialog = new SmallDialog(getActivity(), getActivity().getString(R.string.please_wait));
        smallDialog.setCanceledOnTouchOutside(false);

        // Handles data preloaded before the view existed. Every entry whose status is not 2 is
        // uploaded again; for example, drafts with statuses 2, -1 and 0 restart two uploads. The
        // listener is told true both before and after the loop.
        if (uploadImageBeanList != null && uploadImageBeanList.size() > 0) {
            if (uploadImageBeanList.size() > 0) {
                fragmentListener.uploadFragmentListener(true, uploadImageBeanList);

            } else {
                fragmentListener.uploadFragmentListener(false, uploadImageBeanList);
            }
            for (int i = 0; i < uploadImageBeanList.size(); i++) {
                UploadImageBean uploadImageBean = uploadImageBeanList.get(i);
                if (uploadImageBean.getUploadStatus() != 2) {
                    imageAdapter.uploadImage(uploadImageBean.getImageUrl(), uploadImageBean.getUUID());
                }
            }
            fragmentListener.uploadFragmentListener(true, uploadImageBeanList);

        } else {

            // An empty list is reported with false.
            fragmentListener.uploadFragmentListener(false, uploadImageBeanList);
        }
        initHeadViewData();

    }

    /**
     * Local path or URL of the cover; an empty string means no cover. It is also the key used to
     * cancel the cover request.
     */
    private String headimagePath = "";

    /**
     * 显示已有的头部图片，未上传完成的重新上传
     */
    public void initHeadViewData() {
        // Shows a preloaded cover and resumes its upload if unfinished. headimagePath is assigned
        // before uploadImage(false) because the upload reads that field, and false keeps the
        // existing bean instead of building a new one.
        if (finalUploadImageBean != null) {
            upload_head_edit.setVisibility(View.VISIBLE);
            headimagePath = finalUploadImageBean.getImageUrl();
            if (finalUploadImageBean != null) {
                if (finalUploadImageBean.getUploadStatus() != 2) {
                    finalUploadImageBean.setUploadStatus(1);
                    uploadImage(false);
                    upload_service_item_tv_progress.setText("0%");
                }
            }
            try {
                GlideUtils.createGlideImpl(finalUploadImageBean.getImageUrl(), getActivity()).into(upload_head_image);
            } catch (Exception e) {
                Logger.e(TAG, "", e);
            }
            imageAdapter.notifyDataSetChanged();
            // Without a cover, the listener receives false and null.
            fragmentListener.uploadHeadFragmentListener(true, finalUploadImageBean);
        } else {
            fragmentListener.uploadHeadFragmentListener(false, finalUploadImageBean);
        }
    }

    /**
     * Pairs remarks with attachments by index, so modifyImgAttachRemarks must hold at least as
     * many entries as remarks. Each bean starts with status 2 and progress 100 under a fresh UUID,
     * so nothing is uploaded again. Integer.valueOf throws NumberFormatException if the cover's
     * attach id is not numeric.
     */
    public void setModify(ListData<ModelImageAttach> modifyImgAttachRemarks, SmallDialog smallDialog, List<ServiceImageEntity> remarks, HomeFragmentServiceBean.AttachInfoBean title_pic) {
        this.modifySmallDialog = smallDialog;
        if (remarks != null && remarks.size() > 0) {
            int remarksSize = remarks.size();
            uploadImageBeanList.clear();
            for (int i = 0; i < remarksSize; i++) {
                ModelImageAttach modelImageAttach = modifyImgAttachRemarks.get(i);
                uploadImageBeanList.add(new UploadImageBean(2, 100, modelImageAttach.getId(), remarks.get(i).getRemark(), modelImageAttach.getOrigin(), UUID.randomUUID().toString(), modelImageAttach.getAttach_origin_width(), modelImageAttach.getAttach_origin_height()));
            }
            fragmentListener.uploadFragmentListener(true, uploadImageBeanList);
        }
        if (title_pic != null) {
            finalUploadImageBean = new UploadImageBean(2, 100, Integer.valueOf(title_pic.getAttach_id()), "", title_pic.getAttach_origin(), UUID.randomUUID().toString(), title_pic.getAttach_origin_width(), title_pic.getAttach_origin_height());
            fragmentListener.uploadHeadFragmentListener(true, finalUploadImageBean);
        }
        // 页面已显示时立即刷新列表与封面
        if (imageAdapter != null) {
            imageAdapter.notifyDataSetChanged();
            ll_upload_photo.setVisibility(View.GONE);
            initHeadViewData();
        }

    }

    /**
     * Copies into the existing list rather than replacing it, so an adapter already built keeps
     * seeing the same instance.
     */
    public void setDraftData(CopyOnWriteArrayList<UploadImageBean> DraftList) {
        uploadImageBeanList.clear();
        uploadImageBeanList.addAll(DraftList);

    }

    public void setHeadDraftData(UploadImageBean HeadUploadImageBean, CopyOnWriteArrayList<UploadImageBean> DraftList) {
        // Only the cover bean is stored; initHeadViewData later shows it and resumes its upload.
        this.finalUploadImageBean = HeadUploadImageBean;

    }

    public void setFragmentListener(OnServiceFragmentListener listener) {
        // Needed before the view is built, because initData and initHeadViewData call the listener
        // without a null check.
        this.fragmentListener = listener;
    }

    /**
     * 清空头部视图
     */
    public void clearHeadView() {
        // Does nothing when no cover is set. The request is cancelled by the same path string that
        // uploadImage passed to RequestUploadImage, and the file at that path is then deleted. The
        // listener is told true with a null bean.
        if (StringUtil.isNotEmpty(headimagePath)) {
            ApiHttpClient.cancelRequest(headimagePath);
            File file = new File(headimagePath);
            if (file.exists()) {
                file.delete();
            }
            headimagePath = "";
            finalUploadImageBean = null;
            upload_head_edit.setVisibility(View.GONE);
            upload_service_item_tv_progress.setVisibility(View.GONE);
            upload_service_head_progressBar.setVisibility(View.GONE);
            upload_head_image.setImageDrawable(null);
            fragmentListener.uploadHeadFragmentListener(true, finalUploadImageBean);

        }

    }

    /**
     * Upload state of the cover; null means no cover.
     */
    UploadImageBean finalUploadImageBean = null;

    public void initListener() {
        //头部替换的监听
        upload_head_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener_selectImage == null) {
                    listener_selectImage = new SelectImageListener(getActivity());
                }
                // The delete callback clears the cover, and the replace callback does nothing
                // here.
                new PopupWindowSelectImage(getActivity(), lv_image, null, listener_selectImage, true, new IUploadDelImage() {
                    @Override
                    public void replace() {

                    }

                    @Override
                    public void delete() {
                        clearHeadView();
                    }
                }, true);
            }
        });
        //失败重新上传
        upload_service_item_tv_progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finalUploadImageBean != null) {
                    // Only a failed upload with status -1 is retried, so taps during an upload or
                    // after success are ignored.
                    if (finalUploadImageBean.getUploadStatus() == -1) {
                        finalUploadImageBean.setUploadStatus(1);
                        uploadImage(false);
                        upload_service_item_tv_progress.setText("0%");
                    }
                }
            }
        });
        upload_head_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With a cover, opens the viewer on that single path at index 0, flagged as a
                // cover. Its result comes back as PHOTO_CODE and refreshes the adapter. Without a
                // cover, opens the picker in cover mode.
                if (StringUtil.isNotEmpty(headimagePath)) {
                    ArrayList<String> imgPathList = new ArrayList<String>();
                    imgPathList.add(headimagePath);
                    Intent intent = new Intent(getActivity(), ServicePhotoActivity.class);
                    intent.putExtra("position", 0);
                    intent.putExtra("imgPathList", imgPathList);
                    intent.putExtra("isheadPic", true);
                    startActivityForResult(intent, ServiceSelectedImagesAdapter.PHOTO_CODE);
                } else {
                    if (listener_selectImage == null) {
                        listener_selectImage = new SelectImageListener(getActivity());
                    }
                    new PopupWindowSelectImage(getActivity(), lv_image, listener_selectImage, true, true);
                }
            }
        });
        /*选择图片*/
        tv_upload_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Uses the selector that initData has already created.
                new PopupWindowSelectImage(getActivity(), lv_image, listener_selectImage, true);
            }
        });
        lv_image.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, findViewById returns the first et_describe in the list's
                // current view tree, and the keyboard is hidden for it.
                if (scrollState == SCROLL_STATE_IDLE) {
                    EditText et_describe = (EditText) view.findViewById(R.id.et_describe);
                    SociaxUIUtils.hideSoftKeyboard(getActivity(), et_describe);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled in the switch; the PHOTO_CODE refresh below runs for
        // any result code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SelectImageListener.CAMERA_CODE:
                    // CAMERA_CODE serves both the cover and the list. A non-empty head path marks
                    // a cover photo, which is sent to cropping and comes back as TAILOR_CODE. The
                    // path is cleared first so the next camera result is not taken for a cover.
                    String Headpath = listener_selectImage.getHeadImagePath();
                    if (StringUtil.isNotEmpty(Headpath)) {
                        listener_selectImage.setHeadImagePath("");
                        listener_selectImage.startHeadPhotoZoom(Uri.fromFile(new File(Headpath)), 0, 0);
                    } else {
                        // The stored path is cleared right after reading, so each camera shot is
                        // handled once.
                        String path = listener_selectImage.getImagePath();
                        listener_selectImage.setImagePath("");
                        File f = new File(path);
                        if (path != null && f.exists()) {//拍照结束
                            try {
                                // The width and height are read from the file and stored as
                                // strings. The adapter upload and the new bean get the same uuid.
                                int[] width_height = ImageUtils.getImageOriginalInfo(path);
                                String uuid = UUID.randomUUID().toString();
                                imageAdapter.uploadImage(path, uuid);
                                // Replace mode keeps the old remark and puts the new bean back at
                                // the same index. For example, [A, B, C] with replacePosition 1
                                // becomes [A, new bean with B's remark, C].
                                if (isReplce) {
                                    String replaceRemark = uploadImageBeanList.get(replacePosition).getRemark();
                                    uploadImageBeanList.remove(replacePosition);
                                    uploadImageBeanList.add(replacePosition, new UploadImageBean(0, 0, -1, replaceRemark, path, uuid, width_height[0] + "", width_height[1] + ""));
                                } else {
                                    uploadImageBeanList.add(new UploadImageBean(0, 0, -1, "", path, uuid, width_height[0] + "", width_height[1] + ""));
                                }
                                ll_upload_photo.setVisibility(View.GONE);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                        }
                        // The listener is told true even when no file was found.
                        fragmentListener.uploadFragmentListener(true, uploadImageBeanList);
                    }
                    imageAdapter.notifyDataSetChanged();
                    break;
                // 156 为多张选好图片后返回的
                case SelectImageListener.LOCAL_CODE:
                    // The picker returns its selection under "select_service_result", and
                    // "service_head_pic" marks a selection made for the cover.
                    List<Image> imagelist = (List<Image>) data.getSerializableExtra("select_service_result");
                    boolean isHeadPic = data.getBooleanExtra("service_head_pic", false);
                    if (isHeadPic) {
                        // For a cover, the first picked image is copied on a background thread
                        // into a "msyCache" folder under a timestamp name. The resulting path is
                        // then handed to the main thread, which starts cropping. If the copy
                        // fails, or an IOException sets what to 0, the original path is sent
                        // instead.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Message msg=uiHandler.obtainMessage();
                                msg.what=1;
                                File from = new File(imagelist.get(0).path);
                                // Without storage permission, msg.obj stays null; the handler's
                                // toString call then throws, and the exception is caught and
                                // logged, so no crop starts.
                                if (PermissionUtils.hasExternalStoragePermission(getActivity())) {
                                    String sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "msyCache";
                                    File iamgFile = null;
                                    try {
                                        iamgFile = new File(sdRoot + "/" + System.currentTimeMillis() + ".jpg");
                                        File f = new File(sdRoot);
                                        if (!f.exists()) {
                                            f.mkdirs();
                                        }
                                        if (!iamgFile.exists()) {
                                            iamgFile.createNewFile();
                                            boolean issuccess= FileUtils.fastCopyFile(from,iamgFile);
                                            String path=iamgFile.getPath();
                                            if(issuccess){
                                                msg.obj=path;
                                            }else{
                                                msg.obj=imagelist.get(0).path;
                                            }
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        msg.what=0;
                                        msg.obj=imagelist.get(0).path;
                                    }
                                }
                                uiHandler.sendMessage(msg);
                            }
                        }).start();

                        // Returns before the list handling and the PHOTO_CODE check; the result
                        // continues in UIHandler.
                        return;
                    }
                    if (imagelist != null) {
                        smallDialog.show();
                        int imagelistSize = imagelist.size();
                        if (imagelist != null && imagelistSize > 0)
                            ll_upload_photo.setVisibility(View.GONE);
                        // Each picked image is uploaded and gets a bean, with the picker's width
                        // and height truncated to int.
                        for (int i = 0; i < imagelistSize; i++) {
                            Image imageBean = imagelist.get(i);
                            String imgurl = imageBean.getPath();
                            String uuid = UUID.randomUUID().toString();
                            imageAdapter.uploadImage(imgurl, uuid);
                            // In replace mode every image in the batch goes to the same index, and
                            // the remark is copied each time from the bean already there. With X
                            // and Y picked for index 0, the index ends up holding Y with the
                            // original remark.
                            if (isReplce) {
                                String replaceRemark = uploadImageBeanList.get(replacePosition).getRemark();
                                uploadImageBeanList.remove(replacePosition);
                                uploadImageBeanList.add(replacePosition, new UploadImageBean(0, 0, -1, replaceRemark, imgurl, uuid, (int) imageBean.getWidth() + "", (int) imageBean.getHeight() + ""));
                            } else {
                                uploadImageBeanList.add(new UploadImageBean(0, 0, -1, "", imgurl, uuid, (int) imageBean.getWidth() + "", (int) imageBean.getHeight() + ""));
                            }
                        }

                        fragmentListener.uploadFragmentListener(true, uploadImageBeanList);
                        imageAdapter.notifyDataSetChanged();

                        smallDialog.dismiss();
                    }
                    break;
                case SelectImageListener.TAILOR_CODE://裁剪头像完成后直接上传
                    // The crop output becomes the cover path. uploadImage(true) builds a fresh
                    // bean from it before uploading.
                    headimagePath = listener_selectImage.getTailorIamgeViewpath();
                    listener_selectImage.setHeadImagePath("");
                    upload_service_head_progressBar.setVisibility(View.VISIBLE);
                    upload_service_item_tv_progress.setVisibility(View.VISIBLE);
                    upload_head_edit.setVisibility(View.VISIBLE);
                    uploadImage(true);
                    try {
                        GlideUtils.createGlideImpl(headimagePath, getActivity()).into(upload_head_image);
                    } catch (Exception e) {
                        Logger.e(TAG, "", e);
                    }
                    break;
                default:
                    break;
            }
        }
        // The viewer may have removed or changed images, so the list is refreshed whatever the
        // result code.
        if (requestCode == ServiceSelectedImagesAdapter.PHOTO_CODE) {
            imageAdapter.notifyDataSetChanged();
        }
    }

    private UIHandler uiHandler;
    /**
     * Receives the copied cover path from the background thread and, on the main thread, stores it
     * as the head path and starts the crop.
     */
    class UIHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                listener_selectImage.setHeadImagePath(msg.obj.toString());
                listener_selectImage.startHeadPhotoZoom(Uri.fromFile(new File(msg.obj.toString())), 0, 0);
            } catch (Exception e) {
                Logger.e(TAG, "", e);
            }
        }

    }
    /**
     * Timestamps shared by all cover uploads; they limit how often progress is drawn.
     */
    long endTime = System.currentTimeMillis();
    long startTime = System.currentTimeMillis();

    public void uploadImage(boolean ischange) {
        // True builds a new bean with status 0, a fresh uuid and the measured size. False reuses
        // the current bean, and headimagePath must already hold its path.
        if (ischange) {
            finalUploadImageBean = null;
            try {
                int[] width_height = ImageUtils.getImageOriginalInfo(headimagePath);
                String uuid = UUID.randomUUID().toString();
                finalUploadImageBean = new UploadImageBean(0, 0, -1, "", headimagePath, uuid, width_height[0] + "", width_height[1] + "");
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // The upload is keyed by headimagePath, which clearHeadView passes to cancelRequest.
        new RequestUploadImage(headimagePath, new RequestUploadImage.uploadImageCallBack() {
            @Override
            public void onSuccess(UploadImgEntity uploadImgEntity) {
                // Takes the first attach id returned and marks the cover as finished.
                finalUploadImageBean.setAttach_id(uploadImgEntity.getAttach_id()[0]);
                finalUploadImageBean.setUploadStatus(2);
                finalUploadImageBean.setProgress(100);
                upload_service_head_progressBar.setVisibility(View.GONE);
                upload_service_item_tv_progress.setVisibility(View.GONE);
                fragmentListener.uploadHeadFragmentListener(true, finalUploadImageBean);
                imageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String info) {
                // Shows the server message after a fixed prefix. The progress label is turned into
                // a retry button, which the click listener acts on because the status is now -1.
                ToastUtils.showToast("背景图片" + info);
                finalUploadImageBean.setUploadStatus(-1);
                finalUploadImageBean.setProgress(0);
                upload_service_item_tv_progress.setVisibility(View.VISIBLE);
                upload_service_item_tv_progress.setText("重新上传");
                upload_service_head_progressBar.setVisibility(View.GONE);
                fragmentListener.uploadHeadFragmentListener(true, finalUploadImageBean);
                imageAdapter.notifyDataSetChanged();

            }

            @Override
            public void onProgress(int progress) {
                endTime  = System.currentTimeMillis();
                // Progress is drawn at most about once every 500 ms, and always at 100. For
                // example, if updates arrive 200 ms, 400 ms and 600 ms after the last drawn one,
                // only the 600 ms update is drawn, and it restarts the timer.
                if((endTime-startTime)> 500||progress==100) {
                    finalUploadImageBean.setProgress(progress);
                    startTime  = System.currentTimeMillis();
                    upload_service_head_progressBar.setProgress(progress);
                    upload_service_item_tv_progress.setText(progress + "%");
                    imageAdapter.notifyDataSetChanged();
                }

            }

        });
    }

    /********
     * 通过uri获取文件的绝对路径
     *
     * @param context
     * @param uri
     * @return
     ****************/
    @SuppressWarnings("deprecation")
    public static String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) {
            return null;
        }
        // A null uri returns null. A missing or file scheme gives the uri path. A content scheme
        // reads the DATA column from the first row. Any other scheme returns null.
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // The cursor is closed whenever it is non-null, including when it has no rows.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Paired with the registration in onCreate, so no events reach the fragment after it is
        // detached.
        EventBus.getDefault().unregister(this);

    }

    @Override
    protected int setLayoutId() {
        // Layout whose views initView looks up.
        return R.layout.fragment_upload_pictures;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }
}
