/*
 * Hosts the screen for creating or editing a service. Six section fragments (images, title,
 * detail, price, type, address) are swapped in one container by the bottom tabs, and each reports
 * back through the OnServiceFragmentListener callbacks; these store the section's values in this
 * activity's fields, set its finished flag and show or hide its check icon. On start, intent
 * extras decide the mode: a feed_id loads an existing service through RequestGetServiceDetail into
 * modifyFragment, a draft JSON is restored by modifyDraftFragment, and a new service asks the
 * server for a temporary feed_id. Publish and preview both go through checkUpload, which opens the
 * first unfinished section; otherwise it saves a local draft for new services and sends everything
 * through RequestPushLishService once the images allow it. Leaving with entered content offers to
 * save a draft or asks to confirm discarding edits, and the finish override closes the app
 * database.
 */
package cn.ixsazo.zc.android.server;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.maker.FragmentPublishAddress;
import cn.ixsazo.zc.android.maker.FragmentPublishDetail;
import cn.ixsazo.zc.android.maker.FragmentPublishPrice;
import cn.ixsazo.zc.android.maker.FragmentPublishTitle;
import cn.ixsazo.zc.android.maker.FragmentPublishType;
import cn.ixsazo.zc.android.maker.OnServiceFragmentListener;
import cn.ixsazo.zc.android.server.Request.RequestGetServiceDetail;
import cn.ixsazo.zc.android.server.Request.RequestPushLishService;
import cn.ixsazo.zc.android.server.adapters.ServiceSelectedImagesAdapter;
import cn.ixsazo.zc.android.server.domain.UploadImageBean;
import cn.ixsazo.zc.android.server.domain.PriceEntity;
import cn.ixsazo.zc.android.server.fragment.PublishUploadFragmentNew;
import cn.ixsazo.zc.android.server.ui.ServicePreviewActivity;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建或者修改服务页面
 */
