/*
 * Runs a six-step editor for a service listing: images, title, detail, price, type tags and
 * address. One step fragment at a time is swapped into a shared container, and each fragment
 * reports its result through the OnServiceFragmentListener callbacks, which store it in this
 * activity's fields and flags. Publish and preview both go through checkUpload, which sends the
 * user to the first unfinished step. When every step is done, checkUpload turns the images in the
 * static Bimp lists into streams on a worker thread, and a Handler message then starts the create
 * or modify request on the main thread. The screen can be pre-filled from an existing feed fetched
 * by feed_id (modify mode) or from a saved draft JSON. Leaving with input offers to save a draft
 * or to discard changes.
 */
package cn.ixsazo.zc.android.maker;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.server.domain.UploadImageBean;
import cn.ixsazo.zc.android.server.fragment.PublishUploadFragmentNew;
import cn.ixsazo.zc.android.server.ui.ServicePreviewActivity;
import cn.ixsazo.zc.api.Api;
import cn.ixsazo.zc.commonutils.ImageUtils;
import cn.ixsazo.zc.commonutils.Logger;
import cn.ixsazo.zc.entity.CreateServiceEntity;
import cn.ixsazo.zc.android.server.domain.PriceEntity;
import cn.ixsazo.zc.entity.ServiceDraftEntity;
import cn.ixsazo.zc.entity.ServiceImageEntity;
import cn.ixsazo.zc.entity.WeiboServiceExtEntity;
import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.android.db.SQLHelperWeiboDraft;
import cn.ixsazo.zc.t4.android.img.Bimp;
import cn.ixsazo.zc.t4.android.popupwindow.PopUpWindowAlertDialog;
import cn.ixsazo.zc.t4.android.temp.SelectImageListener;
import cn.ixsazo.zc.t4.component.SmallDialog;
import cn.ixsazo.zc.t4.model.ListData;
import cn.ixsazo.zc.t4.model.ModelImageAttach;
import cn.ixsazo.zc.t4.model.ModelMyTag;
import cn.ixsazo.zc.t4.model.ModelWeibo;
import cn.ixsazo.zc.unit.SociaxUIUtils;
import cn.ixsazo.zc.util.StringUtil;
import cn.ixsazo.zc.util.ToastUtils;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;

/**
 * Bimp.address and Bimp.bmp are static lists shared with the upload fragment, and index i in both
 * refers to the same image. The stream builders, the draft snapshot and the draft loader read or
 * fill images only through these lists.
 */
public class ActivityCreateService extends QuaretoAbscractActivity implements OnServiceFragmentListener {

    private final static String TAG = ActivityCreateService.class.getSimpleName();
    /**
     * Request code for ServicePreviewActivity. A RESULT_OK that comes back with this code is
     * handled in onActivityResult by running checkUpload(true), which publishes.
     */
    public static final int PREVIEW_CODE = 1;

    /**
     * Set to a fresh transaction on every fragment switch and committed straight away, so the
     * stored one is never reused.
     */
    private FragmentTransaction transaction;
    private PublishUploadFragmentNew fragmentPublishUpload;
    private FragmentPublishTitle fragmentPublishTitle;
    private FragmentPublishDetail fragmentPublishDetail;
    private FragmentPublishPrice fragmentPublishPrice;
    private FragmentPublishType fragmentPublishType;
    private FragmentPublishAddress fragmentPublishAddress;
    /**
     * One completion flag per step, each paired with a check-mark view. checkUpload tests them in
     * the order upload, type, title, detail, price, address, and in create mode back offers the
     * draft dialog as soon as any one is true.
     */
    private boolean isUploadFinished, isTitleFinished, isDetailFinished, isPriceFinished, isTypeFinished, isAddressFinished;
    /**
     * The fragment now visible in fragment_container. Every switch hides it before adding or
     * showing the target, so it must be non-null before the first row click; initData makes the
     * upload fragment current first.
     */
    private Fragment currentFragment;

    private TextView tv_title_center, tv_publish, tv_preview;
    private TextView tv_title_left;
    private RelativeLayout rl_upload, rl_title, rl_detail, rl_price, rl_type, rl_address;
    private TextView tv_upload, tv_title, tv_detail, tv_price, tv_type, tv_address;
    private ImageView iv_upload, iv_title, iv_detail, iv_price, iv_type, iv_address;
    private FrameLayout fragment_container;
    /**
     * Coordinates sent with both requests and saved into drafts. They stay 0 until the address
     * callback, the modify loader or a draft supplies values.
     */
    private double latitude = 0, longitude = 0;
    /**
     * Collected step values. serviceTags holds comma-separated tag ids, for example "3,7" for tags
     * 3 and 7. area_id starts null until the address step, the feed or the draft provides it.
     */
    private String address = "", serviceTitle = "", serviceDetail = "", serviceTags = "", area_id;
    /**
     * Sent to the server unchanged. address_type starts at 1, and the address callback, the feed
     * or the draft can replace it.
     */
    private int servicePriceType = 0, address_type = 1;

