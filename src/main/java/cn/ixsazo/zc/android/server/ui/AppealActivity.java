/*
 * Collects an appeal against an order: a reason chosen from a list fetched from the server, a
 * written explanation, a mobile number and up to nine images, and sends them to the server. On
 * submit the form is validated, then every selected image is compressed and uploaded. Only when
 * that upload reports status 1 are the returned attachment ids sent with the other fields to the
 * appeal endpoint. Images live in the static lists of Bimp, which the grid adapter draws. New
 * picks are staged in the static cache_address, cache_bmp and cache_max, decoded to bitmaps on a
 * background thread, and copied into Bimp by a main-thread Handler.
 */
package cn.ixsazo.zc.android.server.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.entity.UploadImgEntity;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.android.img.Bimp;
import cn.ixsazo.zc.t4.android.img.PhotoActivity;
import cn.ixsazo.zc.t4.android.popupwindow.PopupWindowSelectImage;
import cn.ixsazo.zc.t4.android.temp.SelectImageListener;
import cn.ixsazo.zc.t4.component.SmallDialog;
import cn.ixsazo.zc.t4.model.ModelAppealCategory;
import cn.ixsazo.zc.t4.unit.UnitSociax;
import cn.ixsazo.zc.unit.Compress;
import cn.ixsazo.zc.util.StringUtil;
import cn.ixsazo.zc.util.ToastUtils;
import cn.ixsazo.zc.widget.PreViewGridView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申诉商家
 */
public class AppealActivity extends QuaretoAbscractActivity {
    /**
     * Read from the "orderId" intent extra in initData and sent unchanged as order_id.
     */
    private String orderId;
    private ImageButton tv_title_left;
    private EditText et_appeal_telephone;
    private EditText et_appeal_detail;
    private Button submit;
    private LinearLayout appeal_ll_upload_photo;

    private AlertDialog.Builder builder = null;
    private AlertDialog dialog = null;

    /**
     * Screen width in pixels, read once in onCreate; ShowDialog makes the reason list half this
     * wide.
     */
    private int width;
    private ListviewAdapter adapters;

    private TextView appeal_select;
    /**
     * Category_id is set only when a reason is picked, or when the dialog is cancelled at index 0.
     * phone and explain are read from the inputs again on each submit click.
     */
    private String Category_id, phone, explain;
    private PreViewGridView pushlish_evaluation_gv_preview;
    private LinearLayout pushlish_evaluation_ll_grid_photo;
    private SelectedImgGridAdapter imageAdapter;

    private SelectImageListener listener_selectImage;//图片选择 拍照或者选择现有的图片
    /**
     * Staging area for images being added. cache_address holds the paths that should end up in
     * Bimp.address, cache_bmp the bitmaps decoded so far, and cache_max the index of the next path
     * to decode. Being static, they outlive an activity instance and are shared by the worker
     * thread in loading() and the Handler.
     */
    private static ArrayList<String> cache_address = new ArrayList<String>();// 初始化address
    private static List<Bitmap> cache_bmp = new ArrayList<Bitmap>();//初始化bmp
    private static int cache_max = 0;

    /**
     * List of uploaded attachment ids, each followed by a comma; uploadImage rebuilds it before
     * each Submit call.
     */
    private String attach_id = "";
    private SmallDialog smallDialog;//加载中对话框