public class CreateServiceActivity extends
        QuaretoAbscractActivity implements OnServiceFragmentListener {
    /***
     * 发布图片上传
     */
    private PublishUploadFragmentNew fragmentPublishUpload;
    /**
     * 发布服务标题
     */
    private FragmentPublishTitle fragmentPublishTitle;
    /**
     * 发布服务详情
     */
    private FragmentPublishDetail fragmentPublishDetail;
    /**
     * 发布服务价格
     */
    private FragmentPublishPrice fragmentPublishPrice;
    /**
     * 发布服务分类
     */
    private FragmentPublishType fragmentPublishType;
    /**
     * 发布服务地址
     */
    private FragmentPublishAddress fragmentPublishAddress;

    /**
     * Fragment切换事务
     */
    private FragmentTransaction transaction;
    /**
     * 当前显示的Fragment
     */
    private Fragment currentFragment;
    /**
     * 返回按钮图片跳转(关闭当前页面)
     */
    private TextView tv_title_left;
    /**
     * 标题显示
     */
    private TextView tv_title_center;
    /**
     * 发布服务
     */
    private TextView tv_publish;
    /**
     * 预览服务
     */
    private TextView tv_preview;
    /**
     * 标记图片是否上传完成
     */
    private boolean isUploadFinished = false;
    /**
     * 标记服务标题
     */
    private boolean isTitleFinished = false;
    /**
     * 标记服务详情是否内容
     */
    private boolean isDetailFinished = false;
    /**
     * 标记服务价格是否填写
     */
    private boolean isPriceFinished = false;
    /**
     * 标记服务类型
     */
    private boolean isTypeFinished = false;
    /**
     * 标记服务地址
     */
    private boolean isAddressFinished = false;
    /**
     * 访问接口加载
     */
    private SmallDialog smallDialog;
    /**
     * 提示框
     */
    private PopUpWindowAlertDialog.Builder builder;
    /**
     * 标记是否发布服务中
     */
    private boolean isUpload = false;
    /**
     * 图片上传布局
     */
    private RelativeLayout rl_upload;
    /**
     * 标题布局
     */
    private RelativeLayout rl_title;
    /**
     * 详情布局
     */
    private RelativeLayout rl_detail;
    /**
     * 价格布局
     */
    private RelativeLayout rl_price;
    /**
     * 类型
     */
    private RelativeLayout rl_type;
    /**
     * 地址布局
     */
    private RelativeLayout rl_address;
    /**
     * 上传成功后的图标显示
     */
    private ImageView iv_upload;
    /**
     * Check icons for the title, detail, price, type and address tabs. Like iv_upload, each
     * becomes VISIBLE when its section's finished flag turns true and GONE when it turns false.
     */
    private ImageView iv_title;
    private ImageView iv_detail;
    private ImageView iv_price;
    private ImageView iv_type;
    private ImageView iv_address;
    /**
     * Request code for ServicePreviewActivity. A RESULT_OK reply under this code makes
     * onActivityResult call checkUpload(true), so confirming in the preview publishes the service.
     */
    public static final int PREVIEW_CODE = 1;
    /**
     * 根据此键值来判断是否为修改服务。
     */
    private boolean isModify = false;
    /**
     * 正在发布服务所需的内容变量
     */
    private String serviceTags = "";// 标签集合(服务类型)
    /**
     * Holds the raw title from the title fragment. titleFragmentListener stores it even when the
     * section is not finished, which lets checkUpload tell a title of only spaces from an empty
     * one.
     */
    private String serviceTitle;// 服务标题
    /**
     * detailFragmentListener clears this to an empty string when the detail section is not
     * finished.
     */
    private String serviceDetail;// 服务详情
    /**
     * Image beans, each with an upload status. This list is replaced by the upload fragment's
     * callback when it reports finished, or by the list read from a draft. Publishing, the status
     * checks, the preview and the draft all read it, and publishing takes its first element as the
     * cover.
     */
    CopyOnWriteArrayList<UploadImageBean> uploadImageBeanList = new CopyOnWriteArrayList<UploadImageBean>();
    /**
     * Both coordinates stay 0.0 until an address callback, a draft or a loaded service supplies
     * them.
     */
    private double latitude = 0.0;// 纬度lat
    private double longitude = 0.0;// 经度lng
    private List<PriceEntity> priceEntities = new ArrayList<PriceEntity>();// 服务价格列表
    private ArrayList<ModelMyTag> list_tag = new ArrayList<ModelMyTag>();
    /**
     * Defaults to 1. addressFragmentListener stores whatever type the address fragment reports,
     * without checking it.
     */
    private int address_type = 1;// 服务地址类型
    private String address = "";// 服务地址
    private int servicePriceType = 0;// 服务价格类型
    /**
     * City identifier kept as a string. Values from drafts and loaded services are turned into
     * text by appending an empty string.
     */
    private String area_id;// 城市标识
    /**
     * Set by every section callback and cleared by modifyFragment. While a service is being
     * edited, a true value makes the back key and the title-left button ask before finishing
     * instead of closing at once.
     */
    private boolean isCancelModify = false;// 是否修改过内容，true时退出需确认
    /**
     * 0 means there is no service id yet. When editing, it comes from the intent; for a new
     * service, it comes from the service_temp_create reply. delTempService is only called when it
     * is above 0.
     */
    private int feed_id;// 服务的feed_id
    /**
     * Draft JSON passed in the intent. Only when both it and serviceDraftId are non-empty do draft
     * saves update the existing row instead of adding a new one.
     */
    private String serviceJson = "";// 服务草稿箱的JSON格式数据
    /**
     * Draft row id. After a new service is published, it is parsed as an integer and that draft
     * row is deleted.
     */
    private String serviceDraftId = "";// 服务草稿箱的Id
    /**
     * Draft object written to the database. Its time field also serves as the key for
     * delServiceDraft, so the old time must be read before setServiceDraft stamps a new one.
     */
    private ServiceDraftEntity serviceDraftEntity = new ServiceDraftEntity();// 服务的对象.

    /**
     * Static, so it is shared by all instances of this activity. It is set by the detail request's
     * success callback and read by modifyFragment straight after.
     */
    private static ModelWeibo weibo;
    /**
     * Main-thread handler. Message 1 publishes the service. Message 3 closes the wait dialog only
     * when Bimp.max equals the number of image address entries in the draft object. Other codes
     * are ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    pushlishService();
                    break;
                case 3:
                    // Any other count leaves the wait dialog showing.
                    if (Bimp.max == serviceDraftEntity.getFile_address().size()) {
                        smallDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Per-image remarks. uploadFragmentListener rebuilds this list from the image list, and it is
     * saved into drafts and passed to the preview.
     */
    private List<ServiceImageEntity> remarks = new ArrayList<ServiceImageEntity>();// 图片的备注文案
    private ListData<ModelImageAttach> attachs = new ListData<ModelImageAttach>();
    private ExecutorService fixedThreadPool = Executors.newFixedThreadPool(3);
    private CopyOnWriteArrayList<UploadImageBean> uploadImageLists = new CopyOnWriteArrayList<UploadImageBean>();
    /**
     * Cleared and refilled each time the preview is opened, with one entry per image bean.
     */
    private ArrayList<ModelImageAttach> cacheImageList = new ArrayList<ModelImageAttach>();// 用于服务预览的Module

    /**
     * 初始化控件
     */
    public void initView() {
        // The header's right-hand text view serves as the publish button.
        tv_title_left = (TextView) findViewById(R.id.tv_title_left);
        tv_publish = (TextView) findViewById(R.id.tv_title_right);
        tv_title_center = (TextView) findViewById(R.id.tv_title_center);


        rl_upload = (RelativeLayout) findViewById(R.id.rl_upload);
        iv_upload = (ImageView) findViewById(R.id.iv_upload);

        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        iv_title = (ImageView) findViewById(R.id.iv_title);

        rl_detail = (RelativeLayout) findViewById(R.id.rl_detail);
        iv_detail = (ImageView) findViewById(R.id.iv_detail);

        rl_price = (RelativeLayout) findViewById(R.id.rl_price);
        iv_price = (ImageView) findViewById(R.id.iv_price);

        rl_type = (RelativeLayout) findViewById(R.id.rl_type);
        iv_type = (ImageView) findViewById(R.id.iv_type);

        rl_address = (RelativeLayout) findViewById(R.id.rl_address);
        iv_address = (ImageView) findViewById(R.id.iv_address);

        tv_preview = (TextView) findViewById(R.id.tv_preview);
    }

    /**
     * 初始化首个页面、加载框和提示框
     */
    public void initData() {
        // 初始化发布服务页面
        transaction = getSupportFragmentManager().beginTransaction();
        // The upload fragment must already exist, so initFragment has to run before this. It is
        // the only fragment added up front, and it becomes currentFragment so the first tab switch
        // has something to hide.
        transaction.add(R.id.fragment_container, fragmentPublishUpload);
        transaction.commit();
        currentFragment = fragmentPublishUpload;
        // One wait dialog is shared by the service-detail load, the image-list callback and
        // publishing.
        smallDialog = new SmallDialog(this,
                getString(R.string.please_wait));
        smallDialog.setCanceledOnTouchOutside(false);
        // Handles the back key while the wait dialog is up. During publishing (isUpload true),
        // back re-enables the publish button and returns false, so the dialog handles the key as
        // usual. Otherwise back is consumed, so it cannot end the wait. Other keys pass through.
        smallDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (isUpload) {
                        tv_publish.setEnabled(true);
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return false;
                }
            }
        });
        // A single builder serves every prompt, so each show method sets the message, title and
        // both buttons again before create().
        builder = new PopUpWindowAlertDialog.Builder(this);
    }

    /**
     * Returns no title. The centre title is set directly in initIntentData when a service is
     * edited.
     */
    @Override
    public String getTitleCenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_service;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. Views are bound before listeners and backgrounds use them. The fragments
        // are built before initData adds the first one. initIntentData runs last because restoring
        // a draft or a loaded service pushes values into those fragments and uses the wait dialog
        // made in initData. rl_upload is highlighted because the upload fragment is shown first.
        super.onCreateNoTitle(savedInstanceState);

        initView();
        initListener();
        initRlStatus();
        rl_upload.setBackgroundResource(R.drawable.btn_add_price);
        initIvStatus();
        initFragment();
        initData();
        initIntentData();
    }

    /**
     * 添加监听器
     */
    public void initListener() {
        // Same exit rules as onKeyDown. A new service with any finished section asks about saving
        // a draft. An edited service with changes asks for confirmation. Anything else finishes at
        // once.
        tv_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!isModify) {
                    if (isUploadFinished
                            || isTitleFinished
                            || isDetailFinished
                            || isPriceFinished
                            || isTypeFinished
                            || isAddressFinished) {
                        showDraftDialog();
                    } else {
                        finish();// 判断到底有没有填写内容，有的话就进入草稿箱，没有的就直接退出当前界面。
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
        // Each tab resets all tab backgrounds, highlights itself and swaps fragments. The first
        // visit adds the fragment and later visits only show it; the old fragment is hidden, not
        // removed, so its input survives. Clicking the tab already shown does nothing. The five
        // tabs below repeat this pattern.
        rl_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (currentFragment != fragmentPublishUpload) {
                    initRlStatus();
                    rl_upload
                            .setBackgroundResource(R.drawable.btn_add_price);
                    transaction = getSupportFragmentManager()
                            .beginTransaction();
                    if (!fragmentPublishUpload.isAdded()) {
                        transaction
                                .hide(currentFragment)
                                .add(R.id.fragment_container,
                                        fragmentPublishUpload);
                    } else {
                        transaction.hide(currentFragment).show(
                                fragmentPublishUpload);
                    }
                    transaction.commit();
                    currentFragment = fragmentPublishUpload;
                }
            }
        });
        rl_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (currentFragment != fragmentPublishTitle) {
                    initRlStatus();
                    rl_title.setBackgroundResource(R.drawable.btn_add_price);
                    transaction = getSupportFragmentManager()
                            .beginTransaction();
                    if (!fragmentPublishTitle.isAdded()) {
                        transaction
                                .hide(currentFragment)
                                .add(R.id.fragment_container,
                                        fragmentPublishTitle);
                    } else {
                        transaction.hide(currentFragment).show(
                                fragmentPublishTitle);
                    }
                    transaction.commit();
                    currentFragment = fragmentPublishTitle;
                }
            }
        });
        rl_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (currentFragment != fragmentPublishDetail) {
                    initRlStatus();
                    rl_detail.setBackgroundResource(R.drawable.btn_add_price);
                    transaction = getSupportFragmentManager()
                            .beginTransaction();
                    if (!fragmentPublishDetail.isAdded()) {
                        transaction
                                .hide(currentFragment)
                                .add(R.id.fragment_container,
                                        fragmentPublishDetail);
                    } else {
                        transaction.hide(currentFragment).show(
                                fragmentPublishDetail);
                    }
                    transaction.commit();
                    currentFragment = fragmentPublishDetail;
                }
            }
        });
        rl_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (currentFragment != fragmentPublishPrice) {
                    initRlStatus();
                    rl_price.setBackgroundResource(R.drawable.btn_add_price);
                    transaction = getSupportFragmentManager()
                            .beginTransaction();
                    if (!fragmentPublishPrice.isAdded()) {
                        transaction
                                .hide(currentFragment)
                                .add(R.id.fragment_container,
                                        fragmentPublishPrice);
                    } else {
                        transaction.hide(currentFragment).show(
                                fragmentPublishPrice);
                    }
                    transaction.commit();
                    currentFragment = fragmentPublishPrice;
                }
            }
        });
        rl_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (currentFragment != fragmentPublishType) {
                    initRlStatus();
                    rl_type.setBackgroundResource(R.drawable.btn_add_price);
                    transaction = getSupportFragmentManager()
                            .beginTransaction();
                    if (!fragmentPublishType.isAdded()) {
                        transaction
                                .hide(currentFragment)
                                .add(R.id.fragment_container,
                                        fragmentPublishType);
                    } else {
                        transaction.hide(currentFragment).show(
                                fragmentPublishType);
                    }
                    transaction.commit();
                    currentFragment = fragmentPublishType;
                }
            }
        });
        rl_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (currentFragment != fragmentPublishAddress) {
                    initRlStatus();
                    rl_address
                            .setBackgroundResource(R.drawable.btn_add_price);
                    transaction = getSupportFragmentManager()
                            .beginTransaction();
                    if (!fragmentPublishAddress.isAdded()) {
                        transaction
                                .hide(currentFragment)
                                .add(R.id.fragment_container,
                                        fragmentPublishAddress);
                    } else {
                        transaction.hide(currentFragment).show(
                                fragmentPublishAddress);
                    }
                    transaction.commit();
                    currentFragment = fragmentPublishAddress;
                }
            }
        });
        // Publish and preview share checkUpload. The flag decides whether a complete form is sent
        // or opened in the preview.
        tv_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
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
     * Each fragment gets this activity as its listener, so all section results arrive through the
     * callbacks near the end of this class.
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
     * Puts every tab back to the normal background. Callers then give the selected tab
     * btn_add_price, so exactly one tab is highlighted.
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
     * Hides every check icon. The restore paths and the section callbacks show them again.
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
     * 是否存入草稿箱
     */
    public void showDraftDialog() {
        // Offered when a new service is left with content. Either choice clears the server's
        // temporary service if one was created, then finishes. Only Save writes the draft.
        builder.setMessage("是否要加入草稿箱？", 18);
        builder.setTitle(null, 0);
        builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An existing draft row is updated only when both the draft JSON and its id came
                // in with the intent. Otherwise a new row is added in place of the one this screen
                // added before, found by its time key.
                if (StringUtil.isNotEmpty(serviceJson)
                        && StringUtil.isNotEmpty(serviceDraftId)) {
                    setServiceDraft();// 从新把数据存入数据库。
                    SQLHelperWeiboDraft.getInstance(CreateServiceActivity.this)
                            .updateServiceDraft(serviceDraftEntity,
                                    serviceDraftId);
                } else {
                    // The old row is found by the time key from the previous save, so it must be
                    // deleted before setServiceDraft overwrites that time.
                    if (StringUtil.isNotEmpty(serviceDraftEntity.getTime())) {
                        SQLHelperWeiboDraft.getInstance(CreateServiceActivity.this).delServiceDraft(serviceDraftEntity.getTime());
                    }
                    setServiceDraft();// 存入数据库。
                    SQLHelperWeiboDraft.getInstance(CreateServiceActivity.this)
                            .addServiceDraft(serviceDraftEntity);
                }
                // feed_id above 0 means createTempService received an id, so the temporary service
                // is cleared whether or not the draft was kept.
                if (feed_id > 0) {
                    delTempService();
                }
                finish();
            }
        });
        builder.setNegativeButton("不保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (feed_id > 0) {
                    delTempService();
                }
                finish();
            }
        });
        builder.create();
    }

    /**
     * 显示提示对话框
     *
     * @param msg
     */
    public void showDialog(String msg) {
        // Used for the abandon-edit prompt. Confirm finishes the screen; cancel runs nothing and
        // the form stays as it was.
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

    /**
     * 是否有失败图片的处理
     */
    public void showDialogIsUpload() {
        // Reached only when some images failed and at least one succeeded. Continue shows the wait
        // dialog first, because both publish callbacks dismiss it, and then publishes with the
        // current image list as it stands.
        builder.setMessage("图片列表中存在上传的失败的图片,继续发布图片将会丢失，是否继续.", 15);
        builder.setTitle(null, 0);
        builder.setPositiveButton("继续",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        smallDialog.show();
                        pushlishService();
                    }
                }
        );
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create();
    }

    /**
     * 将草稿箱的数据保存进serviceDraftEntity.
     */
    public void setServiceDraft() {
        // Copies every current form field into serviceDraftEntity, replacing what it held. The
        // list fields are set from the activity's own lists.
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
        // The time key is the current time in milliseconds and show_time is the same time in whole
        // seconds. For example, 123456789 ms gives time "123456789" and show_time "123456". Every
        // call makes a new key.
        serviceDraftEntity.setTime("" + System.currentTimeMillis());
        serviceDraftEntity.setShow_time("" + System.currentTimeMillis() / 1000);
        serviceDraftEntity.setList_tag(list_tag);
        List<ServiceImageEntity> imageAddressList = new ArrayList<ServiceImageEntity>();
        // Image addresses come from Bimp.address, not from uploadImageBeanList. Each is stored as
        // a ServiceImageEntity whose remark holds the address.
        for (int i = 0; i < Bimp.address.size(); i++) {
            ServiceImageEntity ImageAddressEntity = new ServiceImageEntity();
            ImageAddressEntity.setRemark(Bimp.address.get(i));
            imageAddressList.add(ImageAddressEntity);
        }
        serviceDraftEntity.setFile_address(imageAddressList);
        serviceDraftEntity.setUploadImageBeen(uploadImageBeanList);
    }

    /**
     * 从草稿箱获取或者服务列表点击修改服务获取的数据
     */
    public void initIntentData() {
        // Reads the start mode from the extras: is_modify (default false), feed_id (default 0),
        // and optionally a draft JSON with its row id.
        Intent intent = getIntent();
        isModify = intent.getBooleanExtra("is_modify", false);// 第一次吐过是修改的页面，那么就在此赋值。
        feed_id = intent.getIntExtra("feed_id", 0);
        // A non-zero feed_id marks an existing service. The title changes to the edit title, and
        // the wait dialog stays up until the fragments finish loading or the load fails.
        if (feed_id != 0) {
            smallDialog.show();
            tv_title_center.setText("修改服务");
            // The loaded service goes into the static weibo field and then into the fragments
            // through modifyFragment. On failure, the wait dialog is closed here and a toast
            // shown.
            new RequestGetServiceDetail(feed_id,isModify,new RequestGetServiceDetail.IGetServiceDeatail(){

                @Override
                public void onSuccess(ModelWeibo weibo) {
                    CreateServiceActivity.weibo=weibo;
                    modifyFragment();
                }

                @Override
                public void onFailure() {
                    smallDialog.dismiss();
                    ToastUtils.showToast("获取服务失败..");
                }

            });
        }
        // getStringExtra yields null for a missing extra. A non-empty draft JSON restores the
        // sections from the draft.
        serviceJson = intent.getStringExtra("serviceJson");
        serviceDraftId = intent.getStringExtra("serviceDraftId");
        if (StringUtil.isNotEmpty(serviceJson)) {
            modifyDraftFragment(serviceJson);
        }
        // Every start that is not an edit asks for a temporary service id, including a draft
        // reopened from the draft box. The reply arrives later and then overwrites feed_id.
        if (isModify == false) {
            createTempService();// 新建的话，在此调用【服务草稿】的接口，获取服务id.
        }
    }

    /**
     * 草稿箱处理
     */
    public void modifyDraftFragment(String json) {
        // Parses the draft and restores only the sections that have content. Each restored section
        // sets its field, finished flag and icon and pushes its value into its fragment. Any
        // exception is swallowed, so the sections restored before it stay in place and no message
        // is shown.
        try {
            Gson gson = new Gson();
            serviceDraftEntity = gson.fromJson(json, ServiceDraftEntity.class);
            if (serviceDraftEntity != null) {
                // 标题
                if (StringUtil.isNotEmpty(serviceDraftEntity.getContent())) {
                    serviceTitle = serviceDraftEntity.getContent();// 服务标题
                    iv_title.setVisibility(View.VISIBLE);
                    isTitleFinished = true;// 改变标题状态
                    fragmentPublishTitle.setModify(serviceTitle);
                }
                // 详情
                if (StringUtil.isNotEmpty(serviceDraftEntity.getDescription())) {
                    serviceDetail = serviceDraftEntity.getDescription();// 服务详情
                    isDetailFinished = true;// 改变详情状态
                    iv_detail.setVisibility(View.VISIBLE);
                    fragmentPublishDetail.setModify(serviceDetail, "", "");
                }
                // 价格
                if (serviceDraftEntity.getPrices() != null
                        && serviceDraftEntity.getPrices().size() > 0) {
                    // Prices count only when the list is non-empty; the price type is restored
                    // with them.
                    priceEntities = serviceDraftEntity.getPrices();
                    servicePriceType = serviceDraftEntity.getPrice_type();
                    iv_price.setVisibility(View.VISIBLE);
                    isPriceFinished = true;// 改变价格状态
                    fragmentPublishPrice
                            .setModify(priceEntities, servicePriceType);
                }
                // 地址
                if (StringUtil.isNotEmpty(serviceDraftEntity.getAddress())
                        || StringUtil.isNotEmpty(serviceDraftEntity.getArea_id() + "")) {
                    longitude = serviceDraftEntity.getLongitude();
                    latitude = serviceDraftEntity.getLatitude();
                    address_type = serviceDraftEntity.getAddress_type();
                    address = serviceDraftEntity.getAddress();
                    area_id = serviceDraftEntity.getArea_id() + "";
                    iv_address.setVisibility(View.VISIBLE);
                    isAddressFinished = true;// 改变地址状态
                    fragmentPublishAddress
                            .setMoidfy(address_type, address, area_id + "",
                                    latitude, longitude);
                }
                // 标签
                if (serviceDraftEntity.getList_tag() != null
                        && serviceDraftEntity.getList_tag().size() > 0) {
                    list_tag = serviceDraftEntity.getList_tag();
                    serviceTags = serviceDraftEntity.getLabel();
                    // Tags are turned back into label entities, with the tag id as a string and
                    // the name as the title, because the type fragment takes labels in that form.
                    ArrayList<WeiboServiceExtEntity.LableEntity> lableEntities = new ArrayList<WeiboServiceExtEntity.LableEntity>();
                    for (int i = 0; i < list_tag.size(); i++) {
                        WeiboServiceExtEntity.LableEntity lableEntity = new WeiboServiceExtEntity.LableEntity();
                        lableEntity.setId(list_tag.get(i).getTag_id() + "");
                        lableEntity.setTitle(list_tag.get(i).getTag_name());
                        lableEntities.add(lableEntity);
                    }
                    iv_type.setVisibility(View.VISIBLE);
                    isTypeFinished = true;// 改变类型状态
                    fragmentPublishType.setModify(lableEntities);
                }
                // 图片
                if (serviceDraftEntity.getUploadImageBeen() != null) {
                    // The image list is replaced even when the draft's list is empty, but the
                    // section only counts as finished with at least one image. The fragment gets
                    // the draft's list in both cases.
                    uploadImageBeanList = serviceDraftEntity
                            .getUploadImageBeen();
                    if (uploadImageBeanList.size() > 0) {
                        iv_upload.setVisibility(View.VISIBLE);
                        isUploadFinished = true;
                    }
                    fragmentPublishUpload.setDraftData(serviceDraftEntity
                            .getUploadImageBeen());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 将要修改的服务数据加载到各页面
     */
    public void modifyFragment() {
        // Any exception here, such as a coordinate that does not parse as a double or a tag id
        // that is not an integer, is logged, the wait dialog is closed and a failure toast shown.
        // Fields assigned before it keep their new values, and later steps are skipped.
        try {
            serviceTitle = weibo.getContent();// 服务标题
            serviceDetail = weibo.getService().getDescription();// 服务详情
            // Coordinates arrive as strings and are parsed here, so a non-numeric value ends the
            // load in the catch below.
            longitude = Double.parseDouble(weibo.getLongitude());// 经度lng
            latitude = Double.parseDouble(weibo.getLatitude());// 纬度lat
            priceEntities = weibo.getService().getPrices();// 服务的价格
            servicePriceType = weibo.getService().getPrice_type();// 服务价格类型
            address_type = weibo.getService().getAddress_type();// 服务地址类型
            address = weibo.getAddress();// 服务地址
            area_id = weibo.getService().getArea_id() + "";// 城市的标识

            // 修改修改，默认显示全部的状态为可以提交状态。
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
            // 处理编辑数据
            ArrayList<WeiboServiceExtEntity.LableEntity> lableEntities = weibo
                    .getService().getLabel();// 服务的类型【标签】
            // Rebuilds list_tag from the service labels. Each label id must parse as an int.
            list_tag.clear();
            for (int i = 0; i < lableEntities.size(); i++) {
                ModelMyTag tag = new ModelMyTag();
                tag.setTag_id(Integer.parseInt(lableEntities.get(i).getId()));
                tag.setTag_name(lableEntities.get(i).getTitle());
                list_tag.add(tag);
            }
            // Joins tag ids with commas. For example, ids 3, 7 and 12 give "3,7,12", and no tags
            // give an empty string.
            serviceTags = "";
            for (int i = 0; i < list_tag.size(); i++) {
                if (i != 0) {
                    serviceTags = serviceTags + ","
                            + list_tag.get(i).getTag_id();
                } else {
                    serviceTags = serviceTags + list_tag.get(i).getTag_id();
                }
            }
            // 加载数据！
            fragmentPublishUpload.setModify(weibo.getAttachImage(),
                    smallDialog, weibo.getRemarks());
            fragmentPublishTitle.setModify(serviceTitle);
            fragmentPublishDetail.setModify(serviceDetail, "", "");
            fragmentPublishPrice.setModify(priceEntities, servicePriceType);
            fragmentPublishType.setModify(lableEntities);
            fragmentPublishAddress.setMoidfy(address_type, address, area_id
                    + "", latitude, longitude);
        } catch (Exception e) {
            Log.i("ActivityCreateService ", "error   " + e);
            smallDialog.dismiss();
            ToastUtils.showToast("获取服务失败..");
        }
    }

    /**
     * 填写是否完整
     *
     * @param isPublish
     */
    private void checkUpload(boolean isPublish) {
        // Hides the soft keyboard before any section switch or toast.
        SociaxUIUtils.hideSoftKeyboard(
                CreateServiceActivity.this, new EditText(
                        CreateServiceActivity.this)
        );
        // Sections are checked in a fixed order: images, type, title, detail, price, address. The
        // first unfinished one is shown with its tab highlighted, a toast explains what is
        // missing, and nothing is sent. The preview needs the same completeness.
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
            // A non-empty title that the fragment did not accept is treated as one made only of
            // spaces.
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
        } else if (isPublish) {
            // isUpload makes the wait dialog's back key re-enable the publish button.
            isUpload = true;
            // New services are written to the draft table before the status check, even when
            // publishing then stops for images still uploading; the row an earlier press added is
            // replaced. The draft time stamped here is what onSuccess later uses to delete this draft.
            if (!isModify) {
                if (StringUtil.isNotEmpty(serviceJson)
                        && StringUtil.isNotEmpty(serviceDraftId)) {
                    setServiceDraft();// 从新把数据存入数据库。
                    SQLHelperWeiboDraft.getInstance(CreateServiceActivity.this).updateServiceDraft(
                            serviceDraftEntity, serviceDraftId);
                } else {
                    if (StringUtil.isNotEmpty(serviceDraftEntity.getTime())) {
                        SQLHelperWeiboDraft.getInstance(CreateServiceActivity.this).delServiceDraft(serviceDraftEntity.getTime());
                    }
                    setServiceDraft();// 存入数据库。
                    SQLHelperWeiboDraft.getInstance(CreateServiceActivity.this).addServiceDraft(
                            serviceDraftEntity);
                }
            }

            int status = isUploadSuccess();
            // [UPLOADING(1),UPLOADSUCCESS(2),UPLOADFAIL(-1) ]
            if (status == 2) {
                // 成功
                smallDialog.setCancelable(false);
                smallDialog.show();
                pushlishService();
            } else if (status == 1) {
                ToastUtils.showToast("请等待图片上传完成..");
            } else if (status == -1) {
                // After failures, publishing may go on only if at least one image succeeded. The
                // prompt asks the user to accept losing the others.
                if (isOneSuccess()) {
                    showDialogIsUpload();
                } else {
                    ToastUtils.showToast("请至少提供一张上传成功的图片..");
                }
            }
        } else {
            // Preview path. Each image bean becomes a ModelImageAttach that uses the bean's URL
            // for every size and keeps its width, height, remark and attach id.
            int uploadImageBeansize = uploadImageBeanList.size();
            cacheImageList.clear();
            for (int i = 0; i < uploadImageBeansize; i++) {
                UploadImageBean uploadBean = uploadImageBeanList.get(i);
                ModelImageAttach mode = new ModelImageAttach();
                mode.setId(uploadBean.getAttach_id());
                mode.setWeiboId(feed_id);
                mode.setName(uploadBean.getImageUrl());
                mode.setMiddle(uploadBean.getImageUrl());
                mode.setSmall(uploadBean.getImageUrl());
                mode.setOrigin(uploadBean.getImageUrl());
                mode.setAttach_origin_height(uploadBean.getHeight());
                mode.setAttach_origin_width(uploadBean.getWidth());
                mode.setRemark(uploadBean.getRemark());
                cacheImageList.add(mode);
            }
            Intent intent = new Intent(CreateServiceActivity.this,
                    ServicePreviewActivity.class);
            Bundle bundle = new Bundle();
            // 预览页读的是 "weibo"
            ModelWeibo preview = new ModelWeibo();
            preview.setContent(serviceTitle);
            preview.setAddress(address);
            preview.getAttachImage().addAll(cacheImageList);
            WeiboServiceExtEntity previewService = new WeiboServiceExtEntity();
            previewService.setDescription(serviceDetail);
            previewService.setPrice_type(servicePriceType);
            // The preview model gets a copy of the price list. The "prices" extra below passes the
            // field's list itself.
            previewService.setPrices(new ArrayList<PriceEntity>(priceEntities));
            preview.setService(previewService);
            bundle.putSerializable("weibo", preview);
            bundle.putSerializable("lables", list_tag);
            bundle.putSerializable("prices", (Serializable) priceEntities);
            bundle.putSerializable("remarks", (Serializable) remarks);
            bundle.putSerializable("previewImageList",
                    (Serializable) cacheImageList);
            bundle.putString("title", serviceTitle);
            bundle.putString("detail", serviceDetail);
            bundle.putString("address", address);
            intent.putExtras(bundle);
            // A RESULT_OK reply comes back under PREVIEW_CODE and publishes.
            startActivityForResult(intent, PREVIEW_CODE);
        }
    }

    /**
     * 判断是否图片都是上传成功的
     *
     * @return 2 全部成功，1 上传中，-1 有失败
     */
    private int isUploadSuccess() {
        // Walks the images in order and returns at the first one that is uploading (1) or failed
        // (-1). For example, statuses [2, -1, 1] give -1 and [2, 1, -1] give 1. Status 2 and any
        // other value pass through, so an all-success or empty list gives 2.
        int uploadImageBeanListSize = uploadImageBeanList.size();
        for (int i = 0; i < uploadImageBeanListSize; i++) {
            UploadImageBean uploadImageBean = uploadImageBeanList.get(i);
            if (uploadImageBean.getUploadStatus() == 2) {
                // 上传成功，继续检查下一张
            } else if (uploadImageBean.getUploadStatus() == 1) {
                return 1;
            } else if (uploadImageBean.getUploadStatus() == -1) {
                return -1;
            }
        }
        return 2;
    }

    /**
     * 至少要有一张图片上传成功
     *
     * @return
     */
    private boolean isOneSuccess() {
        // True as soon as one image has status 2. For example, [-1, 2] gives true, [-1, 1] gives
        // false, and an empty list gives false.
        boolean isOneSuccess = false;
        int uploadImageBeanListSize = uploadImageBeanList.size();
        for (int i = 0; i < uploadImageBeanListSize; i++) {
            UploadImageBean uploadImageBean = uploadImageBeanList.get(i);
            if (uploadImageBean.getUploadStatus() == 2) {
                isOneSuccess = true;
                break;
            }
        }
        return isOneSuccess;
    }

    public void showFragment(Fragment fragment) {
        // Same swap as the tab listeners. Callers highlight the tab themselves and only call this
        // when fragment differs from currentFragment.
        transaction = getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            transaction.hide(currentFragment).add(R.id.fragment_container,
                    fragment);
        } else {
            transaction.hide(currentFragment).show(fragment);
        }
        transaction.commit();
        currentFragment = fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are routed only on RESULT_OK. Camera and gallery picks go to the upload
        // fragment, a preview confirmation goes to checkUpload(true), and request code 123 or
        // GET_LOCATION goes to the address fragment.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SelectImageListener.CAMERA_CODE:
                    fragmentPublishUpload.onActivityResult(requestCode,
                            resultCode, data);
                    break;
                case SelectImageListener.LOCAL_CODE:
                    fragmentPublishUpload.onActivityResult(requestCode,
                            resultCode, data);
                    break;
                case PREVIEW_CODE: // 预览页面
                    checkUpload(true);
                    break;
                case 123:
                    fragmentPublishAddress.onActivityResult(requestCode,
                            resultCode, data);
                    break;
                case FragmentPublishAddress.GET_LOCATION:
                    fragmentPublishAddress.onActivityResult(requestCode,
                            resultCode, data);
                    break;
            }
        }
        // PHOTO_CODE results reach the upload fragment whatever the result code, and
        // setReplce(false) is called after every result.
        if (requestCode == ServiceSelectedImagesAdapter.PHOTO_CODE) {
            fragmentPublishUpload.onActivityResult(requestCode, resultCode, data);
        }
        fragmentPublishUpload.setReplce(false);
    }

    // 构建发布的数据！
    private void pushlishService() {
        // Sends every collected field. It needs a non-empty image list, because the first image is
        // taken as the cover. Both outcomes dismiss the wait dialog, show a toast and finish the
        // screen.
        new RequestPushLishService(
                isModify,
                feed_id,
                serviceTitle,
                serviceDetail,
                "", "",// 旧版没有温馨提示、退订条款
                list_tag,
                servicePriceType,
                priceEntities,
                address_type,
                latitude,
                longitude,
                address,
                "",// 旧版没有详细地址
                area_id,
                uploadImageBeanList,
                new RequestPushLishService.iPushLishService() {
                    @Override
                    public void onSuccess(int state) {
                        smallDialog.dismiss();
                        if (isModify) {
                            ToastUtils.showToast("修改成功");
                        } else {
                            // For a new service, the draft is removed: by its row id when the
                            // service was opened from the draft box, otherwise by the time key
                            // that checkUpload just saved.
                            if (StringUtil.isNotEmpty(serviceDraftId)) {//修改之前草稿箱内容。
                                SQLHelperWeiboDraft.getInstance(CreateServiceActivity.this).delWeiboDraft(Integer.parseInt(serviceDraftId));
                            } else {//删除发布前保存的草稿
                                SQLHelperWeiboDraft.getInstance(CreateServiceActivity.this).delServiceDraft(serviceDraftEntity.getTime());
                            }
                            ToastUtils.showToast("发布成功");
                        }
                        finish();
                    }

                    @Override
                    public void onFailure(String errInfo) {
                        smallDialog.dismiss();
                        // The server's error text is shown before the screen closes; any local
                        // draft saved by checkUpload is kept.
                        ToastUtils.showToast(errInfo);
                        finish();
                    }
                },
                uploadImageBeanList.get(0),// 旧版没有单独的封面图：以第一张图片为封面
                1// 旧版不分服务类型：实时预约
        );
    }

    @Override
    public void finish() {
        // Every finish, including publish success or failure and the exit prompts, closes the app
        // database and reports RESULT_OK to the caller, whatever the outcome.
        Quareto app = (Quareto) getApplicationContext();
        app.closeDb();
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * 获取图片上传Fragment通信接口
     *
     * @param finished
     * @param uploadImageBeanList
     */
    @Override
    public void uploadFragmentListener(boolean finished,
                                       CopyOnWriteArrayList<UploadImageBean> uploadImageBeanList) {
        // Dismisses the wait dialog, which ends the wait for an edited service's images. The image
        // list is replaced only when finished.
        isUploadFinished = finished;
        smallDialog.dismiss();
        isCancelModify = true;
        if (finished) {
            this.uploadImageBeanList = uploadImageBeanList;
            iv_upload.setVisibility(View.VISIBLE);
        } else {
            iv_upload.setVisibility(View.GONE);
        }
        // Here the list passed in shadows the field. Remarks are rebuilt from it whenever it is
        // non-empty, even if not finished, with one remark per image in order.
        if (uploadImageBeanList != null && uploadImageBeanList.size() > 0) {
            remarks.clear();
            for (int i = 0; i < uploadImageBeanList.size(); i++) {
                ServiceImageEntity serviceImageEntity = new ServiceImageEntity();
                serviceImageEntity.setRemark(uploadImageBeanList.get(i)
                        .getRemark());
                remarks.add(serviceImageEntity);
            }
        }
    }

    /** 旧版没有单独的封面图 */
    @Override
    public void uploadHeadFragmentListener(boolean finished, UploadImageBean uploadImageBean) {
    }

    /**
     * 获取标题Fragment通信接口
     *
     * @param finished
     * @param title
     */
    @Override
    public void titleFragmentListener(boolean finished, String title) {
        // The title is stored in both cases; only the flag and icon depend on finished.
        isTitleFinished = finished;
        isCancelModify = true;
        serviceTitle = title;
        if (finished) {
            iv_title.setVisibility(View.VISIBLE);
        } else {
            iv_title.setVisibility(View.GONE);
        }
    }

    /**
     * 获取详情Fragment通信接口
     *
     * @param finished
     * @param detail
     */
    @Override
    public void detailFragmentListener(boolean finished, String detail, String detailReason, String detailReturnConditions) {
        // Only detail is used; the reason and return-condition arguments are ignored.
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

    /**
     * 获取价格Fragment通信接口
     *
     * @param finished
     * @param type
     * @param priceEntities
     */
    @Override
    public void priceFragmentListener(boolean finished, int type,
                                      List<PriceEntity> priceEntities) {
        // When not finished, the previous price type and list are kept, though the cleared flag
        // still blocks publishing.
        isPriceFinished = finished;
        isCancelModify = true;
        if (finished) {
            this.servicePriceType = type;
            this.priceEntities = priceEntities;
            iv_price.setVisibility(View.VISIBLE);
        } else {
            iv_price.setVisibility(View.GONE);
        }
    }

    /**
     * 获取类型Fragment通信接口
     *
     * @param finished
     * @param tags
     * @param list_tag
     */
    @Override
    public void typeFragmentListener(boolean finished, String tags,
                                     ArrayList<ModelMyTag> list_tag) {
        // When not finished, serviceTags is cleared but list_tag keeps its previous entries.
        isTypeFinished = finished;
        isCancelModify = true;
        if (finished) {
            this.serviceTags = tags;
            this.list_tag = list_tag;
            iv_type.setVisibility(View.VISIBLE);
        } else {
            serviceTags = "";
            iv_type.setVisibility(View.GONE);
        }
    }

    /**
     * 获取地址Fragment通信接口
     *
     * @param finished     是否完成
     * @param address_type 服务地址类型
     * @param latitude     纬度
     * @param longitude    经度
     * @param address      当前设置的地址
     * @param area_id      当前的城市代表
     */
    @Override
    public void addressFragmentListener(boolean finished, int address_type,
                                        double latitude, double longitude, String address, String inputAddress, String area_id) {
        // Both address_type branches store the same four values, so the type only changes
        // address_type itself, and inputAddress is not used. When not finished, the earlier values
        // stay.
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
     * 创建临时的服务
     */
    public void createTempService() {
        // Asks the server for a temporary service. The reply is asynchronous, so feed_id stays 0
        // until it arrives, and leaving before then skips delTempService.
        ApiHttpClient.get(this, new String[]{"WeiboExt", "service_temp_create"}, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtils.showToastBottom(R.string.net_fail);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                if (StringUtil.isNotEmpty(s)) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // feed_id is kept only when status is 1 and feed_id is non-empty.
                        // Otherwise the server's msg is shown, and malformed JSON is only printed.
                        if (jsonObject.getInt("status") == 1) {
                            if (StringUtil.isNotEmpty(jsonObject.getString("feed_id"))) {
                                feed_id = jsonObject.getInt("feed_id");// 服务的feed_id
                            }
                        } else {
                            ToastUtils.showToastBottom(jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 删除临时的服务
     */
    public void delTempService() {
        RequestParams params = new RequestParams();
        // Tells the server to clear the temporary service for the current feed_id.
        params.put("feed_id", feed_id);
        ApiHttpClient.get(this, new String[]{"WeiboExt", "service_temp_clear"}, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtils.showToastBottom(R.string.net_fail);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                if (StringUtil.isNotEmpty(s)) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // Only a network failure or a status other than 1 is reported, as a toast;
                        // success is silent.
                        if (jsonObject.getInt("status") != 1) {
                            ToastUtils.showToastBottom(jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 判断是否有输入内容
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true, consuming back, when a prompt is shown. In the other cases it defers to
        // the base class.
        boolean isDown = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isModify) {//不是修改的页面
                if (isUploadFinished || isTitleFinished || isDetailFinished ||
                        isPriceFinished || isTypeFinished || isAddressFinished) {//点击有填写内容
                    showDraftDialog();
                } else {//点击无填写内容
                    isDown = super.onKeyDown(keyCode, event);
                }
            } else {
                if (isCancelModify) {
                    showDialog("确定放弃修改服务吗？");
                } else {
                    isDown = super.onKeyDown(keyCode, event);
                }
            }
        } else {
            isDown = super.onKeyDown(keyCode, event);
        }
        return isDown;
    }
}