    /**
     * Pool of three threads used to decode draft images in modifyDraftFragment. Tasks are
     * submitted to it from the main thread.
     */
    ExecutorService fixedThreadPool = Executors.newFixedThreadPool(3);
    private List<PriceEntity> priceEntities = new ArrayList<>();
    /**
     * Selected tags as models. typeFragmentListener and the draft loader replace the reference,
     * while modifyFragment clears and refills the existing list in place.
     */
    private ArrayList<ModelMyTag> list_tag = new ArrayList<>();
    /**
     * Read from the is_modify extra. It selects the modify request over create in checkUpload, and
     * on back it selects the discard-changes prompt over the draft prompt.
     */
    private boolean isModify = false;
    private PopUpWindowAlertDialog.Builder builder;
    private SmallDialog smallDialog;
    private ModelWeibo weibo;
    /**
     * Id of the feed being modified. A non-zero value starts getWeiboDetailTask in initIntentData
     * and is sent as feed_id with the modify request.
     */
    private int feed_id;
    /**
     * Keyed by image address. mapUpload is only read for addresses containing "http", meaning
     * images that already live on the server; their bitmaps are the ones in Bimp.bmp.
     */
    private Map<String, InputStream> mapUpload = new HashMap<>();
    private Map<String, Bitmap> mapUploadBitmap = new HashMap<>();
    /**
     * Set true by every step callback and reset to false by modifyFragment. In modify mode, back
     * asks for confirmation only while it is true.
     */
    private boolean isCancelModify = false;
    /**
     * Holds the modify-mode stream builder that checkUpload starts. The builder reports back
     * through handler message 2.
     */
    private updateCompressionThread updateServiceThread;
    /**
     * Per-image remarks. Both requests send them as Gson JSON under file_remarks, and
     * setServiceDraft saves them; modifyDraftFragment replaces the list with the draft's own.
     */
    private List<ServiceImageEntity> remarks = new ArrayList<>();
    /**
     * Created during construction, so it is bound to the main thread's looper; the requests and
     * dialog calls below therefore run there. Message 1 comes from create-mode stream building, 2
     * from modify-mode stream building and 3 after each draft image decode.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Creates the service only when every address in Bimp.address produced a
                    // stream; for example, four images need four streams. When the counts differ,
                    // this case does nothing further.
                    if (inputStreamArrayList.size() == Bimp.address.size()) {
                        tv_publish.setEnabled(false);


                        upload();
                    }
                    break;
                case 2:


                    // Same count check for modify. If the counts differ, the dialog closes and the
                    // user is told to reopen the edit screen, because the image set cannot be sent
                    // complete.
                    if (inputStreamArrayList.size() == Bimp.address.size()) {
                        tv_publish.setEnabled(false);
                        //上传
                        if (isRunUpdate) {
                            updateService();
                        }
                    } else {
                        smallDialog.dismiss();
                        ToastUtils.showToastBottom("网络不佳，服务图片丢失，请重新进入修改页面进行修改服务！");
                    }
                    break;
                case 3:
                    // The wait dialog closes only after the last draft image is decoded, for
                    // example after the third of three.
                    if (decodedDraftImages == serviceDraftEntity.getFile_address().size()) {
                        smallDialog.dismiss();
                    }
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Set when checkUpload starts sending. It lets the back key on the wait dialog cancel the
     * request tagged UpdateService.
     */
    private boolean isUpload = false;
    /**
     * Image streams in upload order; stream i becomes form field file[i]. A worker thread fills
     * the list and the main thread reads it after the handler message, and each builder clears it
     * first.
     */
    ArrayList<InputStream> inputStreamArrayList = new ArrayList<>();
    /**
     * Draft JSON from the launching intent. When it and serviceDraftId are both non-empty, the
     * screen edits an existing draft, so saving updates that row instead of adding a new one.
     */
    private String serviceJson = null;
    /**
     * Record that setServiceDraft fills. Its time string is the key delServiceDraft uses to remove
     * a new service's draft after a successful publish.
     */
    private ServiceDraftEntity serviceDraftEntity = new ServiceDraftEntity();
    private String serviceDraftId = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreateNoTitle(savedInstanceState);


