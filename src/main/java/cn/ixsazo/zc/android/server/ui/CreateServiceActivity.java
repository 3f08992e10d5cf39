/*
 * Lets the user build a service listing across six tab fragments (pictures, title, details, price,
 * type, address), then either save it as a local draft, preview it or publish it. onCreate finds
 * the views, wires the tab clicks, creates the fragments and shows the title tab. It then loads
 * whatever the launching intent points at: a server service by feed_id, a draft given as JSON, or,
 * for a new service, a temporary service created on the server. Each fragment reports back through
 * a listener callback that stores its values in fields, sets a completion flag and shows or hides
 * that tab's check mark. checkUpload reads those flags in a fixed order before publishing or
 * previewing. Leaving by back key or back arrow either offers a draft save or asks to confirm
 * discarding edits, and those discard paths delete the local cover image file.
 */
package cn.ixsazo.zc.android.server.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.boradcast.HomeWatcherReceiver;
import cn.ixsazo.zc.android.maker.FragmentPublishTitle;
import cn.ixsazo.zc.android.maker.FragmentPublishType;
import cn.ixsazo.zc.android.maker.OnServiceFragmentListener;
import cn.ixsazo.zc.android.server.Request.RequestGetServiceDetail;
import cn.ixsazo.zc.android.server.Request.RequestPushLishService;
import cn.ixsazo.zc.android.server.domain.PriceEntity;
import cn.ixsazo.zc.android.server.domain.UploadImageBean;
import cn.ixsazo.zc.android.server.fragmentview.CreateServicePriceFragment;
import cn.ixsazo.zc.android.server.fragmentview.PublishDetailFragment;
import cn.ixsazo.zc.android.server.fragmentview.ServiceAddressFragment;
import cn.ixsazo.zc.android.server.fragmentview.ServiceUploadPicturesFragment;
import cn.ixsazo.zc.dialog.CommitedServiceDialog;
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
import com.quareto.tschat.unit.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Five fragments report through the shared OnServiceFragmentListener callbacks. The price fragment
 * reports only through onChanged, and initFragment never calls setFragmentListener on it.
 */
public class CreateServiceActivity extends QuaretoAbscractActivity implements OnServiceFragmentListener, CreateServicePriceFragment.OnPriceInfoChanged {

    /**
     * Request code for the preview round trip. onActivityResult treats an OK result with this code
     * as a publish request and runs checkUpload(true).
     */
    public final static int PREVIEW_CODE = 1;
    /**
     * Registered in initView for ACTION_CLOSE_SYSTEM_DIALOGS and unregistered in onDestroy, so the
     * two calls must stay paired.
     */
    private HomeWatcherReceiver mHomeWatcherReceiver;
    private TextView tv_title_left, tv_publish, tv_preview, tv_title_center;
    private RelativeLayout rl_upload, rl_title, rl_detail, rl_price, rl_type, rl_address;
    private ImageView iv_upload, iv_title, iv_detail, iv_price, iv_type, iv_address;
    private TextView tv_title, tv_upload, tv_price, tv_detail, tv_type, tv_address;
    /**
     * Reassigned to a fresh transaction for every switch, because a committed transaction cannot
     * be reused.
     */
    private FragmentTransaction transaction;
    private ServiceUploadPicturesFragment fragmentPublishUpload;
    private FragmentPublishTitle fragmentPublishTitle;
    /**
     * The fragment now on screen. showFragment hides it before showing the next one, so it must
     * always point at a fragment that has already been added; initData sets it to the title
     * fragment for that reason.
     */
    private Fragment currentFragment;
    private PublishDetailFragment fragmentPublishDetail;
    private CreateServicePriceFragment fragmentPublishPrice;
    private FragmentPublishType fragmentPublishType;
    private ServiceAddressFragment fragmentPublishAddress;
    private CommitedServiceDialog commitedServiceDialog;
    private PopUpWindowAlertDialog.Builder builder;
    /**
     * Detail images reported by the upload fragment or restored from a draft. The whole list is
     * replaced, never merged. Publishing needs at least three items with remarks on the first
     * three, and each item's upload status (1, -1 or 2) is read by isUploadSuccess.
     */
    CopyOnWriteArrayList<UploadImageBean> uploadImageBeanList = new CopyOnWriteArrayList<UploadImageBean>();
    /**
     * Cover image. Null means no cover has been chosen. Its local file, taken from getImageUrl(),
     * is deleted on every discard path and when the commit dialog is confirmed.
     */
    private UploadImageBean finalUploadImageBean = null;
    /**
     * Each completion flag is written by its fragment's callback or by a data load. Together the
     * flags drive the check marks, the order of checks in checkUpload and whether going back
     * offers a draft save.
     */
    private boolean isUploadFinished = false;//是否上传图片完成
    private boolean isUploadHeadFinished = false;//封面图是否上传
    private boolean isTitleFinished = false;//标题是否填写完成
    private boolean isDetailFinished = false;//细节是否填写完成
    private boolean isPriceFinished = false;//价格是否填写完成
    private boolean isTypeFinished = false;//类型是否填写完成
    private boolean isAddressFinished = false;//地址是否填写完成
    /**
     * area_id is kept as text; the draft load turns the entity's value back into text with + "".
     */
    private String serviceTitle, area_id;//服务标题 ， 地址id



    private SmallDialog smallDialog;
    /**
     * Zero means no server-side service. It is set from the intent or from the service_temp_create
     * reply, and any positive value makes the draft and discard paths call delTempService.
     */
    private int feed_id;
    /**
     * Becomes true once a publish attempt passes validation. smallDialog's back-key handler reads
     * it to decide whether back may dismiss the wait dialog.
     */
    private boolean isUpload = false;//是否正在发布

    /**
     * Taken from the "is_modify" extra. When true, back asks to confirm discarding instead of
     * offering a draft, checkUpload skips draft bookkeeping and no temporary service is created.
     */
    private boolean isModify = false;
    /**
     * These start as empty strings and are overwritten by the detail callback or a data load; they
     * may become null if a loaded draft or service lacks them.
     */
    private String serviceDetail = "", warm_prompt = "", unsubscribe_terms = "";//详情，温馨提示，退订条款
    //地图界面返回的经纬度
    private double latitude = 0, longitude = 0;
    private List<PriceEntity> priceEntities = new ArrayList<>();
    private ArrayList<ModelMyTag> list_tag = new ArrayList<>();
    private int address_type = 1;
    private String address = "";
    //真实地址
    private String inputAddress = "";

    //价格类型  0：一口价（非精确价格） 1：精确价格（预约时段精准）
    private int servicePriceType = 0;