    private ArrayList<ModelAppealCategory> categoryList;
    /**
     * Index of the reason drawn as checked in the list. It starts at 0, so the first row appears
     * checked before any choice is made.
     */
    private int checkedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreateNoTitle(savedInstanceState);
        width = getWindowManager().getDefaultDisplay().getWidth();
        initView();
        initData();
        initListen();
        // Fetches the reasons at once so the picker can open without waiting; tapping the picker
        // retries the fetch if the list is still empty.
        getCategorylist();
    }

    public void initView() {
        appeal_select = (TextView) findViewById(R.id.appeal_select);
        et_appeal_detail = (EditText) findViewById(R.id.et_appeal_detail);
        et_appeal_telephone = (EditText) findViewById(R.id.et_appeal_telephone);
        submit = (Button) findViewById(R.id.submit);

        appeal_ll_upload_photo = (LinearLayout) findViewById(R.id.appeal_ll_upload_photo);
        pushlish_evaluation_ll_grid_photo = (LinearLayout) findViewById(R.id.pushlish_evaluation_ll_grid_photo);

        tv_title_left = (ImageButton) findViewById(R.id.tv_title_left);
        pushlish_evaluation_gv_preview = (PreViewGridView) findViewById(R.id.pushlish_evaluation_gv_preview);
    }

    @Override
    public String getTitleCenter() {
        return null;
    }

    public void initData() {
        orderId = getIntent().getStringExtra("orderId");

        smallDialog = new SmallDialog(this, getString(R.string.please_wait));
        smallDialog.setCanceledOnTouchOutside(false);

        if (listener_selectImage == null) {//监听 拍照还是从图库选择
            listener_selectImage = new SelectImageListener(this);
        }

        // Creating the adapter here also creates its Handler on the main thread, which lets
        // loading() deliver results to the UI. With an empty static cache, the first update finds
        // 0 equal to 0 at once, and the Handler sets Bimp to empty.
        imageAdapter = new SelectedImgGridAdapter(this, pushlish_evaluation_gv_preview);
        pushlish_evaluation_gv_preview.setAdapter(imageAdapter);
        imageAdapter.update();
    }

    public void initListen() {
        appeal_select.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no reasons loaded yet, a tap fetches them again instead of opening an empty
                // list.
                if (categoryList != null && categoryList.size() > 0) {
                    ShowDialog();
                } else {
                    getCategorylist();
                }
            }
        });

        tv_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                phone = et_appeal_telephone.getText().toString();
                explain = et_appeal_detail.getText().toString();
                // The checks run in a fixed order and stop at the first failure, so only one toast
                // appears; the upload starts only when all four pass.
                boolean isphone = StringUtil.isMobileNO(phone);

                if (StringUtil.isEmpty(Category_id)) {
                    Toast.makeText(AppealActivity.this, "请原因选择申诉", Toast.LENGTH_SHORT).show();
                } else if (StringUtil.isEmpty(explain)) {
                    Toast.makeText(AppealActivity.this, "请填写申诉说明", Toast.LENGTH_SHORT).show();
                } else if (StringUtil.isEmpty(phone)) {
                    Toast.makeText(AppealActivity.this, "请填写申诉联系方式", Toast.LENGTH_SHORT).show();
                } else if (!isphone) {
                    Toast.makeText(AppealActivity.this, "联系电话格式不正确", Toast.LENGTH_SHORT).show();
                } else {
                    uploadImage();
                }
            }
        });

        appeal_ll_upload_photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new PopupWindowSelectImage(AppealActivity.this, pushlish_evaluation_gv_preview, listener_selectImage);
            }
        });

        pushlish_evaluation_gv_preview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击最后的添加格则选择图片，否则全屏查看
                if (position == Bimp.bmp.size()) {
                    new PopupWindowSelectImage(AppealActivity.this, pushlish_evaluation_gv_preview, listener_selectImage);
                } else {
                    Intent intent = new Intent(getApplicationContext(),
                            PhotoActivity.class);
                    intent.putExtra("ID", position);
                    // 169 is the request code that onActivityResult treats as a return from the
                    // full-screen viewer.
                    startActivityForResult(intent, 169);
                }
            }
        });
    }

    /**
     * Second step of a submit, called only from uploadImage after the images are uploaded. The
     * loading dialog shown there stays up until this request ends.
     */
    public void Submit() {
        System.out.println("开始提交--");
        RequestParams params = new RequestParams();
        params.put("order_id", orderId);
        params.put("category_id", Category_id);
        params.put("explain", explain);
        params.put("phone", phone);
        params.put("attach_id", attach_id);
        ApiHttpClient.get(new String[]{"AppealExt", "add"}, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  final String responseString) {
                Log.i("TAG", "arg2    " + responseString);
                // Posting to the button's view runs the result handling on the main thread, where
                // the dialog is dismissed, toasts are shown and the screen is closed. A status of
                // 1 closes the screen with RESULT_OK; any other status, or a body that is not
                // JSON, keeps the form so the user can try again.
                submit.post(new Runnable() {

                    @Override
                    public void run() {
                        smallDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            if (jsonObject.getInt("status") == 1) {
                                ToastUtils.showToast("提交申诉成功！");
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                ToastUtils.showToast("提交失败！请重试！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showToast("提交失败！请重试！");
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                smallDialog.dismiss();
                ToastUtils.showToast("提交失败！请重试！");
            }
        });
    }

    /**
     * First step of a submit. Each path in Bimp.address is compressed and added under its own key,
     * so three images give file[0], file[1] and file[2]. The dialog shown here is dismissed by
     * whichever request ends the chain.
     */
    private void uploadImage() {
        smallDialog.show();
        RequestParams params = new RequestParams();
        for (int i = 0; i < Bimp.address.size(); i++) {
            params.put("file[" + i + "]", Compress.compressPic(new File(Bimp.address.get(i))));
        }
        ApiHttpClient.post(new String[]{"WeiboExt", "upload_image"},
                params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        System.out.println("上传图片成功--");
                        Gson gson = new Gson();
                        UploadImgEntity uploadImgEntity = gson.fromJson(responseString,
                                UploadImgEntity.class);
                        // Only a status of 1 goes on to Submit. Any other status, or a failed
                        // request, dismisses the dialog and leaves the form as it was.
                        if (uploadImgEntity.getStatus() == 1) {
                            // The returned ids are joined with a trailing comma. For example, ids
                            // 12 and 15 give "12,15,". attach_id is reset first, because every
                            // submit uploads all the images again.
                            attach_id = "";
                            for (int i = 0; i < uploadImgEntity.getAttach_id().length; i++) {
                                attach_id += uploadImgEntity.getAttach_id()[i] + ",";
                            }
                            Submit();
                        } else {
                            smallDialog.dismiss();
                            ToastUtils.showToast("上传图片失败！请重试！");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        smallDialog.dismiss();
                        ToastUtils.showToast("上传图片失败！请重试！");
                    }
                });
    }

    /**
     * Loads the reasons into categoryList. The dialog is shown only when it is not already
     * visible, so a call made while another request holds it does not show it twice.
     */
    public void getCategorylist() {

        if (smallDialog != null && !smallDialog.isShowing()) {
            smallDialog.show();
        }
        RequestParams params = new RequestParams();
        ApiHttpClient.get(new String[]{"AppealExt", "categorylist"}, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, final String json) {
                // The dismiss is posted to the picker view so it runs on the main thread.
                appeal_select.post(new Runnable() {

                    @Override
                    public void run() {
                        smallDialog.dismiss();
                    }
                });
                // An empty body or status 0 leaves categoryList as it was and shows a toast; any
                // other status replaces the list with the "data" array. A malformed body is only
                // logged, so if the list stays empty the next tap on the picker fetches again.
                Gson gson = new Gson();
                try {
                    if (StringUtil.isEmpty(json)) {
                        ToastUtils.showToast("获取申诉原因失败！");
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(json);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        ToastUtils.showToast("获取申诉原因失败！");
                    } else {
                        String data = jsonObject.getString("data");
                        // The TypeToken carries the generic List<ModelAppealCategory> type, so
                        // Gson builds ModelAppealCategory items.
                        categoryList = gson.fromJson(data, new TypeToken<List<ModelAppealCategory>>() {
                        }.getType());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                smallDialog.dismiss();
                ToastUtils.showToast("获取申诉原因失败！");
            }
        });
    }

    /**
     * 选择申诉理由
     */
    @SuppressLint("InflateParams")
    public void ShowDialog() {
        // Builds a new dialog and adapter on each call. It is reached only when categoryList is
        // non-empty, which the adapter and the cancel handler rely on.
        View view = LayoutInflater.from(this).inflate(R.layout.appeal_resion_dialog, null);
        ListView listview = (ListView) view.findViewById(R.id.formcustomspinner_list);
        adapters = new ListviewAdapter(AppealActivity.this);
        listview.setAdapter(adapters);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a row records its index, stores its id as Category_id, shows its title
                // in the picker and closes the dialog.
                checkedIndex = position;
                Category_id = categoryList.get(position).getId();
                appeal_select.setText(categoryList.get(position).getTitle());
                dialog.dismiss();
            }
        });

        builder = new AlertDialog.Builder(this, R.style.info_dialog);
        dialog = builder.create();
        // Cancelling while checkedIndex is still 0 applies the first reason, so dismissing the
        // dialog without a choice selects that reason. A cancel after another row was picked keeps
        // that choice.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (checkedIndex == 0) {
                    Category_id = categoryList.get(checkedIndex).getId();
                    appeal_select.setText(categoryList.get(checkedIndex).getTitle());
                }
            }
        });
        // The content is half the screen wide, for example 540 px on a 1080 px screen, and as tall
        // as the list needs.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                new Double(width * 0.5).intValue(),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.addContentView(view, params);
        dialog.show();
    }

    /**
     * 申诉原因适配器
     */
    public class ListviewAdapter extends BaseAdapter {

        private Context context;

        public ListviewAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reads categoryList directly, so the adapter must only be built once the list is
            // loaded, as the picker click ensures.
            return categoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A row view is inflated only when none is recycled; a recycled row reuses the holder
            // stored in its tag.
            if (convertView == null && categoryList.size() != 0) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(this.context).inflate(
                        R.layout.appeal_resion_dialog_item, null);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.itemText);
                viewHolder.rad = (TextView) convertView.findViewById(R.id.radio_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The unchecked background is set first, because a recycled row may still show the
            // check from another position.
            viewHolder.rad.setBackgroundResource(R.drawable.cb_phone_normal);
            if (checkedIndex == position) {
                viewHolder.rad.setBackgroundResource(R.drawable.cb_phone_checked);
            }

            viewHolder.textView.setText(categoryList.get(position).getTitle());
            return convertView;
        }

        public class ViewHolder {
            public TextView textView;
            public TextView rad;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_appeal;
    }

    /**
     * 自己写的适配器,目前在这里用于图片上传或者拍照后的显示
     */
    @SuppressLint("HandlerLeak")
    public class SelectedImgGridAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater inflater;
        private GridView mgridViwew;
        /**
         * Five dp converted to pixels; it is subtracted from each side of a cell.
         */
        private int horizontalSpacing;//在gridview中控制间距使用
        private int selectedPosition = -1;

        public SelectedImgGridAdapter(Context mContext, GridView gridView) {

            this.mContext = mContext;
            inflater = LayoutInflater.from(mContext);
            mgridViwew = gridView;
            horizontalSpacing = UnitSociax.dip2px(mContext, 5);
        }

        public void update() {
            loading();
        }

        @Override
        public int getCount() {
            int count = 0;
            // The cell count is the image count plus one add cell, capped at nine. No images give
            // 1 cell, four give 5, and nine give 9 with no add cell.
            if (Bimp.bmp.size() == 0) {
                count = 1;
            } else if (Bimp.bmp.size() == 9) {
                count = 9;
            } else {
                count = (Bimp.bmp.size() + 1);
            }
            mgridViwew.setNumColumns(3);//列数
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grid_new,
                        parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //按照间距，确定图片大小
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mgridViwew.getWidth() / 3 - horizontalSpacing, mgridViwew.getWidth() / 3 - horizontalSpacing);
            holder.image.setLayoutParams(params);
            // The position equal to the number of paths is the add cell; every other position
            // loads the image at its path. Bimp.address must therefore stay as long as Bimp.bmp,
            // so the cells match getCount.
            if (position == Bimp.address.size()) {
                Glide.with(mContext).load(R.drawable.icon_addpic_unfocused).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(holder.image);
            } else {
                Glide.with(mContext).load(Bimp.address.get(position)).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(holder.image);
            }
            return convertView;
        }

        public void clearBtm() {
            Bimp.bmp.clear();
            imageAdapter.notifyDataSetChanged();
        }

        public class ViewHolder {
            public ImageView image;
        }

        /**
         * Built by the no-argument constructor on the thread that creates the adapter, which is
         * the main thread in initData, so its messages are handled there.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Sent by loading() once every staged path has been handled. It replaces the
                    // contents of Bimp with the cache, then empties the cache so the next pick
                    // starts from an empty stage.
                    case 1:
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
                        // An arg1 of -1 shows the failure toast; any other value shows the success
                        // toast.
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
         * Starting at cache_max, decodes each staged path with Bimp.revitionImageSize and appends
         * the bitmap to cache_bmp. When cache_max reaches the path count, it sends message 1 and
         * stops. If cache_max is already past the count, it stops with no message and Bimp is left
         * unchanged. For example, two staged images with cache_max 2 plus one new camera path give
         * three paths: one is decoded, then the Handler publishes all three.
         */
        public void loading() {
            isUpdate = true;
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
                            break;
                        } else {
                            try {
                                String path = cache_address.get(cache_max);
                                Bitmap bm = Bimp.revitionImageSize(path);
                                cache_bmp.add(bm);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        cache_max++;
                    }
                }
            }).start();
        }
    }

    /**
     * Set by loading() and cleared by the worker after it sends its message, which ends the loop;
     * both threads use it.
     */
    private boolean isUpdate = true;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 判断是否有图片数据
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // For a camera result, the current Bimp contents are staged first so the new photo
                // is added after them, and the worker decodes only the new path. The upload button
                // is swapped for the grid only when a path came back.
                case SelectImageListener.CAMERA_CODE:
                    setCacheForBimpByAdress();
                    String path = listener_selectImage.getImagePath();
                    if (path != null) {
                        cache_address.add(path);
                        appeal_ll_upload_photo.setVisibility(View.GONE);
                        pushlish_evaluation_ll_grid_photo.setVisibility(View.VISIBLE);
                    }
                    imageAdapter.loading();
                    break;
                case SelectImageListener.LOCAL_CODE:
                    // For a gallery result, the returned list replaces the stage completely and
                    // cache_max is reset to 0, so every returned path is decoded. This replacement
                    // happens only while Bimp holds fewer than nine paths.
                    List<String> list = data.getStringArrayListExtra("select_result");
                    if (list != null && list.size() > 0) {
                        appeal_ll_upload_photo.setVisibility(View.GONE);
                        pushlish_evaluation_ll_grid_photo.setVisibility(View.VISIBLE);
                    }

                    if (Bimp.address.size() < 9) {
                        int size = list.size();
                        cache_address.clear();
                        cache_bmp.clear();
                        cache_max = 0;
                        for (int i = 0; i < size; i++) {
                            cache_address.add(list.get(i));
                        }
                    }
                    imageAdapter.loading();

                    break;
            }
        }
        if (requestCode == 169) { //从全屏显示页面返回
            // Runs for any result code: it stages whatever Bimp now holds and redraws the grid.
            setCacheForBimpByAdress();
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies Bimp into the cache, including Bimp.max as the next index to decode, so a following
     * loading() decodes only the paths added after the copy.
     */
    private void setCacheForBimpByAdress() {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Bimp's lists are static, so they are emptied here; otherwise the next screen that uses
        // them would start with these images.
        Bimp.bmp.clear();
        Bimp.address.clear();
        Bimp.max = 0;
    }

}
