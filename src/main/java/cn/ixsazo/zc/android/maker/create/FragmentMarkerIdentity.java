/*
 * Collects photos for an identity-verification step and shows them in a three-column grid. Already
 * uploaded attachments come first, then local images from Bimp's static lists, then an add tile.
 * Camera or gallery results arriving in onActivityResult are staged in the static cache lists.
 * SelectedImgGridAdapter.loading decodes them on a worker thread, and the adapter's handler copies
 * them back into Bimp on the main thread. After each activity result the fragment tells
 * OnMarkerFragmentListener whether any image exists. setModify and setFragmentListener affect
 * initData only when called before onCreateView, and the static lists are reset in onDetach.
 */
package cn.ixsazo.zc.android.maker.create;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.commonutils.DisplayUtil;
import cn.ixsazo.zc.entity.VerifyInfoEntity;
import cn.ixsazo.zc.t4.android.img.Bimp;
import cn.ixsazo.zc.t4.android.img.PhotoActivity;
import cn.ixsazo.zc.t4.android.img.UIImageLoader;
import cn.ixsazo.zc.t4.android.popupwindow.PopupWindowSelectImage;
import cn.ixsazo.zc.t4.android.temp.SelectImageListener;
import cn.ixsazo.zc.t4.component.SmallDialog;
import cn.ixsazo.zc.t4.unit.UnitSociax;
import cn.ixsazo.zc.util.StringUtil;
import cn.ixsazo.zc.util.ToastUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.yixia.camera.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentMarkerIdentity extends Fragment {
    private static final String TAG = FragmentMarkerIdentity.class.getSimpleName();


    private TextView tv_upload_photo_hint;
    private TextView tv_preview_hint;
    private TextView tv_upload_save;
    private TextView tv_upload_photo;
    private GridView noScrollgridview;
    private SelectedImgGridAdapter imageAdapter;
    private LinearLayout ll_upload_photo;
    private LinearLayout ll_grid_photo;

    /**
     * Created lazily in initData; after a camera result its getImagePath supplies the new file's
     * path.
     */
    private SelectImageListener listener_selectImage;
    /**
     * Staging list of paths waiting to be decoded. Because it is static, every instance of this
     * fragment shares it until onDetach clears it.
     */
    public static ArrayList<String> cache_address = new ArrayList<>();
    /**
     * Decoded bitmaps kept index-aligned with cache_address, so cache_bmp.get(i) belongs to
     * cache_address.get(i).
     */
    private static List<Bitmap> cache_bmp = new ArrayList<>();
    /**
     * Number of cache_address entries already decoded; loading's thread finishes when it equals
     * cache_address.size().
     */
    private static int cache_max = 0;

    private int photo_num = 0;
    /**
     * Handed unchanged to every identityFragmentListener call alongside the attachment list.
     */
    private Map<String, InputStream> mapUpload = new HashMap<>();

    /**
     * Loop flag for the decode thread: loading sets it true and the thread clears it once it posts
     * the finished message.
     */
    private boolean isUpdate = true;
    /**
     * Images already on the server; they occupy grid positions 0 to size-1 ahead of any local
     * image.
     */
    private List<VerifyInfoEntity.AttachmentEntity> attachment = new ArrayList<>();
    private SmallDialog smallDialog;
    private boolean isModify = false;
    private boolean canDeleted = true;
    private boolean isOrg;
    private OnMarkerFragmentListener fragmentListener;
    /**
     * Adds one tile to getCount and is passed to PhotoActivity as "canDeleted" when an attachment
     * is opened.
     */
    private boolean isEnable = true;

    /**
     * Framework recreation uses this constructor, which leaves isOrg false, so the
     * non-organisation hint is shown.
     */
    public FragmentMarkerIdentity() {}

    public FragmentMarkerIdentity(boolean isOrg) {
        this.isOrg = isOrg;

    }

    /**
     * The order matters: initView binds the views that initViewStatus, initData and initListener
     * all read, and initData builds imageAdapter before listeners or onResume use it.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_marker_identity, null);
        initView(view);
        initViewStatus();
        initData();
        initListener();
        return view;
    }

    public void initView(View v) {
        tv_upload_save = (TextView) v.findViewById(R.id.tv_upload_save);
        tv_upload_photo = (TextView) v.findViewById(R.id.tv_upload_photo);
        noScrollgridview = (GridView) v.findViewById(R.id.gv_preview);

        ll_upload_photo = (LinearLayout) v.findViewById(R.id.ll_upload_photo);
        ll_grid_photo = (LinearLayout) v.findViewById(R.id.ll_grid_photo);


        tv_upload_photo_hint = (TextView) v.findViewById(R.id.tv_upload_photo_hint);
        tv_preview_hint = (TextView) v.findViewById(R.id.tv_preview_hint);

    }

    public void initViewStatus() {
        // isOrg picks one of two hint texts, and each text is written to both the upload prompt
        // and the preview hint.
        if (isOrg) {
            tv_upload_photo_hint.setText("\u8bf7\u4e0a\u4f20\u4ee5\u4e0b\u8ba4\u8bc1\u6750\u6599\u5f71\u5370\u4ef6\uff1a\n\n\uff081\uff09\u5bf9\u63a5\u4eba\u8eab\u4efd\u8bc1\u5f71\u5370\u4ef6\u6b63\u53cd\u9762* \n\uff082\uff09\u8425\u4e1a\u6267\u7167\u5f71\u5370\u4ef6\u6b63\u53cd\u9762*\n\uff083\uff09\u4e3a\u4e86\u60a8\u7684\u8ba4\u8bc1\u7533\u8bf7\u66f4\u5feb\u7684\u901a\u8fc7\u5ba1\u6838\uff0c\u60a8\u8fd8\u53ef\u4ee5\u4e0a\u4f20\u673a\u6784\u4ee3\u7801\u8bc1\u3001\u7a0e\u52a1\u767b\u8bb0\u8bc1\u3001\u884c\u4e1a\u7ecf\u8425\u8bb8\u53ef\u8bc1\u7b49\u5176\u4ed6\u8d44\u8d28\u8bc1\u660e\u6750");
            tv_preview_hint.setText("\u8bf7\u4e0a\u4f20\u4ee5\u4e0b\u8ba4\u8bc1\u6750\u6599\u5f71\u5370\u4ef6\uff1a\n\n\uff081\uff09\u5bf9\u63a5\u4eba\u8eab\u4efd\u8bc1\u5f71\u5370\u4ef6\u6b63\u53cd\u9762* \n\uff082\uff09\u8425\u4e1a\u6267\u7167\u5f71\u5370\u4ef6\u6b63\u53cd\u9762*\n\uff083\uff09\u4e3a\u4e86\u60a8\u7684\u8ba4\u8bc1\u7533\u8bf7\u66f4\u5feb\u7684\u901a\u8fc7\u5ba1\u6838\uff0c\u60a8\u8fd8\u53ef\u4ee5\u4e0a\u4f20\u673a\u6784\u4ee3\u7801\u8bc1\u3001\u7a0e\u52a1\u767b\u8bb0\u8bc1\u3001\u884c\u4e1a\u7ecf\u8425\u8bb8\u53ef\u8bc1\u7b49\u5176\u4ed6\u8d44\u8d28\u8bc1\u660e\u6750");
        } else {
            tv_upload_photo_hint.setText("\u8bf7\u4e0a\u4f20\u4ee5\u4e0b\u8ba4\u8bc1\u6750\u6599\u5f71\u5370\u4ef6\uff1a\n\n\uff081\uff09\u8eab\u4efd\u8bc1\u5f71\u5370\u4ef6\u6b63\u53cd\u9762*\n\uff082\uff09\u4e3a\u4e86\u60a8\u7684\u8ba4\u8bc1\u7533\u8bf7\u66f4\u5feb\u7684\u901a\u8fc7\u5ba1\u6838\uff0c\u60a8\u8fd8\u53ef\u4ee5\u4e0a\u4f20\u5176\u4ed6\u8d44\u8d28\u8bc1\u660e\u6750\u6599\uff0c\u5982\uff1a\u5bfc\u6e38\u8bc1\u7b49");
            tv_preview_hint.setText("\u8bf7\u4e0a\u4f20\u4ee5\u4e0b\u8ba4\u8bc1\u6750\u6599\u5f71\u5370\u4ef6\uff1a\n\n\uff081\uff09\u8eab\u4efd\u8bc1\u5f71\u5370\u4ef6\u6b63\u53cd\u9762*\n\uff082\uff09\u4e3a\u4e86\u60a8\u7684\u8ba4\u8bc1\u7533\u8bf7\u66f4\u5feb\u7684\u901a\u8fc7\u5ba1\u6838\uff0c\u60a8\u8fd8\u53ef\u4ee5\u4e0a\u4f20\u5176\u4ed6\u8d44\u8d28\u8bc1\u660e\u6750\u6599\uff0c\u5982\uff1a\u5bfc\u6e38\u8bc1\u7b49");
        }
        StringUtil.setTextColorRed(tv_upload_photo_hint, "*");
        StringUtil.setTextColorRed(tv_preview_hint, "*");
    }

    /**
     * A new adapter is built each time the view is created. Exceptions here are only logged, so a
     * null fragmentListener in modify mode does not stop view creation.
     */
    public void initData() {
        try {
            if (listener_selectImage == null) {
                listener_selectImage = new SelectImageListener(getActivity());
            }

            imageAdapter = new SelectedImgGridAdapter(getActivity(), noScrollgridview);
            noScrollgridview.setAdapter(imageAdapter);
            // Modify mode hides the upload prompt and, when attachments exist, reports at once
            // that images are present.
            if (isModify) {
                //修改界面
                noScrollgridview.setEnabled(isModify);
                ll_upload_photo.setVisibility(View.GONE);
                if (attachment != null && attachment.size() > 0) {
                    fragmentListener.identityFragmentListener(true, mapUpload, attachment);
                }
            } else {
                ll_upload_photo.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.i("FragmentMarkIndentity", "error  " + e);
        }

        // Runs after the try block, so it replaces any dialog passed to setModify before
        // onCreateView.
        smallDialog = new SmallDialog(getActivity(), getActivity()
                .getString(R.string.please_wait));
        smallDialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Only stores the flag; getCount and the attachment click branch read it the next time the
     * grid is drawn or clicked.
     */
    public void setViewEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    /**
     * isShow is stored as isModify. These values are read by initData, so they take effect on the
     * next onCreateView.
     */
    public void setModify(boolean isOrg, boolean canDeleted, boolean isShow, List<VerifyInfoEntity.AttachmentEntity> attachment, SmallDialog smallDialog) {
        this.isOrg = isOrg;
        this.canDeleted = canDeleted;
        this.isModify = isShow;
        this.attachment = attachment;
        this.smallDialog = smallDialog;
    }

    public void setFragmentListener(OnMarkerFragmentListener fragmentListener) {
        this.fragmentListener = fragmentListener;
    }

    public void initListener() {

        tv_upload_photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The nine-image cap counts local bitmaps and server attachments together: 3
                // attachments plus 6 local images blocks the picker.
                if ((Bimp.bmp.size() + attachment.size()) < 9) {
                    new PopupWindowSelectImage(getActivity(), noScrollgridview,
                            listener_selectImage);
                } else
                    ToastUtils.showToast("最多选择9张照片..");
            }
        });

        // Grid positions map as in getView. With 2 attachments and 3 local images, positions 0-1
        // preview attachments, 2-4 preview local images, and 5 (3+2) is the add tile that opens
        // the picker.
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                if (attachment != null && attachment.size() > 0) {
                    if (position < attachment.size()) {
                        Intent intent = new Intent(getActivity(),
                                PhotoActivity.class);
                        intent.putExtra("ID", position);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("netImage", (Serializable) attachment);
                        intent.putExtras(bundle);
                        // Only this branch passes the delete permission, taken from isEnable, to
                        // PhotoActivity.
                        intent.putExtra("canDeleted", isEnable);
                        // Request code 169 makes onActivityResult resync Bimp and replace
                        // attachment with the list PhotoActivity returns.
                        startActivityForResult(intent, 169);
                    } else if (position == Bimp.bmp.size() + attachment.size()) {
                        if ((Bimp.bmp.size() + attachment.size()) < 9) {
                            new PopupWindowSelectImage(getActivity(), noScrollgridview,
                                    listener_selectImage, attachment.size());
                        } else
                            ToastUtils.showToast("最多选择9张照片..");
                    } else {
                        Intent intent = new Intent(getActivity(),
                                PhotoActivity.class);
                        intent.putExtra("ID", position);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("netImage", (Serializable) attachment);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 169);
                    }
                } else {
                    // Without attachments the add tile sits directly after the local images, at
                    // index Bimp.bmp.size().
                    if (position == Bimp.bmp.size()) {
                        int nNet = 0;
                        if (attachment != null) {
                            nNet = attachment.size();
                        }
                        if ((Bimp.bmp.size() + nNet) < 9) {
                            new PopupWindowSelectImage(getActivity(), noScrollgridview,
                                    listener_selectImage);
                        } else
                            ToastUtils.showToast("最多选择9张照片..");
                    } else {
                        Intent intent = new Intent(getActivity(),
                                PhotoActivity.class);
                        intent.putExtra("ID", position);
                        startActivityForResult(intent, 169);
                    }
                }
            }
        });
    }

    /**
     * Redraws the grid from Bimp's current static lists whenever the fragment comes back to the
     * foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Snapshotting Bimp first sets cache_max to Bimp.max, so the thread decodes only
                // the new camera path. For example, with 2 paths and max 2, adding the photo makes
                // 3 paths and only index 2 is decoded. If the path is null, loading finds
                // cache_max equal to the size and republishes the same lists.
                case SelectImageListener.CAMERA_CODE:
                    if (Bimp.address.size() < 9) {
                        setCacheForBimpByAdress();

                        String path = listener_selectImage.getImagePath();
                        if (path != null) {
                            cache_address.add(path);
                            ll_upload_photo.setVisibility(View.GONE);
                        }

                        imageAdapter.loading();
                    }
                    break;
                // The gallery result replaces the whole staging list and resets cache_max to 0.
                // Every returned path is decoded again: 4 paths means indices 0 to 3, and the
                // result becomes Bimp's full local selection.
                case SelectImageListener.LOCAL_CODE:
                    //获取选择的图片
                    List<String> list = data.getStringArrayListExtra("select_result");
                    if (list != null && list.size() > 0) {
                        ll_upload_photo.setVisibility(View.GONE);
                    }

                    if (Bimp.address.size() < 9) {
                        int size = list.size();
                        cache_address.clear();
                        cache_bmp.clear();
                        cache_max = 0;

                        String path;
                        for (int i = 0; i < size; i++) {
                            path = list.get(i);
                            cache_address.add(path);
                        }
                        imageAdapter.loading();
                    }
                    break;
            }
        }
        // Coming back from preview, Bimp is copied into the cache so the presence check below
        // counts local images. Attachment takes the returned list, or an empty one when the extra
        // is absent.
        if (requestCode == 169) {
            setCacheForBimpByAdress();
            if ((List<VerifyInfoEntity.AttachmentEntity>) data.getSerializableExtra("netImage") != null) {
                attachment = (List<VerifyInfoEntity.AttachmentEntity>) data.getSerializableExtra("netImage");
            } else {
                attachment = new ArrayList<>();
            }
            imageAdapter.notifyDataSetChanged();
        }
        // Runs after every result, including canceled ones. It reports true when at least one
        // attachment or staged path exists and false otherwise, always passing the current
        // attachment list.
        if (attachment != null && attachment.size() > 0) {
            if ((cache_address.size() + attachment.size()) > 0) {
                if (fragmentListener != null) {
                    fragmentListener.identityFragmentListener(true, mapUpload, attachment);
                }
            } else {
                if (fragmentListener != null) {
                    fragmentListener.identityFragmentListener(false, mapUpload, attachment);
                }
            }
        } else {
            if (cache_address.size() > 0) {
                if (fragmentListener != null) {
                    fragmentListener.identityFragmentListener(true, mapUpload, attachment);
                }
            } else {
                if (fragmentListener != null) {
                    fragmentListener.identityFragmentListener(false, mapUpload, attachment);
                }
            }
        }
    }

    /**
     * 把Bimp当前的bitmap、地址和最大的位置复制到缓存池中。
     */
    private void setCacheForBimpByAdress() {
        // Copies element by element into the cache's own list objects, so later clears of Bimp's
        // lists leave the snapshot intact.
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

    /**
     * The Bimp and cache lists are static and outlive this fragment, so they are emptied here.
     * Otherwise the next instance would start with these images.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        Bimp.bmp.clear();
        Bimp.address.clear();
        Bimp.max = 0;
        cache_max = 0;
        cache_address.clear();
        cache_bmp.clear();
    }

    @SuppressLint("HandlerLeak")
    public class SelectedImgGridAdapter extends BaseAdapter {

        private boolean shape;
        private LayoutInflater inflater;
        private Context mContext;
        private GridView mgridViwew;
        /**
         * Three dp converted to pixels, subtracted from each tile's width in getView.
         */
        private int horizontalSpacing;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public SelectedImgGridAdapter(Context context, GridView gridView) {

            this.mContext = context;
            this.inflater = LayoutInflater.from(mContext);
            this.mgridViwew = gridView;
            this.horizontalSpacing = UnitSociax.dip2px(context, 3.0F);
        }

        /**
         * Decodes whatever is staged in the cache, the same as calling loading directly.
         */
        public void update() {
            loading();
        }

        /**
         * Counts one tile per attachment and one add tile when isEnable, plus the local paths.
         * With isEnable true, 2 attachments and 3 paths, nNet is 3; since 3 is not 9-3, the count
         * is 6. With isEnable false, the same data gives nNet 2 and 3+1+2=6.
         */
        public int getCount() {
            int nNet = 0;
            if (attachment != null && attachment.size() > 0) {
                nNet = attachment.size();
            }

            if (isEnable) nNet += 1;
            // The column count is forced to three on every count, which getView's tile width
            // assumes.
            mgridViwew.setNumColumns(3);
            if (Bimp.address.size() == 0) {
                return 0 + nNet;
            } else if (Bimp.address.size() == (9 - nNet)) {
                return Bimp.address.size() + nNet;
            } else if (!isEnable) return Bimp.address.size() + 1 + nNet;
            else return Bimp.address.size() + nNet;
        }

        /**
         * getView reads attachment and Bimp by position instead of going through getItem or
         * getItemId.
         */
        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Reuses each recycled view's ViewHolder so findViewById runs only when a tile view is
         * first inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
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

            // Fits three square tiles across the screen after a 40 dp margin. If 40 dp is 120 px
            // and the spacing is 9 px on a 1080 px screen, each tile is (1080-120)/3-9 = 311 px.
            int awidth = (DisplayUtil.getScreenWidth() - DisplayUtil.dip2px(40.0F)) / 3 - horizontalSpacing;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(awidth,  awidth);

            holder.image.setLayoutParams(params);
            // Attachments load by URL at their own index. The add tile is at
            // bmp.size()+attachment.size(), and local paths are shifted back by attachment.size().
            if (attachment != null && attachment.size() > 0) {
                if (position < attachment.size()) {
                    UIImageLoader.getInstance(getActivity()).displayImage(attachment.get(position).getUrl(), holder.image);
                } else if (position == Bimp.bmp.size() + attachment.size()) {
                    Glide.with(mContext)
                            .load(R.drawable.icon_addphoto)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .crossFade()
                            .into(holder.image);
                } else {
                    Glide.with(mContext)
                            .load(Bimp.address.get(position - attachment.size()))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .crossFade()
                            .into(holder.image);
                }
            } else {
                // Without attachments, positions index Bimp.address directly and the add tile
                // follows the last path.
                if (position == Bimp.address.size()) {
                    Glide.with(mContext)
                            .load(R.drawable.icon_addphoto)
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
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }


        /**
         * Built with the default Looper when the adapter is created in initData, so its messages
         * are handled on the main thread. Message 1 publishes the decoded cache as Bimp's
         * contents, and message 2 shows a result toast chosen by arg1.
         */
        @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                // This checks Bimp before message 1 copies the cache in, so it reflects the
                // bitmaps already published.
                if (Bimp.bmp.size() > 0) {
                    ll_upload_photo.setVisibility(View.GONE);
                }
                switch (msg.what) {
                    case 1:
                        Bimp.address.clear();
                        for (int i = 0; i < cache_address.size(); i++) {
                            Bimp.address.add(cache_address.get(i));
                        }
                        Bimp.bmp.clear();
                        for (int j = 0; j < cache_bmp.size(); j++) {
                            Bimp.bmp.add(cache_bmp.get(j));
                        }
                        Bimp.max = cache_max;
                        // The cache is reset after copying. Bimp keeps its own list objects, so
                        // the clears do not empty what was just published.
                        cache_max = 0;
                        cache_address.clear();
                        cache_bmp.clear();
                        imageAdapter.notifyDataSetChanged();
                        smallDialog.dismiss();

                        break;
                    case 2:
                        if (msg.arg1 == -1)
                            ToastUtils.showLongToast("发布失败！");
                        else
                            ToastUtils.showLongToast("发布成功！");
                        break;
                }
            }
        };

        /**
         * Shows the wait dialog, then decodes cache_address from index cache_max to the end on a
         * worker thread. When every path has a bitmap it posts message 1 and stops.
         */
        public void loading() {
            isUpdate = true;
            smallDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (isUpdate) {
                        // Checked on every pass: when all paths are decoded, the thread hands off
                        // to the handler.
                        if (cache_max == cache_address.size()) {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            isUpdate = false;
                            break;
                        } else if (cache_max > cache_address.size()) {
                            break;
                        }
                        try {

                            String path = cache_address.get(cache_max);
                            // A failed decode adds a null bitmap, so cache_bmp stays as long as
                            // cache_address and each bitmap keeps its path's index.
                            Bitmap bm = Bimp.revitionImageSize(path);
                            cache_bmp.add(bm);


                        } catch (IOException e) {
                            e.printStackTrace();
                            cache_bmp.add(null);
                        }
                        // Advances after success or failure, so one unreadable file does not stall
                        // the loop.
                        cache_max += 1;
                    }
                }
            }).start();
        }
    }
}