        // Order matters here. Views must be found before listeners and backgrounds are set, and
        // fragments must exist before initData adds the upload fragment and builds smallDialog.
        // initIntentData runs last because it shows smallDialog and calls setModify on the
        // fragments.
        initView();
        initListener();
        initRlStatus();
        initIvStatus();
        // The upload row starts highlighted because initData shows the upload fragment first.
        rl_upload.setBackgroundResource(R.drawable.btn_add_price);
        initFragment();
        initData();
        initIntentData();

    }

    /**
     * Image attachments rebuilt from a draft's file addresses and handed to the upload fragment.
     * Index i matches Bimp.address index i.
     */
    ListData<ModelImageAttach> attachs = new ListData<>();

    /**
     * 初始化view对象
     */
    public void initView() {
        tv_title_left = (TextView) findViewById(R.id.tv_title_left);
        // The publish action is the right-hand text of the title bar; it is disabled while a send
        // is in progress.
        tv_publish = (TextView) findViewById(R.id.tv_title_right);
        tv_title_center = (TextView) findViewById(R.id.tv_title_center);
        fragment_container = (FrameLayout) findViewById(R.id.fragment_container);

        rl_upload = (RelativeLayout) findViewById(R.id.rl_upload);
        tv_upload = (TextView) findViewById(R.id.tv_upload);
        iv_upload = (ImageView) findViewById(R.id.iv_upload);

        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_title = (ImageView) findViewById(R.id.iv_title);

        rl_detail = (RelativeLayout) findViewById(R.id.rl_detail);
        tv_detail = (TextView) findViewById(R.id.tv_detail);
        iv_detail = (ImageView) findViewById(R.id.iv_detail);

        rl_price = (RelativeLayout) findViewById(R.id.rl_price);
        tv_price = (TextView) findViewById(R.id.tv_price);
        iv_price = (ImageView) findViewById(R.id.iv_price);

        rl_type = (RelativeLayout) findViewById(R.id.rl_type);
        tv_type = (TextView) findViewById(R.id.tv_type);
        iv_type = (ImageView) findViewById(R.id.iv_type);

        rl_address = (RelativeLayout) findViewById(R.id.rl_address);
        tv_address = (TextView) findViewById(R.id.tv_address);

        iv_address = (ImageView) findViewById(R.id.iv_address);

        tv_preview = (TextView) findViewById(R.id.tv_preview);
    }

    /**
     * 设置各个按钮的监听器
     */
    public void initListener() {

        // Same choice as the back key in onKeyDown. In create mode with any step done it offers to
        // save a draft; in modify mode with edits it asks to confirm; otherwise the screen closes.
        tv_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isModify) {
                    if (isUploadFinished || isTitleFinished || isDetailFinished || isPriceFinished || isTypeFinished || isAddressFinished) {
                        showDraftDialog();
                    } else {
                        finish();
                    }
                } else {
                    if (isCancelModify) {
                        showDialog("确定放弃修改服务吗？");
                    } else {
                        finish();
                    }
                }

            }
        });

        rl_upload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A click on the row already showing is ignored. Otherwise every row background is
                // reset, this row is highlighted and the fragments are swapped. This is the same
                // work as showFragment, repeated in each of the six row listeners.
                if (currentFragment != fragmentPublishUpload) {
                    initRlStatus();
                    rl_upload.setBackgroundResource(R.drawable.btn_add_price);

                    transaction = getSupportFragmentManager().beginTransaction();
                    // A fragment is added on its first visit and only shown afterwards, so each
                    // step keeps its view and input while hidden.
                    if (!fragmentPublishUpload.isAdded()) {
                        transaction.hide(currentFragment).add(R.id.fragment_container, fragmentPublishUpload);
                    } else {
                        transaction.hide(currentFragment).show(fragmentPublishUpload);
                    }
                    transaction.commit();
                    currentFragment = fragmentPublishUpload;
                }
            }
        });
        rl_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Title row, same pattern as the upload row.
                if (currentFragment != fragmentPublishTitle) {
                    initRlStatus();
                    rl_title.setBackgroundResource(R.drawable.btn_add_price);

                    transaction = getSupportFragmentManager().beginTransaction();
                    if (!fragmentPublishTitle.isAdded()) {
                        transaction.hide(currentFragment).add(R.id.fragment_container, fragmentPublishTitle);
                    } else {
                        transaction.hide(currentFragment).show(fragmentPublishTitle);
                    }
                    transaction.commit();
                    currentFragment = fragmentPublishTitle;
                }
            }
        });
        rl_detail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Detail row, same pattern as the upload row.
                if (currentFragment != fragmentPublishDetail) {
                    initRlStatus();
                    rl_detail.setBackgroundResource(R.drawable.btn_add_price);

                    transaction = getSupportFragmentManager().beginTransaction();
                    if (!fragmentPublishDetail.isAdded()) {
                        transaction.hide(currentFragment).add(R.id.fragment_container, fragmentPublishDetail);
                    } else {
                        transaction.hide(currentFragment).show(fragmentPublishDetail);
                    }
                    transaction.commit();
                    currentFragment = fragmentPublishDetail;
                }
            }
        });
        rl_price.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Price row, same pattern as the upload row.
                if (currentFragment != fragmentPublishPrice) {
                    initRlStatus();
                    rl_price.setBackgroundResource(R.drawable.btn_add_price);

                    transaction = getSupportFragmentManager().beginTransaction();
                    if (!fragmentPublishPrice.isAdded()) {
                        transaction.hide(currentFragment).add(R.id.fragment_container, fragmentPublishPrice);
                    } else {
                        transaction.hide(currentFragment).show(fragmentPublishPrice);
                    }
                    transaction.commit();
                    currentFragment = fragmentPublishPrice;
                }
            }
        });
        rl_type.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Type row, same pattern as the upload row.
                if (currentFragment != fragmentPublishType) {
                    initRlStatus();
                    rl_type.setBackgroundResource(R.drawable.btn_add_price);

                    transaction = getSupportFragmentManager().beginTransaction();
                    if (!fragmentPublishType.isAdded()) {
                        transaction.hide(currentFragment).add(R.id.fragment_container, fragmentPublishType);
                    } else {
                        transaction.hide(currentFragment).show(fragmentPublishType);
                    }
                    transaction.commit();
                    currentFragment = fragmentPublishType;
                }
            }
        });
        rl_address.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Address row, same pattern as the upload row.
                if (currentFragment != fragmentPublishAddress) {
                    initRlStatus();
                    rl_address.setBackgroundResource(R.drawable.btn_add_price);

                    transaction = getSupportFragmentManager().beginTransaction();
                    if (!fragmentPublishAddress.isAdded()) {
                        transaction.hide(currentFragment).add(R.id.fragment_container, fragmentPublishAddress);
                    } else {
                        transaction.hide(currentFragment).show(fragmentPublishAddress);
                    }
                    transaction.commit();
                    currentFragment = fragmentPublishAddress;
                }
            }
        });
        tv_publish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // checkUpload(true) sends the service, and checkUpload(false), used by the preview
                // button below, opens the preview screen; both run the same completeness check
                // first.
                checkUpload(true);
            }
        });
        tv_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                checkUpload(false);
            }
        });
    }

    /**
     * Puts all six rows back to the normal background. Callers then highlight the selected row
     * themselves.
     */
    public void initRlStatus() {
        rl_upload.setBackgroundResource(R.drawable.btn_puplish_bottom_normal);
        rl_title.setBackgroundResource(R.drawable.btn_puplish_bottom_normal);
        rl_detail.setBackgroundResource(R.drawable.btn_puplish_bottom_normal);
        rl_price.setBackgroundResource(R.drawable.btn_puplish_bottom_normal);
        rl_type.setBackgroundResource(R.drawable.btn_puplish_bottom_normal);
        rl_address.setBackgroundResource(R.drawable.btn_puplish_bottom_normal);
    }

    /**
     * Hides all six check marks. A mark shows again when its step's callback reports finished or a
     * loader fills that step.
     */
    public void initIvStatus() {
        iv_upload.setVisibility(View.GONE);
        iv_title.setVisibility(View.GONE);
        iv_detail.setVisibility(View.GONE);
        iv_price.setVisibility(View.GONE);
        iv_type.setVisibility(View.GONE);
        iv_address.setVisibility(View.GONE);
    }

    /**
     * Creates fresh step fragments and registers this activity as the listener of each, so their
     * results arrive through the callbacks below.
     */
    public void initFragment() {
        fragmentPublishUpload = new PublishUploadFragmentNew();
        fragmentPublishTitle = new FragmentPublishTitle();
        fragmentPublishDetail = new FragmentPublishDetail();
        fragmentPublishPrice = new FragmentPublishPrice();
        fragmentPublishType = new FragmentPublishType();
        fragmentPublishAddress = new FragmentPublishAddress();
        fragmentPublishUpload.setFragmentListener(this);
        fragmentPublishTitle.setFragmentListener(this);
        fragmentPublishDetail.setFragmentListener(this);
        fragmentPublishPrice.setFragmentListener(this);
        fragmentPublishType.setFragmentListener(this);
        fragmentPublishAddress.setFragmentListener(this);
    }

    /**
     * Hides currentFragment and shows the target, adding it to fragment_container on first use.
     * Callers handle the row highlight and skip the call when the target is already current.
     */
    public void showFragment(Fragment fragment) {
        transaction = getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            transaction.hide(currentFragment).add(R.id.fragment_container, fragment);
        } else {
            transaction.hide(currentFragment).show(fragment);
        }
        transaction.commit();
        currentFragment = fragment;
    }

    /**
     * Makes the upload fragment the first visible step. It then builds the wait dialog shared by
     * every async path and the alert builder used by showDialog and showDraftDialog.
     */
    public void initData() {
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, fragmentPublishUpload);
        transaction.commit();
        currentFragment = fragmentPublishUpload;
        smallDialog = new SmallDialog(this, getString(R.string.please_wait));
        smallDialog.setCanceledOnTouchOutside(false);
        // While a send is under way, back cancels the request tagged UpdateService, stops a
        // pending modify from starting and re-enables publish. It then returns false so the dialog
        // handles back itself. Before any send, back is consumed and does nothing; other keys are
        // passed on.
        smallDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean res = true;

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (isUpload) {
                        isRunUpdate = false;
                        ApiHttpClient.cancelRequest("UpdateService");
                        tv_publish.setEnabled(true);
                        res = false;
                    }
                } else {
                    res = false;
                }

                return res;
            }
        });
        builder = new PopUpWindowAlertDialog.Builder(this);
    }

    /**
     * Reads the launch extras. A non-zero feed_id shows the wait dialog, retitles the screen and
     * loads the feed asynchronously, while a non-empty serviceJson applies a draft synchronously.
     * If both are present, the draft is applied first and the feed's values overwrite it when the
     * task finishes.
     */
    public void initIntentData() {
        Intent intent = getIntent();
        isModify = intent.getBooleanExtra("is_modify", false);//是否是修改服务
        feed_id = intent.getIntExtra("feed_id", 0);
        if (feed_id != 0) {
            smallDialog.show();
            tv_title_center.setText("修改服务");
            new getWeiboDetailTask().execute();
        }
        serviceJson = intent.getStringExtra("serviceJson");
        serviceDraftId = intent.getStringExtra("serviceDraftId");
        if (StringUtil.isNotEmpty(serviceJson)) {
            modifyDraftFragment(serviceJson);

        }
    }

    /**
     * Reuses the shared builder, so these buttons replace whatever showDraftDialog set last.
     * Confirming finishes the activity; cancelling leaves it open.
     */
    public void showDialog(String msg) {
        builder.setMessage(msg, 18);
        builder.setTitle(null, 0);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create();
    }

    @Override
    public String getTitleCenter() {
        // No center title comes from the base class; modify mode sets tv_title_center directly.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_service;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PREVIEW_CODE://预览返回
                    // A confirmed preview publishes directly, running the completeness check
                    // again.
                    checkUpload(true);
                    break;
                case FragmentPublishAddress.GET_LOCATION:
                case 123:
                    fragmentPublishAddress.onActivityResult(requestCode, resultCode, data);
                    break;
                case SelectImageListener.CAMERA_CODE:
                case SelectImageListener.LOCAL_CODE://上传返回
                    fragmentPublishUpload.onActivityResult(requestCode, resultCode, data);
                    break;
                default:
                    break;
            }
        }
        // Sent to the upload fragment whatever the result code, unlike the cases in the switch.
        if (requestCode == 169) {
            fragmentPublishUpload.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void uploadFragmentListener(boolean finished, CopyOnWriteArrayList<UploadImageBean> uploadImageBeanList) {
    }

    /** 旧版没有单独的封面图 */
    @Override
    public void uploadHeadFragmentListener(boolean finished, UploadImageBean uploadImageBean) {
    }

    @Override
    public void titleFragmentListener(boolean finished, String title) {
        isTitleFinished = finished;
        isCancelModify = true;
        serviceTitle = title;
        if (finished) {
            iv_title.setVisibility(View.VISIBLE);
        } else {
            iv_title.setVisibility(View.GONE);
        }
    }

    @Override
    public void detailFragmentListener(boolean finished, String detail, String detailReason, String detailReturnConditions) {
        isDetailFinished = finished;
        isCancelModify = true;
        if (finished) {
            serviceDetail = detail;
            iv_detail.setVisibility(View.VISIBLE);
        } else {
            serviceDetail = "";
            iv_detail.setVisibility(View.GONE);
        }
    }

    @Override
    public void priceFragmentListener(boolean finished, int type, List<PriceEntity> entities) {
        isPriceFinished = finished;
        isCancelModify = true;
        if (finished) {
            servicePriceType = type;
            priceEntities = entities;
            iv_price.setVisibility(View.VISIBLE);
        } else {
            iv_price.setVisibility(View.GONE);
        }
    }

    @Override
    public void typeFragmentListener(boolean finished, String tags, ArrayList<ModelMyTag> list_tag) {
        isTypeFinished = finished;
        isCancelModify = true;
        if (finished) {
            serviceTags = tags;
            this.list_tag = list_tag;
            iv_type.setVisibility(View.VISIBLE);
        } else {
            serviceTags = "";
            iv_type.setVisibility(View.GONE);
        }
    }

    @Override
    public void addressFragmentListener(boolean finished, int address_type, double latitude, double longitude, String address, String inputAddress, String area_id) {
        isAddressFinished = finished;
        isCancelModify = true;
        if (finished) {
            iv_address.setVisibility(View.VISIBLE);
            this.address_type = address_type;
            if (address_type == 1) {
                this.latitude = latitude;
                this.longitude = longitude;
                this.address = address;
                this.area_id = area_id;
            } else {
                this.latitude = latitude;
                this.longitude = longitude;
                this.address = address;
                this.area_id = area_id;
            }
        } else {
            iv_address.setVisibility(View.GONE);
        }
    }

    /**
     * 发布服务判断
     */
    private void checkUpload(boolean isPreview) {
        // A new throwaway EditText is passed as the view for hiding the soft keyboard.
        SociaxUIUtils.hideSoftKeyboard(this, new EditText(this));
        // Stops at the first unfinished step in the order upload, type, title, detail, price,
        // address. It switches to that step if it is not already showing and toasts what is
        // missing. For example, with images and type done but no title, the title step opens.
        if (!isUploadFinished) {
            if (currentFragment != fragmentPublishUpload) {
                initRlStatus();
                rl_upload.setBackgroundResource(R.drawable.btn_add_price);
                showFragment(fragmentPublishUpload);
            }
            ToastUtils.showToast("请选择服务图片");
        } else if (!isTypeFinished) {
            if (currentFragment != fragmentPublishType) {
                initRlStatus();
                rl_type.setBackgroundResource(R.drawable.btn_add_price);
                showFragment(fragmentPublishType);
            }
            ToastUtils.showToast("请选择服务类型");
        } else if (!isTitleFinished) {
            if (currentFragment != fragmentPublishTitle) {
                initRlStatus();
                rl_title.setBackgroundResource(R.drawable.btn_add_price);
                showFragment(fragmentPublishTitle);
            }
            // A title that is stored but not finished gets the non-space hint; an empty one gets
            // the fill-in hint.
            if (!StringUtil.isEmpty(serviceTitle)) {
                ToastUtils.showToast("请填写空格以外的文字");
            } else {
                ToastUtils.showToast("请填写服务标题");
            }
        } else if (!isDetailFinished) {
            if (currentFragment != fragmentPublishDetail) {
                initRlStatus();
                rl_detail.setBackgroundResource(R.drawable.btn_add_price);
                showFragment(fragmentPublishDetail);
            }
            ToastUtils.showToast("请填写服务详情");
        } else if (!isPriceFinished) {
            if (currentFragment != fragmentPublishPrice) {
                initRlStatus();
                rl_price.setBackgroundResource(R.drawable.btn_add_price);
                showFragment(fragmentPublishPrice);
            }
            ToastUtils.showToast("请添加服务价格");
        } else if (!isAddressFinished) {
            if (currentFragment != fragmentPublishAddress) {
                initRlStatus();
                rl_address.setBackgroundResource(R.drawable.btn_add_price);
                showFragment(fragmentPublishAddress);
            }
            ToastUtils.showToast("请选择服务地点");
            //如果都填写完成
        } else {
            // isPreview true is the send path: it shows the wait dialog, marks the send as started
            // and disables publish until onFinish runs. false builds the preview.
            if (isPreview) {
                smallDialog.show();
                isUpload = true;


                tv_publish.setEnabled(false);
                // Modify mode writes no draft and builds its streams in updateCompressionThread.
                // isRunUpdate is set true again because an earlier back-out may have cleared it.
                if (isModify) {//修改服务
                    updateServiceThread = new updateCompressionThread();
                    isRunUpdate = true;
                    updateServiceThread.start();
                } else {
                    // A new service is saved as a draft before it is sent, updating the source row
                    // when both draft extras are present and adding one otherwise. That draft is
                    // deleted after a successful upload.
                    if (StringUtil.isNotEmpty(serviceJson) && StringUtil.isNotEmpty(serviceDraftId)) {
                        setServiceDraft();
                        SQLHelperWeiboDraft.getInstance(this).updateServiceDraft(serviceDraftEntity, serviceDraftId);

                    } else {
                        setServiceDraft();
                        SQLHelperWeiboDraft.getInstance(this).addServiceDraft(serviceDraftEntity);
                    }//发布服务

                    // new compressionThread() refers to the inner Thread class, not the method of
                    // the same name, so local files are read one after another on a single thread
                    // before message 1.
                    new compressionThread().start();

                }
            } else {
                // Sends the collected values both as a ModelWeibo under "weibo" and as separate
                // extras. The ModelWeibo gets a copied price list, while "prices" carries the
                // field's own list.
                Intent intent = new Intent(this, ServicePreviewActivity.class);
                Bundle bundle = new Bundle();
                // 预览页读的是 "weibo"
                ModelWeibo preview = new ModelWeibo();
                preview.setContent(serviceTitle);
                preview.setAddress(address);
                WeiboServiceExtEntity previewService = new WeiboServiceExtEntity();
                previewService.setDescription(serviceDetail);
                previewService.setPrice_type(servicePriceType);
                previewService.setPrices(new ArrayList<PriceEntity>(priceEntities));
                preview.setService(previewService);
                bundle.putSerializable("weibo", preview);
                bundle.putSerializable("lables", list_tag);
                bundle.putSerializable("prices", (Serializable) priceEntities);
                bundle.putSerializable("remarks", (Serializable) remarks);
                bundle.putString("title", serviceTitle);
                bundle.putString("detail", serviceDetail);
                bundle.putString("address", address);
                intent.putExtras(bundle);
                startActivityForResult(intent, PREVIEW_CODE);
            }
        }
    }

    /**
     * 图片压缩线程
     */
    public void compressionThread() {
        inputStreamArrayList.clear();
        for (int i = 0; i < Bimp.address.size(); i++) {
            final int finalI = i;
            fixedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        inputStreamArrayList.add(Bimp.getInputStreamFromLocal(Bimp.address.get(finalI)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
        fixedThreadPool.shutdown();
        new Thread() {
            public void run() {
                try {
                    fixedThreadPool.awaitTermination(300, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(1);

            }
        }.start();

    }

    /**
     * 修改图片压缩线程
     */
    public void updateCompressionThread() {
        inputStreamArrayList.clear();
        for (int i = 0; i < Bimp.address.size(); i++) {
            final int finalI = i;
            fixedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    if (Bimp.address.get(finalI).contains("http")) {
                        inputStreamArrayList.add(mapUpload.get(Bimp.address.get(finalI)));
                    } else {

                        try {
                            inputStreamArrayList.add(Bimp.getInputStreamFromLocal(Bimp.address.get(finalI)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        }
        fixedThreadPool.shutdown();
        new Thread() {
            public void run() {
                try {
                    fixedThreadPool.awaitTermination(300, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(2);

            }
        }.start();
    }

    /**
     * Builds the streams for a modify. Server images ("http") are re-encoded from their bitmap at
     * the same index of Bimp.bmp. Local images are read from disk. A server image with no
     * bitmap adds nothing, so handler case 2 sees a count mismatch and aborts.
     */
    class updateCompressionThread extends Thread {
        @Override
        public void run() {
            inputStreamArrayList.clear();
            for (int i = 0; i < Bimp.address.size(); i++) {
                if (Bimp.address.get(i).contains("http")) {

                    Bitmap bit = Bimp.bmp.get(i);
                    if (bit != null) {
                        InputStream isBm = null;
                        try {
                            // The -1 argument is passed through to ImageUtils unchanged. If
                            // compression throws, isBm stays null and is still added, so the count
                            // stays equal to Bimp.address.
                            isBm = ImageUtils.compressImageToInputStream(bit, -1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        inputStreamArrayList.add(isBm);
                    }
                } else {
                    // Local paths are read from disk, the same way the create-mode builder reads
                    // them.
                    inputStreamArrayList.add(Bimp.getInputStreamFromLocal(Bimp.address.get(i)));
                }
            }
            // Posts to mHandler so the count check and the modify request run on the main thread.
            mHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Create-mode stream builder. It reads every Bimp.address entry from local storage in order on
     * this one thread, so stream i matches image i, then posts message 1.
     */
    class compressionThread extends Thread {
        @Override
        public void run() {
            inputStreamArrayList.clear();
            long startTime = System.currentTimeMillis();
            for (int i = 0; i < Bimp.address.size(); i++) {
                inputStreamArrayList.add(Bimp.getInputStreamFromLocal(Bimp.address.get(i)));


            }
            long endTime = System.currentTimeMillis();
            Logger.d("time", "time====" + (endTime - startTime));


            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * 发布服务上传数据
     */
    public void upload() {
        Quareto app = (Quareto) ActivityCreateService.this.getApplication();
        RequestParams params = new RequestParams();

        params.put("content", serviceTitle);
        params.put("description", serviceDetail);
        params.put("label", serviceTags);
        params.put("address_type", address_type);

        Gson gson = new Gson();

        String jsonPrice = gson.toJson(priceEntities);
        params.put("prices", jsonPrice);
        String jsonRemarks = gson.toJson(remarks);

        params.put("file_remarks", jsonRemarks);

        params.put("from", "2");


        for (int i = 0; i < inputStreamArrayList.size(); i++) {


            params.put("file[" + i + "]", inputStreamArrayList.get(i));
        }

        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("address", address);
        params.put("price_type", servicePriceType);
        params.put("area_id", area_id);


        Logger.e(TAG, params.toString());

        // The upload client comes from the application object. The loopj handler was created on
        // the main thread, so its callbacks run there and can touch views.
        app.uploadService().uploadService(params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, String result) {
                try {
                    Gson gson = new Gson();
                    CreateServiceEntity serviceEntity = gson.fromJson(result, CreateServiceEntity.class);
                    // On status 1 the result is set before finish so the caller sees RESULT_OK.
                    // The draft saved in checkUpload is then deleted, by row id when the screen
                    // was opened from a draft and otherwise by the time key stored in
                    // serviceDraftEntity.
                    if (serviceEntity.getStatus() == 1) {
                        setResult(RESULT_OK);
                        finish();
                        ToastUtils.showToast("发布成功");
                        if (StringUtil.isNotEmpty(serviceDraftId)) {//说明从服务草稿箱进入
                            SQLHelperWeiboDraft.getInstance(ActivityCreateService.this).delWeiboDraft(Integer.parseInt(serviceDraftId));//删除草稿
                        } else {
                            SQLHelperWeiboDraft.getInstance(ActivityCreateService.this).delServiceDraft(serviceDraftEntity.getTime());
                        }
                    } else {
                        ToastUtils.showToast("发布失败，请重新发送");
                    }

                } catch (Exception e) {
                    Logger.e("ActivityCreateService", "error  " + e);
                    ToastUtils.showToast("发布失败，请重新发送");
                }


            }

            @Override
            public void onFailure(int arg0, Header[] arg1,
                                  String arg2, Throwable arg3) {
                ToastUtils.showToastBottom(R.string.net_fail);
            }

            @Override
            public void onFinish() {
                smallDialog.dismiss();
                tv_publish.setEnabled(true);
                super.onFinish();
            }
        });

    }

    /**
     * Fetches the feed with its service data off the main thread. Any exception yields null, which
     * onPostExecute reports as a network failure while closing the dialog.
     */
    class getWeiboDetailTask extends AsyncTask<Void, Void, ModelWeibo> {

        @Override
        protected ModelWeibo doInBackground(Void... params) {
            ModelWeibo weibo = null;
            try {
                weibo = new Api.StatusesApi().getWeiboById(feed_id, true);
            } catch (Exception e) {
            }
            return weibo;
        }

        @Override
        protected void onPostExecute(ModelWeibo result) {
            try {
                if (result != null && !result.equals("")) {
                    // Storing the feed before modifyFragment matters because modifyFragment reads
                    // every value from the weibo field.
                    weibo = result;
                    modifyFragment();
                } else {
                    ToastUtils.showToastBottom(R.string.net_fail);
                    smallDialog.dismiss();
                }
            } catch (Exception e) {
                Logger.i("ActivityCreateService", "error  " + e);
            }

        }

    }

    /**
     * 修改服务初始化fragment
     */
    public void modifyFragment() {
        try {
            //初始化各个fragment
            serviceTitle = weibo.getContent();
            serviceDetail = weibo.getService().getDescription();
            // Coordinates arrive as strings. A value that is not a number throws, and the catch
            // below shows a network error and closes the dialog.
            longitude = Double.parseDouble(weibo.getLongitude());
            latitude = Double.parseDouble(weibo.getLatitude());
            priceEntities = weibo.getService().getPrices();
            address_type = weibo.getService().getAddress_type();
            address = weibo.getAddress();
            servicePriceType = weibo.getService().getPrice_type();
            area_id = weibo.getService().getArea_id() + "";

            iv_upload.setVisibility(View.VISIBLE);
            iv_title.setVisibility(View.VISIBLE);
            iv_detail.setVisibility(View.VISIBLE);
            iv_price.setVisibility(View.VISIBLE);
            iv_type.setVisibility(View.VISIBLE);
            iv_address.setVisibility(View.VISIBLE);

            isUploadFinished = true;
            isTitleFinished = true;
            isDetailFinished = true;
            isPriceFinished = true;
            isTypeFinished = true;
            isAddressFinished = true;
            isCancelModify = false;

            ArrayList<WeiboServiceExtEntity.LableEntity> lableEntities = weibo.getService().getLabel();
            list_tag.clear();
            for (int i = 0; i < lableEntities.size(); i++) {
                ModelMyTag tag = new ModelMyTag();
                // Label ids arrive as strings and are parsed to int tag ids.
                tag.setTag_id(Integer.parseInt(lableEntities.get(i).getId()));
                tag.setTag_name(lableEntities.get(i).getTitle());
                list_tag.add(tag);
            }
            serviceTags = "";
            // Joins tag ids with commas and no leading comma. For example, ids 3, 7 and 9 give
            // "3,7,9", and an empty list gives "".
            for (int i = 0; i < list_tag.size(); i++) {
                if (i != 0) {
                    serviceTags = serviceTags + "," + list_tag.get(i).getTag_id();
                } else {
                    serviceTags = serviceTags + (list_tag.get(i).getTag_id());
                }

            }

            // The wait dialog is handed to the upload fragment here rather than dismissed by this
            // method.
            fragmentPublishUpload.setModify(weibo.getAttachImage(), smallDialog, weibo.getRemarks());//修改上传图片
            fragmentPublishTitle.setModify(weibo.getContent());//修改标题
            fragmentPublishDetail.setModify(weibo.getService().getDescription(), "", "");//修改详情
            fragmentPublishPrice.setModify(weibo.getService().getPrices(), weibo.getService().getPrice_type());//修改价格
            fragmentPublishType.setModify(weibo.getService().getLabel());//修改标签
            fragmentPublishAddress.setMoidfy(weibo.getService().getAddress_type(), weibo.getAddress(), weibo.getService().getArea_id() + "", latitude, longitude);


        } catch (Exception e) {
            Logger.i("ActivityCreateService ", "error   " + e);
            ToastUtils.showToastBottom(R.string.net_fail);
            smallDialog.dismiss();
        }

    }

    /**
     * Guards handler message 2. The wait dialog's back key clears it during a send, and
     * checkUpload sets it true again before each modify.
     */
    private boolean isRunUpdate = true;

    /**
     * 修改服务接口
     */
    public void updateService() {
        // Sends the same fields as upload, plus feed_id, through ApiHttpClient to
        // WeiboExt/service_modify. The request is tagged UpdateService so the wait dialog's back
        // key can cancel it.
        Quareto application = (Quareto) getApplication();
        RequestParams params = new RequestParams();
        params.put("feed_id", feed_id);
        params.put("content", serviceTitle);
        params.put("description", serviceDetail);
        params.put("label", serviceTags);
        params.put("address_type", address_type);

        Gson gson = new Gson();

        String json = gson.toJson(priceEntities);

        params.put("prices", json);

        String jsonRemarks = gson.toJson(remarks);

        params.put("file_remarks", jsonRemarks);

        params.put("from", "2");
        // Loops over Bimp.address.size() and relies on handler case 2 having checked that
        // inputStreamArrayList has the same size.
        for (int i = 0; i < Bimp.address.size(); i++) {
            params.put("file[" + i + "]", inputStreamArrayList.get(i));
        }
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("address", address);
        params.put("price_type", servicePriceType);
        params.put("area_id", area_id);


        ApiHttpClient.post(this, new String[]{"WeiboExt", "service_modify"}, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, String result) {
                Gson gson = new Gson();
                CreateServiceEntity serviceEntity = gson.fromJson(result, CreateServiceEntity.class);
                // On status 1 the screen finishes with RESULT_OK. No draft is touched in modify
                // mode, since none was written.
                if (serviceEntity.getStatus() == 1) {
                    setResult(RESULT_OK);
                    finish();
                    Toast.makeText(ActivityCreateService.this, "修改成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ActivityCreateService.this, "发布失败，请重新发送", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int arg0, Header[] arg1,
                                  String arg2, Throwable arg3) {
                ToastUtils.showToastBottom(R.string.net_fail);
            }

            @Override
            public void onFinish() {
                smallDialog.dismiss();
                tv_publish.setEnabled(true);
                super.onFinish();
            }
        }, "UpdateService");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isModify) {
                if (isUploadFinished || isTitleFinished || isDetailFinished || isPriceFinished || isTypeFinished || isAddressFinished) {
                    showDraftDialog();
                } else {
                    flag = super.onKeyDown(keyCode, event);
                }
            } else {
                if (isCancelModify) {
                    showDialog("确定放弃修改服务吗？");
                } else {
                    flag = super.onKeyDown(keyCode, event);
                }

            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Count of draft images decoded so far. Pool tasks increment it under the Bimp.bmp lock, and
     * handler case 3 compares it with the draft's image count.
     */
    private int decodedDraftImages = 0;

    /**
     * Restores each section of a draft only when that section has content, and marks only those
     * steps finished. Images become null placeholders in Bimp, then are decoded on the pool while
     * the wait dialog shows. Any exception silently stops the remaining sections.
     */
    public void modifyDraftFragment(String json) {
        Gson gson = new Gson();
        try {
            serviceDraftEntity = gson.fromJson(json, ServiceDraftEntity.class);
            if (serviceDraftEntity != null) {
                if (StringUtil.isNotEmpty(serviceDraftEntity.getContent())) {
                    serviceTitle = serviceDraftEntity.getContent();
                    iv_title.setVisibility(View.VISIBLE);
                    isTitleFinished = true;
                    fragmentPublishTitle.setModify(serviceTitle);
                }
                if (StringUtil.isNotEmpty(serviceDraftEntity.getDescription())) {
                    serviceDetail = serviceDraftEntity.getDescription();
                    isDetailFinished = true;
                    iv_detail.setVisibility(View.VISIBLE);
                    fragmentPublishDetail.setModify(serviceDetail, "", "");
                }
                if (serviceDraftEntity.getPrices() != null && serviceDraftEntity.getPrices().size() > 0) {
                    priceEntities = serviceDraftEntity.getPrices();
                    servicePriceType = serviceDraftEntity.getPrice_type();
                    iv_price.setVisibility(View.VISIBLE);
                    isPriceFinished = true;
                    fragmentPublishPrice.setModify(priceEntities, servicePriceType);

                }
                if (StringUtil.isNotEmpty(serviceDraftEntity.getAddress()) || StringUtil.isNotEmpty(serviceDraftEntity.getArea_id() + "")) {
                    longitude = serviceDraftEntity.getLongitude();
                    latitude = serviceDraftEntity.getLatitude();
                    address_type = serviceDraftEntity.getAddress_type();
                    address = serviceDraftEntity.getAddress();
                    area_id = serviceDraftEntity.getArea_id() + "";
                    iv_address.setVisibility(View.VISIBLE);
                    isAddressFinished = true;
                    fragmentPublishAddress.setMoidfy(address_type, address, area_id + "", latitude, longitude);
                }
                if (serviceDraftEntity.getList_tag() != null && serviceDraftEntity.getList_tag().size() > 0) {
                    list_tag = serviceDraftEntity.getList_tag();
                    // serviceTags is taken from the draft as saved. The tag models are turned into
                    // LableEntity objects with string ids, the form the type fragment's setModify
                    // takes.
                    serviceTags = serviceDraftEntity.getLabel();
                    ArrayList<WeiboServiceExtEntity.LableEntity> lableEntities = new ArrayList<>();
                    for (int i = 0; i < list_tag.size(); i++) {
                        WeiboServiceExtEntity.LableEntity lableEntity = new WeiboServiceExtEntity.LableEntity();
                        lableEntity.setId(list_tag.get(i).getTag_id() + "");
                        lableEntity.setTitle(list_tag.get(i).getTag_name());
                        lableEntities.add(lableEntity);
                    }

                    iv_type.setVisibility(View.VISIBLE);
                    isTypeFinished = true;
                    fragmentPublishType.setModify(lableEntities);
                }
                if (serviceDraftEntity.getFile_address() != null && serviceDraftEntity.getFile_address().size() > 0) {
                    remarks = serviceDraftEntity.getFile_remarks();
                    // Reset, then counted up once per draft image; for example, three addresses
                    // leave it at 3.
                    Bimp.max = 0;
                    for (int i = 0; i < serviceDraftEntity.getFile_address().size(); i++) {
                        // Null placeholders keep Bimp.bmp aligned with Bimp.address by index until
                        // decoding fills them.
                        Bimp.bmp.add(i, null);
                        Bimp.address.add(i, serviceDraftEntity.getFile_address().get(i).getRemark());

                        ModelImageAttach modelImageAttach = new ModelImageAttach();
                        modelImageAttach.setOrigin(serviceDraftEntity.getFile_address().get(i).getRemark());

                        attachs.add(i, modelImageAttach);

                        Bimp.max += 1;
                    }


                    decodedDraftImages = 0;
                    smallDialog.show();
                    for (int i = 0; i < serviceDraftEntity.getFile_address().size(); i++) {
                        final int finalI = i;
                        fixedThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmap = null;
                                try {
                                    // A decode that throws leaves bitmap null, but a null is still
                                    // stored and message 3 still posted, so the dialog closes
                                    // after the last image either way.
                                    bitmap = Bimp.revitionImageSize(serviceDraftEntity.getFile_address().get(finalI).getRemark());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // Removing and then adding at finalI swaps out the placeholder
                                // without shifting the other entries. Incrementing inside the same
                                // lock keeps the three pool threads from losing counts.
                                synchronized (Bimp.bmp) {
                                    Bimp.bmp.remove(finalI);
                                    Bimp.bmp.add(finalI, bitmap);
                                    decodedDraftImages++;
                                }
                                Message message = new Message();
                                message.what = 3;
                                mHandler.sendMessage(message);
                            }
                        });

                    }

                    iv_upload.setVisibility(View.VISIBLE);
                    isUploadFinished = true;
                    // The upload fragment receives the attachments, dialog and remarks, and
                    // decoding goes on in the background after this call.
                    fragmentPublishUpload.setModify(attachs, smallDialog, remarks);


                }


            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies every collected field into serviceDraftEntity, along with image addresses taken from
     * Bimp.address in order. time is the current milliseconds as text, and show_time is the same
     * moment in whole seconds, for example 12345678 ms gives "12345".
     */
    public void setServiceDraft() {
        serviceDraftEntity.setAddress(address);
        serviceDraftEntity.setAddress_type(address_type);
        serviceDraftEntity.setArea_id(area_id);
        serviceDraftEntity.setContent(serviceTitle);
        serviceDraftEntity.setDescription(serviceDetail);
        serviceDraftEntity.setFile_remarks(remarks);
        serviceDraftEntity.setLabel(serviceTags);
        serviceDraftEntity.setPrice_type(servicePriceType);
        serviceDraftEntity.setLatitude(latitude);
        serviceDraftEntity.setLongitude(longitude);
        serviceDraftEntity.setPrices(priceEntities);

        serviceDraftEntity.setTime(System.currentTimeMillis() + "");

        serviceDraftEntity.setShow_time(System.currentTimeMillis() / 1000 + "");

        serviceDraftEntity.setList_tag(list_tag);

        List<ServiceImageEntity> imageAddressList = new ArrayList<ServiceImageEntity>();
        for (int i = 0; i < Bimp.address.size(); i++) {
            ServiceImageEntity imageAddressEntity = new ServiceImageEntity();
            imageAddressEntity.setRemark(Bimp.address.get(i));
            imageAddressList.add(imageAddressEntity);
        }
        serviceDraftEntity.setFile_address(imageAddressList);
    }

    /**
     * Save writes the snapshot, updating the source draft row when the screen was opened from one
     * and adding a row otherwise. Both buttons close the screen.
     */
    public void showDraftDialog() {
        builder.setMessage("是否要加入草稿箱？", 18);
        builder.setTitle(null, 0);
        builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (StringUtil.isNotEmpty(serviceJson) && StringUtil.isNotEmpty(serviceDraftId)) {
                    setServiceDraft();
                    SQLHelperWeiboDraft.getInstance(ActivityCreateService.this).updateServiceDraft(serviceDraftEntity, serviceDraftId);
                } else {
                    setServiceDraft();
                    SQLHelperWeiboDraft.getInstance(ActivityCreateService.this).addServiceDraft(serviceDraftEntity);
                }
                finish();
            }
        });
        builder.setNegativeButton("不保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create();
    }

    @Override
    protected void onDestroy() {
        // Clears the static Bimp image lists and count so images do not carry over to the next
        // editor screen, empties both maps, then asks for garbage collection.
        super.onDestroy();
        Bimp.bmp.clear();
        Bimp.address.clear();
        Bimp.max = 0;
        mapUpload.clear();
        mapUploadBitmap.clear();
        System.gc();
    }
}