    /**
     * Static, so the last service detail loaded by any instance of this screen stays reachable
     * here. modifyFragment reads its data from this field.
     */
    private static ModelWeibo weibo;

    /**
     * Set to true by every fragment callback and reset to false after modifyFragment loads a
     * server service. In modify mode, back asks for confirmation only while it is true.
     */
    private boolean isCancelModify = false;//有修改时为真，载入服务数据后为假
    /**
     * Comma-joined tag ids, for example tags 4, 9 and 12 give "4,9,12". It is rebuilt in
     * modifyFragment or taken directly from the type callback.
     */
    private String serviceTags = "";//类型ids

    /**
     * serviceJson and serviceDraftId come from the intent. When both are non-empty, the screen was
     * opened from a draft, and saves update that row instead of inserting a new one.
     */
    private String serviceJson = "";
    private String serviceDraftId = "";
    /**
     * Replaced by the parsed draft when one is opened. Its time field is the key for deleting the
     * row this screen last inserted.
     */
    private ServiceDraftEntity serviceDraftEntity = new ServiceDraftEntity();

    /**
     * One remark entity per detail image, rebuilt in uploadFragmentListener. Drafts save it, and
     * the preview attaches it.
     */
    private List<ServiceImageEntity> remarks = new ArrayList<>();
    /**
     * Result codes compared against the code passed to the publish request's onSuccess.
     */
    private int SERVICE_STATE_NOT_PASS = -2;//拒绝状态
    private int SERVICE_STATE_PASS = 0;//通过状态
    private int SERVICE_STATE_DEL = 1;//被删除状态
    private int SERVICE_STATE_EXAMINE = 2;//正在审核状态

    //服务类型  1：实时预约 2：提前预约
    private int serviceType;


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
        // The base class's title-less setup is used here. The call order matters: views must be
        // found before listeners and tab colours use them, fragments must exist before initData
        // adds the title fragment, and initIntentData runs last because it shows smallDialog
        // (created in initData) and pushes loaded data into the fragments.
        super.onCreateNoTitle(savedInstanceState);

        initView();
        initListener();
        // All tabs are greyed first, then the title tab is highlighted, matching the fragment that
        // initData shows first.
        initRlStatus();
        rl_title.setBackgroundResource(R.color.msy_theme_deep_color);
        tv_title.setTextColor(getResources().getColor(R.color.msy_white_text_color));
        tv_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.highlight_title, 0, 0, 0);
        initIvStatus();
        initFragment();
        initData();
        initIntentData();
        ImageUtil.getSDPath();
    }

    public void initView() {

        mHomeWatcherReceiver = new HomeWatcherReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // The receiver is registered before any view lookup, and onDestroy unregisters it only
        // when the field is non-null.
        registerReceiver(mHomeWatcherReceiver, intentFilter);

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
        tv_upload = (TextView) findViewById(R.id.tv_upload);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_detail = (TextView) findViewById(R.id.tv_detail);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_type = (TextView) findViewById(R.id.tv_type);
    }

    public void initData() {

        // The first fragment is added without hiding anything, since nothing is shown yet. Setting
        // currentFragment here is what lets showFragment hide it later.
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, fragmentPublishTitle);
        transaction.commit();
        currentFragment = fragmentPublishTitle;

        commitedServiceDialog = new CommitedServiceDialog(CreateServiceActivity.this);
        // Confirming the commit dialog deletes the local cover file, if there is one, and closes
        // the screen.
        commitedServiceDialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitedServiceDialog.dismiss();
                if (finalUploadImageBean != null) {
                    File file = new File(finalUploadImageBean.getImageUrl());
                    if (file.exists()) {
                        file.delete();
                    }
                }
                finish();
            }
        });
        // Modal wait dialog shared by loading, image callbacks and publishing. Touching outside
        // does not close it.
        smallDialog = new SmallDialog(CreateServiceActivity.this, getString(R.string.please_wait));
        smallDialog.setCanceledOnTouchOutside(false);
        //屏蔽返回键
        smallDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                // Back is swallowed while the dialog is up. Once a publish has started (isUpload),
                // the publish button is re-enabled and back is passed on, so the dialog can close.
                boolean consumed = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        consumed = true;
                        //判断是否正在发布，如果为正在发布中，则返回键永久可用
                        if (isUpload) {
                            tv_publish.setEnabled(true);
                            consumed = false;
                        }
                        break;
                }
                return consumed;
            }
        });
        // One builder is shared by the draft, discard and partial-upload prompts. Each show method
        // sets message, title and both buttons again before create(), so earlier listeners do not
        // carry over.
        builder = new PopUpWindowAlertDialog.Builder(CreateServiceActivity.this);

    }

    public void initListener() {

        tv_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same decision as onKeyDown. A new service with any flag set offers a draft, a
                // modified service with changes asks to confirm, and anything else just finishes.
                if (!isModify) {
                    if (isUploadHeadFinished || isUploadFinished || isTitleFinished || isDetailFinished || isPriceFinished || isTypeFinished || isAddressFinished) {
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
                // This guard, repeated on every tab, avoids hiding and re-showing the fragment
                // that is already visible.
                if (currentFragment != fragmentPublishUpload) {
                    showFragment(fragmentPublishUpload);
                }
            }
        });
        rl_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (currentFragment != fragmentPublishTitle) {
                    showFragment(fragmentPublishTitle);
                }
            }
        });
        rl_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (currentFragment != fragmentPublishDetail) {
                    showFragment(fragmentPublishDetail);
                }
            }
        });
        rl_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (currentFragment != fragmentPublishPrice) {
                    showFragment(fragmentPublishPrice);
                }
            }
        });
        rl_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (currentFragment != fragmentPublishType) {
                    showFragment(fragmentPublishType);
                }
            }
        });
        rl_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (currentFragment != fragmentPublishAddress) {
                    showFragment(fragmentPublishAddress);
                }
            }
        });
        tv_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // true publishes after validation; the preview button below passes false and runs
                // the same validation before building a preview.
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
     * The fragments are created once and reused for the life of the screen; showFragment adds each
     * one lazily the first time it is shown.
     */
    public void initFragment() {
        fragmentPublishUpload = new ServiceUploadPicturesFragment();
        fragmentPublishTitle = new FragmentPublishTitle();
        fragmentPublishDetail = new PublishDetailFragment();
        fragmentPublishPrice = CreateServicePriceFragment.newInstance();
        fragmentPublishType = new FragmentPublishType();
        fragmentPublishAddress = new ServiceAddressFragment();

        fragmentPublishUpload.setFragmentListener(this);
        fragmentPublishTitle.setFragmentListener(this);
        fragmentPublishDetail.setFragmentListener(this);
        fragmentPublishType.setFragmentListener(this);
        fragmentPublishAddress.setFragmentListener(this);
    }


    /**
     * 初始化rl状态
     */
    public void initRlStatus() {
        // Resets all six tabs to the grey background, grey text and normal icon. showFragment
        // calls this before highlighting exactly one tab.
        rl_upload.setBackgroundResource(R.color.msy_gray_color);
        rl_title.setBackgroundResource(R.color.msy_gray_color);
        rl_detail.setBackgroundResource(R.color.msy_gray_color);
        rl_price.setBackgroundResource(R.color.msy_gray_color);
        rl_type.setBackgroundResource(R.color.msy_gray_color);
        rl_address.setBackgroundResource(R.color.msy_gray_color);

        tv_title.setTextColor(getResources().getColor(R.color.msy_gray_text_color));
        tv_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.normal_title, 0, 0, 0);
        tv_upload.setTextColor(getResources().getColor(R.color.msy_gray_text_color));
        tv_upload.setCompoundDrawablesWithIntrinsicBounds(R.drawable.normal_pictureupload, 0, 0, 0);
        tv_type.setTextColor(getResources().getColor(R.color.msy_gray_text_color));
        tv_type.setCompoundDrawablesWithIntrinsicBounds(R.drawable.normal_servicetype, 0, 0, 0);
        tv_detail.setTextColor(getResources().getColor(R.color.msy_gray_text_color));
        tv_detail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.normal_servicedetails, 0, 0, 0);
        tv_price.setTextColor(getResources().getColor(R.color.msy_gray_text_color));
        tv_price.setCompoundDrawablesWithIntrinsicBounds(R.drawable.normal_serviceprice, 0, 0, 0);
        tv_address.setTextColor(getResources().getColor(R.color.msy_gray_text_color));
        tv_address.setCompoundDrawablesWithIntrinsicBounds(R.drawable.normal_servicelocation, 0, 0, 0);
    }

    /**
     * 初始化图片
     */
    public void initIvStatus() {
        // Hides all six check marks. Callbacks and data loads turn them back on as sections become
        // complete.
        iv_upload.setVisibility(View.GONE);
        iv_title.setVisibility(View.GONE);
        iv_detail.setVisibility(View.GONE);
        iv_price.setVisibility(View.GONE);
        iv_type.setVisibility(View.GONE);
        iv_address.setVisibility(View.GONE);
    }

    //<editor-fold desc="保存草稿箱">
    public void showDraftDialog() {
        // "Save" stores the draft and closes. "Don't save" clears the server temporary service
        // when feed_id is positive, deletes the local cover file and closes.
        builder.setMessage("是否要加入草稿箱？", 18);
        builder.setTitle(null, 0);
        builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveServiceDraft();
                finish();
            }
        });
        builder.setNegativeButton("不保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (feed_id > 0) {
                    //删除临时服务
                    delTempService();
                }
                if (finalUploadImageBean != null) {
                    File file = new File(finalUploadImageBean.getImageUrl());
                    if (file.exists()) {
                        file.delete();
                    }
                }
                finish();
            }
        });
        builder.create();
    }

    /**
     * An existing row is updated only when the screen was opened from a draft, meaning both
     * serviceJson and serviceDraftId are non-empty. Otherwise each call adds a new row in place of
     * the one this screen added before, found by its time key.
     */
    private void saveServiceDraft() {
        /**
         * 备注：
         * 如果serviceJson不为空，说明进来的时候是草稿箱，所以做更新就可以了
         */
        if (StringUtil.isNotEmpty(serviceJson) && StringUtil.isNotEmpty(serviceDraftId)) {
            // setServiceDraft must run first so the entity holds the current field values before
            // it is written.
            setServiceDraft();
            SQLHelperWeiboDraft.getInstance(CreateServiceActivity.this).updateServiceDraft(serviceDraftEntity, serviceDraftId);
        } else {
            // setServiceDraft stamps a new time on every call, so the row inserted earlier is
            // found by its old time and removed first. For example, saving at time 1000 and again
            // at 2000 deletes row 1000 and adds row 2000.
            if (StringUtil.isNotEmpty(serviceDraftEntity.getTime())) {
                SQLHelperWeiboDraft.getInstance(CreateServiceActivity.this).delServiceDraft(serviceDraftEntity.getTime());
            }
            setServiceDraft();
            SQLHelperWeiboDraft.getInstance(CreateServiceActivity.this).addServiceDraft(serviceDraftEntity);
        }

        // The server temporary service is cleared after any draft save; setServiceDraft stores no
        // feed_id in the draft.
        if (feed_id > 0) {
            //删除临时服务
            delTempService();
        }
    }

    public void showDialog(String alertMessage) {

        // Confirming deletes the local cover file and finishes; the negative listener does
        // nothing.
        builder.setMessage(alertMessage, 18);
        builder.setTitle(null, 0);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //删除照片
                if (finalUploadImageBean != null) {
                    File file = new File(finalUploadImageBean.getImageUrl());
                    if (file.exists()) {
                        file.delete();
                    }
                }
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

    public void showDialogIsUpload() {
        // Reached only from checkUpload when at least one image failed and at least one succeeded.
        // "Continue" publishes with the list as it stands.
        builder.setMessage("图片列表中存在上传的失败的图片,继续发布图片将会丢失，是否继续.", 15);
        builder.setTitle(null, 0);
        builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                smallDialog.show();
                pushlishService();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create();
    }

    public void setServiceDraft() {

        //服务地区
        serviceDraftEntity.setAddress(address);
        // Copies every section's current values into serviceDraftEntity, whether or not that
        // section is complete, so a partial draft keeps whatever was entered.
        serviceDraftEntity.setDetail_address(inputAddress);
        serviceDraftEntity.setAddress_type(address_type);
        serviceDraftEntity.setArea_id(area_id);

        serviceDraftEntity.setContent(serviceTitle);
        serviceDraftEntity.setDescription(serviceDetail);//详情
        serviceDraftEntity.setWarm_prompt(warm_prompt);
        serviceDraftEntity.setUnsubscribe_terms(unsubscribe_terms);
        serviceDraftEntity.setFile_remarks(remarks);
        serviceDraftEntity.setLabel(serviceTags);
        serviceDraftEntity.setPrice_type(servicePriceType);
        serviceDraftEntity.setLatitude(latitude);
        serviceDraftEntity.setLongitude(longitude);
        serviceDraftEntity.setPrices(priceEntities);
        // time is in milliseconds and is the delete key; show_time is whole seconds. If the clock
        // read 12345678 ms, show_time would be "12345".
        serviceDraftEntity.setTime(System.currentTimeMillis() + "");
        serviceDraftEntity.setShow_time(System.currentTimeMillis() / 1000 + "");
        serviceDraftEntity.setList_tag(list_tag);
        serviceDraftEntity.setService_type(serviceType);
        List<ServiceImageEntity> imageAddressList = new ArrayList<>();
        // Each entry of the static Bimp.address list becomes one ServiceImageEntity, stored
        // through its remark field.
        for (int i = 0; i < Bimp.address.size(); i++) {
            ServiceImageEntity imageAddressEntity = new ServiceImageEntity();
            imageAddressEntity.setRemark(Bimp.address.get(i));
            imageAddressList.add(imageAddressEntity);
        }
        serviceDraftEntity.setFile_address(imageAddressList);

        serviceDraftEntity.setHeadpic(finalUploadImageBean);
        serviceDraftEntity.setUploadImageBeen(uploadImageBeanList);

    }
    //</editor-fold>

    /**
     * 跳转数据
     */
    public void initIntentData() {
        Intent intent = getIntent();
        // feed_id becomes 0 when the extra is absent. A non-zero value starts a fetch of that
        // service; on success modifyFragment fills every tab.
        isModify = intent.getBooleanExtra("is_modify", false);
        feed_id = intent.getIntExtra("feed_id", 0);
        if (feed_id != 0) {
            //获取当前服务信息
            smallDialog.show();
            tv_title_center.setText("修改服务");
            new RequestGetServiceDetail(feed_id, isModify, new RequestGetServiceDetail.IGetServiceDeatail() {
                @Override
                public void onSuccess(final ModelWeibo weibo) {
                    smallDialog.dismiss();
                    // Stored in the static field because modifyFragment reads its data from there
                    // and takes no argument.
                    CreateServiceActivity.weibo = weibo;

                    modifyFragment();

                }

                @Override
                public void onFailure() {
                    smallDialog.dismiss();
                    ToastUtils.showToast("获取服务失败..");
                }
            });

        }

        // getStringExtra returns null when an extra is absent, so these fields may now be null
        // instead of their empty-string defaults.
        serviceJson = intent.getStringExtra("serviceJson");
        serviceDraftId = intent.getStringExtra("serviceDraftId");
        if (StringUtil.isNotEmpty(serviceJson)) {
            modifyDraftFragment(serviceJson);
        }

        //进入新建服务则初始化
        if (!isModify) {
            // A new service gets a server temporary service. Its reply overwrites feed_id when it
            // carries one.
            createTempService();
        }
    }

    /**
     * 修改草稿箱数据,修改fragment
     */
    public void modifyDraftFragment(final String json) {
        // Each section found in the draft is copied into the fields, its flag set, its check mark
        // shown and its fragment filled. Any exception is only printed, so sections restored
        // before the failure stay restored.
        try {

            Gson gson = new Gson();
            serviceDraftEntity = gson.fromJson(json, ServiceDraftEntity.class);
            if (serviceDraftEntity != null) {
                if (StringUtil.isNotEmpty(serviceDraftEntity.getContent())) {
                    //标题
                    serviceTitle = serviceDraftEntity.getContent();
                    iv_title.setVisibility(View.VISIBLE);
                    isTitleFinished = true;
                    fragmentPublishTitle.setModify(serviceTitle);
                }
                // Details count as present when any one of the three texts is non-empty; all three
                // are then copied, even the empty ones.
                if (StringUtil.isNotEmpty(serviceDraftEntity.getDescription()) || StringUtil.isNotEmpty(serviceDraftEntity.getWarm_prompt()) || StringUtil.isNotEmpty(serviceDraftEntity.getUnsubscribe_terms())) {
                    //详情
                    serviceDetail = serviceDraftEntity.getDescription();
                    warm_prompt = serviceDraftEntity.getWarm_prompt();
                    unsubscribe_terms = serviceDraftEntity.getUnsubscribe_terms();
                    isDetailFinished = true;
                    iv_detail.setVisibility(View.VISIBLE);
                    fragmentPublishDetail.setModify(serviceDetail, warm_prompt, unsubscribe_terms);
                }

                // The price section needs a non-empty price list. Service type and price type are
                // restored only along with it, because the price fragment takes all three
                // together.
                if (serviceDraftEntity.getPrices() != null && serviceDraftEntity.getPrices().size() > 0) {
                    //价格
                    priceEntities = serviceDraftEntity.getPrices();
                    servicePriceType = serviceDraftEntity.getPrice_type();
                    serviceType = serviceDraftEntity.getService_type();
                    iv_price.setVisibility(View.VISIBLE);
                    isPriceFinished = true;

                    fragmentPublishPrice.setExternalData(serviceType == 1, servicePriceType == 1, priceEntities);
                }

                if (StringUtil.isNotEmpty(serviceDraftEntity.getAddress()) || StringUtil.isNotEmpty(serviceDraftEntity.getArea_id() + "")) {
                    longitude = serviceDraftEntity.getLongitude();
                    latitude = serviceDraftEntity.getLatitude();
                    //地址
                    address_type = serviceDraftEntity.getAddress_type();
                    address = serviceDraftEntity.getAddress();
                    inputAddress = serviceDraftEntity.getDetail_address();
                    area_id = serviceDraftEntity.getArea_id() + "";
                    iv_address.setVisibility(View.VISIBLE);
                    isAddressFinished = true;
                    fragmentPublishAddress.setMoidfy(address_type, address, inputAddress, area_id, latitude, longitude);
                }
                if (serviceDraftEntity.getList_tag() != null && serviceDraftEntity.getList_tag().size() > 0) {
                    //类型
                    list_tag = serviceDraftEntity.getList_tag();
                    serviceTags = serviceDraftEntity.getLabel();
                    // The fragment wants label entities, so each saved tag's id and name are
                    // copied into one.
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

                if (serviceDraftEntity.getUploadImageBeen() != null && serviceDraftEntity.getUploadImageBeen().size() > 0) {
                    // The draft's image list replaces the field entirely, and the cover below is
                    // paired with that same list.
                    uploadImageBeanList = serviceDraftEntity.getUploadImageBeen();
                    fragmentPublishUpload.setDraftData(serviceDraftEntity.getUploadImageBeen());
                }
                if (serviceDraftEntity.getHeadpic() != null) {
                    //封面图
                    isUploadHeadFinished = true;
                    finalUploadImageBean = serviceDraftEntity.getHeadpic();
                    fragmentPublishUpload.setHeadDraftData(finalUploadImageBean, uploadImageBeanList);
                }

                // The upload check mark needs a cover and at least three images whose first three
                // all have remarks. For example, with four images where only the 1st, 2nd and 4th
                // have remarks, index ends at 2 and the section stays incomplete.
                if (uploadImageBeanList != null && uploadImageBeanList.size() > 0 && finalUploadImageBean != null) {
                    if (uploadImageBeanList.size() >= 3) {
                        //计算前三张中描述不为空的图片
                        int index = 0;
                        for (int i = 0; i < 3; i++) {
                            if (StringUtil.isNotEmpty(uploadImageBeanList.get(i).getRemark())) {
                                index++;
                            }
                        }
                        //描述是否都填完,只要有一个没填完就还是没完成
                        if (index >= 3) {
                            iv_upload.setVisibility(View.VISIBLE);
                            isUploadFinished = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 修改fragment
     */
    public void modifyFragment() {
        // Reads the static weibo. A null service, unparsable coordinates or a non-numeric label id
        // throws, is logged, and stops before the fragments are filled. Fields already assigned
        // keep their new values.
        try {

            serviceTitle = weibo.getContent();
            serviceDetail = weibo.getService().getDescription();
            warm_prompt = weibo.getService().getWarm_prompt();
            unsubscribe_terms = weibo.getService().getUnsubscribe_terms();

            longitude = Double.parseDouble(weibo.getLongitude());
            latitude = Double.parseDouble(weibo.getLatitude());
            //价格类型0 ：非精准 1：精准
            priceEntities = weibo.getService().getPrices();
            servicePriceType = weibo.getService().getPrice_type();
            address_type = weibo.getService().getAddress_type();
            address = weibo.getAddress();
            inputAddress = weibo.getService().getDetail_address();
            area_id = "" + weibo.getService().getArea_id();

            serviceType = weibo.getService().getService_type();

            // Title, price, type and address are marked complete without checking the values.
            // Details and the upload flags are left for the fragment callbacks to set.
            iv_title.setVisibility(View.VISIBLE);//标题
            iv_price.setVisibility(View.VISIBLE);//价格
            iv_type.setVisibility(View.VISIBLE);//类型
            iv_address.setVisibility(View.VISIBLE);//地址

            isTitleFinished = true;
            isPriceFinished = true;
            isTypeFinished = true;
            isAddressFinished = true;
            // Loaded data counts as unchanged; the first fragment callback afterwards sets this
            // back to true.
            isCancelModify = false;

            ArrayList<WeiboServiceExtEntity.LableEntity> lableEntities = weibo.getService().getLabel();
            list_tag.clear();
            for (int i = 0; i < lableEntities.size(); i++) {
                ModelMyTag tag = new ModelMyTag();
                // Label ids arrive as text and are parsed to int for ModelMyTag.
                tag.setTag_id(Integer.parseInt(lableEntities.get(i).getId()));
                tag.setTag_name(lableEntities.get(i).getTitle());
                list_tag.add(tag);
            }

            serviceTags = "";
            // Joins ids with commas and no trailing separator. For example, ids 3, 7 and 12 give
            // "3,7,12".
            for (int i = 0; i < list_tag.size(); i++) {
                if (i != 0) {
                    serviceTags += "," + list_tag.get(i).getTag_id();
                } else {
                    serviceTags += list_tag.get(i).getTag_id();
                }
            }

            // Every fragment is filled only after all the fields above parse without error.
            fragmentPublishUpload.setModify(weibo.getAttachImage(), smallDialog, weibo.getRemarks(), weibo.getService().getTitle_pic());
            fragmentPublishTitle.setModify(serviceTitle);
            fragmentPublishDetail.setModify(serviceDetail, warm_prompt, unsubscribe_terms);
            fragmentPublishPrice.setExternalData(serviceType == 1, servicePriceType == 1, priceEntities);
            fragmentPublishType.setModify(lableEntities);
            fragmentPublishAddress.setMoidfy(address_type, address, inputAddress, area_id, latitude, longitude);


        } catch (Exception e) {
            Log.i("ActivityCreateService ", "error   " + e);
        }


    }

    private void checkUpload(boolean isUpload) {
        // A throwaway EditText is passed only to satisfy the helper's signature for hiding the
        // keyboard.
        SociaxUIUtils.hideSoftKeyboard(this, new EditText(this));
        // Checks run in this order: title, cover, the detail-image flag, the image count, remarks
        // on the first three images, type, details, price, then address. The first failure
        // switches to that tab, shows a toast and returns.
        if (!isTitleFinished) {
            //标题
            if (currentFragment != fragmentPublishTitle) {
                showFragment(fragmentPublishTitle);
            }
            // A non-empty title with the flag still false is treated as text made only of spaces.
            if (!StringUtil.isEmpty(serviceTitle)) {
                ToastUtils.showToast("请填写空格以外的文字");
            } else {
                ToastUtils.showToast("请填写服务标题");
            }
            return;
        } else if (!isUploadHeadFinished) {
            //封面图
            if (currentFragment != fragmentPublishUpload) {
                showFragment(fragmentPublishUpload);
            }
            ToastUtils.showToast("您还未上传封面图，需上传后方可进行后续操作");
            return;
        } else if (!isUploadFinished) {
            //服务详情
            if (currentFragment != fragmentPublishUpload) {
                showFragment(fragmentPublishUpload);
            }
            ToastUtils.showToast("请选择服务详情图片");

            return;
        } else if (uploadImageBeanList != null && uploadImageBeanList.size() < 3) {
            ToastUtils.showToast("您上传的图片不足3张");
            if (currentFragment != fragmentPublishUpload) {
                showFragment(fragmentPublishUpload);
            }

            return;
        } else {
            //描述是否都填完,只要有一个没填完就还是没完成
            if (uploadImageBeanList != null) {
                for (int i = 0; i < 3; i++) {
                    if (StringUtil.isEmpty(uploadImageBeanList.get(i).getRemark())) {
                        if (currentFragment != fragmentPublishUpload) {
                            showFragment(fragmentPublishUpload);
                        }
                        ToastUtils.showToast("需对前三张图片进行描述后方可提交");
                        return;
                    }
                }
            }

        }

        if (!isTypeFinished) {
            //服务类型
            if (currentFragment != fragmentPublishType) {
                showFragment(fragmentPublishType);
            }

            ToastUtils.showToast("请选择服务类型");
            return;
        } else if (!isDetailFinished) {
            //服务详情
            if (currentFragment != fragmentPublishDetail) {
                showFragment(fragmentPublishDetail);
            }

            ToastUtils.showToast("请将服务详情填写完整");
            return;
        } else if (!isPriceFinished) {
            //服务价格
            if (currentFragment != fragmentPublishPrice) {
                showFragment(fragmentPublishPrice);
            }
            ToastUtils.showToast("请添加服务价格");
            return;
        } else if (!isAddressFinished) {//服务地址
            if (currentFragment != fragmentPublishAddress) {
                showFragment(fragmentPublishAddress);
            }
            ToastUtils.showToast("请选择服务地点");
            return;
        }

        // The parameter shadows the field: the parameter chooses publish or preview, and the field
        // records that a publish has started.
        if (isUpload) {
            //发布则发布动态
            this.isUpload = true;
            /**
             * 1.处理草稿箱
             * 2.如果全部上传成功则直接发布，否则给出提示
             */
            if (!isModify) {
                // For a new service, the draft is written before publishing so a failed publish
                // still leaves a draft; onSuccess deletes it again.
                if (StringUtil.isNotEmpty(serviceJson) && StringUtil.isNotEmpty(serviceDraftId)) {
                    setServiceDraft();
                    SQLHelperWeiboDraft.getInstance(CreateServiceActivity.this).updateServiceDraft(serviceDraftEntity, serviceDraftId);
                } else {
                    if (StringUtil.isNotEmpty(serviceDraftEntity.getTime())) {
                        SQLHelperWeiboDraft.getInstance(CreateServiceActivity.this).delServiceDraft(serviceDraftEntity.getTime());
                    }
                    setServiceDraft();
                    SQLHelperWeiboDraft.getInstance(CreateServiceActivity.this).addServiceDraft(serviceDraftEntity);
                }
            }

            //判断集合中是否存在正在上传或上传失败的图片
            int isUploadSuccess = isUploadSuccess();
            //全部上传成功
            if (isUploadSuccess == 2) {
                //直接发布
                smallDialog.setCancelable(false);
                smallDialog.show();
                pushlishService();
            } else if (isUploadSuccess == 1) {
                ToastUtils.showToast("请等待图片上传完成..");
            } else if (isUploadSuccess == -1) {
                //判断有没有一个上传成功的
                if (isOneSuccess()) {
                    //弹出是否继续发布的提示框
                    showDialogIsUpload();
                } else {
                    ToastUtils.showToast("请至少提供一张上传成功的图片..");
                }
            }


        } else {
            //预览
            int uploadImageBeansize = uploadImageBeanList.size();
            attachs.clear();
            for (int i = 0; i < uploadImageBeansize; i++) {
                UploadImageBean uploadBean = uploadImageBeanList.get(i);
                ModelImageAttach modelImageAttach = new ModelImageAttach();
                modelImageAttach.setId(uploadBean.getAttach_id());
                modelImageAttach.setWeiboId(feed_id);
                modelImageAttach.setName(uploadBean.getImageUrl());
                modelImageAttach.setMiddle(uploadBean.getImageUrl());
                modelImageAttach.setSmall(uploadBean.getImageUrl());
                modelImageAttach.setOrigin(uploadBean.getImageUrl());
                modelImageAttach.setAttach_origin_height(uploadBean.getHeight());
                modelImageAttach.setAttach_origin_width(uploadBean.getWidth());
                modelImageAttach.setRemark(uploadBean.getRemark());
                attachs.add(modelImageAttach);
            }
            ModelWeibo modelWeibo = new ModelWeibo();
            modelWeibo.setContent(serviceTitle);
            modelWeibo.setRemarks((ArrayList<ServiceImageEntity>) remarks);
            modelWeibo.setAttachImage(attachs);
            modelWeibo.setAddress(address);
            modelWeibo.setType("postimage");


            WeiboServiceExtEntity serviceExtEntity = new WeiboServiceExtEntity();
            // setLabelList must run first to refill the shared weibolabelList from list_tag.
            setLabelList();
            serviceExtEntity.setLabel(weibolabelList);
            serviceExtEntity.setPrices((ArrayList<PriceEntity>) priceEntities);
            serviceExtEntity.setPrice_type(servicePriceType);
            serviceExtEntity.setDescription(serviceDetail);
            serviceExtEntity.setWarm_prompt(warm_prompt);
            serviceExtEntity.setUnsubscribe_terms(unsubscribe_terms);
            modelWeibo.setService(serviceExtEntity);


            ServicePreviewActivity.callActivity(CreateServiceActivity.this, modelWeibo);
        }

    }

    /**
     * Rebuilds weibolabelList from list_tag, turning each tag id into text.
     */
    private void setLabelList() {
        int size = list_tag.size();
        weibolabelList.clear();
        for (int i = 0; i < size; i++) {
            WeiboServiceExtEntity.LableEntity lableEntity = new WeiboServiceExtEntity.LableEntity();
            ModelMyTag modeltag = list_tag.get(i);
            lableEntity.setId(modeltag.getTag_id() + "");
            lableEntity.setTitle(modeltag.getTag_name());
            weibolabelList.add(lableEntity);
        }

    }

    /**
     * Reused buffers, cleared and refilled on each preview.
     */
    ListData<ModelImageAttach> attachs = new ListData<>();
    ArrayList<WeiboServiceExtEntity.LableEntity> weibolabelList = new ArrayList<>();

    /**
     * 判断是否正在上传或有上传的失败的图片
     *
     * @return 1：正在上传，-1：存在上传失败的图片，2：全部上传成功
     */
    private int isUploadSuccess() {
        // The first item whose status is not 2 decides the result, in list order. For example,
        // statuses [2, -1, 1] return -1. Any other status value is skipped, and an empty list
        // returns 2.
        int uploadImageBeanListSize = uploadImageBeanList.size();
        for (int i = 0; i < uploadImageBeanListSize; i++) {
            UploadImageBean uploadImageBean = uploadImageBeanList.get(i);
            if (uploadImageBean.getUploadStatus() != 2) {
                if (uploadImageBean.getUploadStatus() == 1) {
                    //正在上传中
                    return 1;
                } else if (uploadImageBean.getUploadStatus() == -1) {
                    //集合中存在上传失败的图片
                    return -1;
                }
            }

        }
        //全部上传成功
        return 2;
    }

    /**
     * 判断有没有一个上传成功的
     */
    private boolean isOneSuccess() {
        // True as soon as any image has status 2; false for an empty list.
        int uploadImageBeanListSize = uploadImageBeanList.size();
        for (int i = 0; i < uploadImageBeanListSize; i++) {
            UploadImageBean uploadImageBean = uploadImageBeanList.get(i);
            if (uploadImageBean.getUploadStatus() == 2) {
                return true;
            }
        }
        return false;
    }


    /**
     * 切换Fragment，并高亮对应的选项
     *
     * @param currentFragment
     */
    public void showFragment(Fragment currentFragment) {
        // The parameter shadows the field of the same name. this.currentFragment still refers to
        // the old fragment until the last line, which is what the hide calls depend on.
        initRlStatus();
        if (currentFragment == fragmentPublishTitle) {
            rl_title.setBackgroundResource(R.color.msy_theme_deep_color);
            tv_title.setTextColor(getResources().getColor(R.color.msy_white_text_color));
            tv_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.highlight_title, 0, 0, 0);
        } else if (currentFragment == fragmentPublishUpload) {
            rl_upload.setBackgroundResource(R.color.msy_theme_deep_color);
            tv_upload.setTextColor(getResources().getColor(R.color.msy_white_text_color));
            tv_upload.setCompoundDrawablesWithIntrinsicBounds(R.drawable.highlight_pictureupload, 0, 0, 0);
        } else if (currentFragment == fragmentPublishType) {
            rl_type.setBackgroundResource(R.color.msy_theme_deep_color);
            tv_type.setTextColor(getResources().getColor(R.color.msy_white_text_color));
            tv_type.setCompoundDrawablesWithIntrinsicBounds(R.drawable.highlight_servicetype, 0, 0, 0);
        } else if (currentFragment == fragmentPublishDetail) {
            rl_detail.setBackgroundResource(R.color.msy_theme_deep_color);
            tv_detail.setTextColor(getResources().getColor(R.color.msy_white_text_color));
            tv_detail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.highlight_servicedetails, 0, 0, 0);
        } else if (currentFragment == fragmentPublishPrice) {
            rl_price.setBackgroundResource(R.color.msy_theme_deep_color);
            tv_price.setTextColor(getResources().getColor(R.color.msy_white_text_color));
            tv_price.setCompoundDrawablesWithIntrinsicBounds(R.drawable.highlight_serviceprice, 0, 0, 0);
        } else if (currentFragment == fragmentPublishAddress) {
            rl_address.setBackgroundResource(R.color.msy_theme_deep_color);
            tv_address.setTextColor(getResources().getColor(R.color.msy_white_text_color));
            tv_address.setCompoundDrawablesWithIntrinsicBounds(R.drawable.highlight_servicelocation, 0, 0, 0);
        }
        transaction = getSupportFragmentManager().beginTransaction();
        // A fragment is added on its first visit and only shown on later visits, so each one keeps
        // its own state across tab switches.
        if (!currentFragment.isAdded()) {
            transaction.hide(this.currentFragment).add(R.id.fragment_container, currentFragment);
        } else {
            transaction.hide(this.currentFragment).show(currentFragment);
        }
        transaction.commit();
        this.currentFragment = currentFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Camera, gallery and crop results go to the upload fragment; codes 123 and 5 go to the
        // address fragment. All of these are routed only for RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SelectImageListener.CAMERA_CODE:
                case SelectImageListener.LOCAL_CODE:
                case SelectImageListener.TAILOR_CODE://图片编辑裁剪后返回
                    fragmentPublishUpload.onActivityResult(requestCode, resultCode, data);
                    break;
                case 123:
                case 5:
                    fragmentPublishAddress.onActivityResult(requestCode, resultCode, data);
                    break;

                case PREVIEW_CODE: //预览中转
                    checkUpload(true);
                    break;
                default:
                    break;
            }
        }
        // Code 169 is forwarded whatever the result code, and setReplce(false) runs after every
        // result.
        if (requestCode == 169) {
            fragmentPublishUpload.onActivityResult(requestCode, resultCode, data);
        }
        fragmentPublishUpload.setReplce(false);
    }

    /**
     * 发布服务
     */
    private void pushlishService() {


        // Sends every field plus the cover and service type. The wait dialog is already showing
        // and is dismissed in both callbacks.
        new RequestPushLishService(isModify, feed_id, serviceTitle, serviceDetail, warm_prompt,
                unsubscribe_terms, list_tag, servicePriceType, priceEntities, address_type, latitude,
                longitude, address, inputAddress, area_id, uploadImageBeanList, new RequestPushLishService.iPushLishService() {
            @Override
            public void onSuccess(int code) {

                smallDialog.dismiss();
                //加载完成,删除草稿箱
                if (!isModify) {
                    // A draft opened by id is deleted by that id, parsed as an int; otherwise the
                    // row this screen inserted is deleted by its time key.
                    if (StringUtil.isNotEmpty(serviceDraftId)) {
                        SQLHelperWeiboDraft.getInstance(CreateServiceActivity.this).delWeiboDraft(Integer.parseInt(serviceDraftId));
                    } else {
                        SQLHelperWeiboDraft.getInstance(CreateServiceActivity.this).delServiceDraft(serviceDraftEntity.getTime());
                    }
                }


                // 2 shows the commit dialog, which closes the screen when confirmed; -2, 0 and 1
                // close it at once. Any other code leaves the screen open with the wait dialog
                // dismissed.
                if (code == SERVICE_STATE_EXAMINE) {
                    //审核中，弹出提示界面
                    commitedServiceDialog.show();
                } else if (code == SERVICE_STATE_NOT_PASS) {

                    finish();
                } else if (code == SERVICE_STATE_PASS) {
                    finish();
                } else if (code == SERVICE_STATE_DEL) {
                    finish();
                }
            }

            @Override
            public void onFailure(String msg) {
                smallDialog.dismiss();
                ToastUtils.showToast(msg);
            }
        }, finalUploadImageBean, serviceType);

    }

    @Override
    public void finish() {
        // Every exit, including discards, closes the application's database and reports RESULT_OK
        // to the caller.
        Quareto app = (Quareto) getApplicationContext();
        app.closeDb();
        setResult(RESULT_OK);
        super.finish();
    }


    private boolean detectionDescribe() {
        // True only when the first three images all have remarks. Callers must ensure the list
        // holds at least three items, and both callbacks check the size before calling this.
        boolean isUpload = true;
        for (int i = 0; i < 3; i++) {
            if (StringUtil.isEmpty(uploadImageBeanList.get(i).getRemark())) {
                isUpload = false;
                break;
            }
        }
        return isUpload;
    }

    @Override
    public void uploadFragmentListener(boolean isFinished, CopyOnWriteArrayList<UploadImageBean> uploadImageBeanList) {
        // The flag is stored even when false, and any callback counts as a change for the
        // modify-mode back prompt.
        this.isUploadFinished = isFinished;
        smallDialog.dismiss();

        isCancelModify = true;
        if (isFinished) {
            //显示对勾
            this.uploadImageBeanList = uploadImageBeanList;
            // The check mark also needs a cover, so this callback and the cover callback apply the
            // same rule and either one can turn it on once both parts are present.
            if (this.uploadImageBeanList != null && this.uploadImageBeanList.size() >= 3 && finalUploadImageBean != null && detectionDescribe()) {
                iv_upload.setVisibility(View.VISIBLE);
            } else {
                iv_upload.setVisibility(View.GONE);
            }
        } else {
            iv_upload.setVisibility(View.GONE);
        }


        //添加描述
        if (uploadImageBeanList != null && uploadImageBeanList.size() > 0) {
            remarks.clear();
            for (int i = 0; i < uploadImageBeanList.size(); i++) {
                ServiceImageEntity serviceImageEntity = new ServiceImageEntity();
                serviceImageEntity.setRemark(uploadImageBeanList.get(i).getRemark());
                remarks.add(serviceImageEntity);
            }
        }

    }


    @Override
    public void uploadHeadFragmentListener(boolean isFinished, UploadImageBean uploadImageBean) {

        // The cover is replaced only on success; on failure the previous cover bean stays in the
        // field while the flag turns false.
        this.isUploadHeadFinished = isFinished;
        smallDialog.dismiss();

        isCancelModify = true;
        if (isFinished) {
            this.finalUploadImageBean = uploadImageBean;
            if (uploadImageBeanList != null && uploadImageBeanList.size() >= 3 && finalUploadImageBean != null && detectionDescribe()) {
                iv_upload.setVisibility(View.VISIBLE);
            } else {
                iv_upload.setVisibility(View.GONE);
            }
        } else {
            iv_upload.setVisibility(View.GONE);
        }
    }

    @Override
    public void titleFragmentListener(boolean isFinished, String title) {
        this.isTitleFinished = isFinished;
        isCancelModify = true;
        // The title is stored even when incomplete, which lets checkUpload tell a title of only
        // spaces from an empty one.
        this.serviceTitle = title;
        if (isFinished) {

            iv_title.setVisibility(View.VISIBLE);
        } else {
            iv_title.setVisibility(View.GONE);
        }
    }

    @Override
    public void detailFragmentListener(boolean isFinished, String detail, String detailReason, String detailReturnConditions) {
        this.isDetailFinished = isFinished;
        isCancelModify = true;
        if (isFinished) {
            // The three texts are stored in both branches; only the check mark and flag differ.
            serviceDetail = detail;
            warm_prompt = detailReason;
            unsubscribe_terms = detailReturnConditions;
            iv_detail.setVisibility(View.VISIBLE);
        } else {
            serviceDetail = detail;
            warm_prompt = detailReason;
            unsubscribe_terms = detailReturnConditions;
            iv_detail.setVisibility(View.GONE);
        }
    }

    @Override
    public void typeFragmentListener(boolean isFinished, String tags, ArrayList<ModelMyTag> list_tag) {
        this.isTypeFinished = isFinished;
        isCancelModify = true;
        if (isFinished) {
            serviceTags = tags;
            this.list_tag = list_tag;
            iv_type.setVisibility(View.VISIBLE);
        } else {
            // Only serviceTags is cleared here; list_tag keeps its last value, and publishing and
            // preview read list_tag.
            serviceTags = "";
            iv_type.setVisibility(View.GONE);
        }
    }

    @Override
    public void addressFragmentListener(boolean isFinished, int address_type, double latitude, double longitude, String address, String inputAddress, String area_id) {
        this.isAddressFinished = isFinished;
        isCancelModify = true;

        // Address values are stored whether or not the section is complete, so drafts keep partial
        // input.
        this.address_type = address_type;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.inputAddress = inputAddress;
        this.area_id = area_id;
        if (isFinished) {

            iv_address.setVisibility(View.VISIBLE);
        } else {
            iv_address.setVisibility(View.GONE);
        }
    }


    public void createTempService() {
        // GET to WeiboExt/service_temp_create. A reply with status 1 and a non-empty feed_id sets
        // feed_id. Any other status shows the reply's msg, and parse errors are only printed.
        ApiHttpClient.get(this, new String[]{"WeiboExt", "service_temp_create"}, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                //加载网络失败
                ToastUtils.showToastBottom(R.string.net_fail);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (StringUtil.isNotEmpty(responseString)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        if (jsonObject.getInt("status") == 1) {
                            if (StringUtil.isNotEmpty(jsonObject.getString("feed_id"))) {
                                feed_id = jsonObject.getInt("feed_id");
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

    public void delTempService() {
        // Asks the server to clear the temporary service for the current feed_id. A non-1 status
        // shows the reply's msg.
        RequestParams params = new RequestParams();
        params.put("feed_id", feed_id);
        ApiHttpClient.get(this, new String[]{"WeiboExt", "service_temp_clear"}, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                //加载网络失败
                ToastUtils.showToastBottom(R.string.net_fail);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (StringUtil.isNotEmpty(responseString)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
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


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://覆盖返回键
                // Same rules as the back arrow. Returning true after opening a prompt consumes the
                // key so the framework does not close the screen.
                if (!isModify) {
                    if (isUploadHeadFinished || isUploadFinished || isTitleFinished || isDetailFinished || isPriceFinished || isTypeFinished || isAddressFinished) {
                        showDraftDialog();
                    } else {
                        return super.onKeyDown(keyCode, event);
                    }

                } else {
                    if (isCancelModify) {
                        showDialog("确定放弃修改服务吗？");
                    } else {
                        return super.onKeyDown(keyCode, event);
                    }
                }


                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        System.out.println("onStop");
    }

    @Override
    protected void onDestroy() {
        // The receiver registered in initView is released here.
        super.onDestroy();
        System.out.println("onDestroy");
        if (mHomeWatcherReceiver != null) {
            unregisterReceiver(mHomeWatcherReceiver);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        System.out.println("onSaveInstanceState");
        // Saving state also saves a draft, through the same insert or update rules as the save
        // button.
        saveServiceDraft();
    }

    @Override
    public void onChanged(boolean isComplete, boolean shouldChooseTime, boolean shouldContact2Maker, List<PriceEntity> data) {


        this.isPriceFinished = isComplete;
        isCancelModify = true;
        if (isComplete) {
            // shouldContact2Maker chooses the price type and shouldChooseTime chooses the service
            // type. For example, false and true give serviceType 2 and servicePriceType 1.
            servicePriceType = shouldContact2Maker ? 1 : 0;
            serviceType = shouldChooseTime ? 1 : 2;
            priceEntities = data;

            iv_price.setVisibility(View.VISIBLE);
        } else {
            iv_price.setVisibility(View.GONE);
        }

    }

    public void setPublishBtnText() {
        // All six flags except the cover flag must be true to show the first label; otherwise the
        // second label is shown.
        if (isAddressFinished && isPriceFinished && isTitleFinished && isTypeFinished && isUploadFinished && isDetailFinished) {
            tv_publish.setText("下一步");
        } else {
            tv_publish.setText("完成");
        }
    }
}
