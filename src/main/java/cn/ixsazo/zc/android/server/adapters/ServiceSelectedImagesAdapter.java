/*
 * Lists the chosen service images, backed by a CopyOnWriteArrayList of UploadImageBean that is
 * shared with the caller and changed in place by taps, text edits and upload callbacks. Each row
 * shows the image, an upload state taken from the bean (2 done, -1 failed, anything else in
 * progress), and an editable remark. Uploads started by uploadImage find their bean by uuid, so
 * they land on the right row even after others are deleted. Changes are passed on through
 * OnServiceFragmentListener, and the add-more bar shows only while fewer than MAX_IMAGES images
 * are listed.
 */
package cn.ixsazo.zc.android.server.adapters;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.ImageBrowsing.ServicePhotoActivity;
import cn.ixsazo.zc.android.InterfaceMyself.IEditStatus;
import cn.ixsazo.zc.android.maker.OnServiceFragmentListener;
import cn.ixsazo.zc.android.server.Request.RequestUploadImage;
import cn.ixsazo.zc.android.server.domain.UploadImageBean;
import cn.ixsazo.zc.commonutils.GlideUtils;
import cn.ixsazo.zc.commonutils.Logger;
import cn.ixsazo.zc.entity.UploadImgEntity;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.android.popupwindow.PopupWindowSelectImage;
import cn.ixsazo.zc.t4.android.temp.SelectImageListener;
import cn.ixsazo.zc.util.ToastUtils;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 发布服务时已选的服务图片：每行一张图、上传进度、图片描述，可替换、删除、点开看大图。
 * 图片由 uploadImage 上传，状态记在列表的 UploadImageBean 中，每次变化都报告给发布界面。
 */
public class ServiceSelectedImagesAdapter extends BaseAdapter {
    private static final String TAG = ServiceSelectedImagesAdapter.class.getSimpleName();
    /** 服务图片最多张数 */
    private static final int MAX_IMAGES = 9;
    /** 浏览大图的请求码 */
    public static final int PHOTO_CODE = 169;

    private Activity activity;
    private LinearLayout upload_ll;
    /**
     * Shared with the caller. Copy-on-write iteration works on a snapshot, so removals during
     * findBean or the preview loop don't throw ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<UploadImageBean> uploadImageBeanList;
    private SelectImageListener listener_selectImage;
    private ListView lv_image;
    private OnServiceFragmentListener fragmentListener;
    private IEditStatus editStatus;

    /**
     * @param upload_ll 列表下方“继续添加图片”的一栏，未满 9 张时显示
     */
    public ServiceSelectedImagesAdapter(Activity activity, LinearLayout upload_ll, CopyOnWriteArrayList<UploadImageBean> uploadImageBeanList,
                                        SelectImageListener listener_selectImage, ListView lv_image,
                                        OnServiceFragmentListener fragmentListener, IEditStatus editStatus) {
        this.activity = activity;
        this.upload_ll = upload_ll;
        this.uploadImageBeanList = uploadImageBeanList;
        this.listener_selectImage = listener_selectImage;
        this.lv_image = lv_image;
        this.fragmentListener = fragmentListener;
        this.editStatus = editStatus;
        // The add-more bar opens the image picker with the same listener used for replacements.
        upload_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PopupWindowSelectImage(ServiceSelectedImagesAdapter.this.activity, ServiceSelectedImagesAdapter.this.lv_image,
                        ServiceSelectedImagesAdapter.this.listener_selectImage, true);
            }
        });
        // Sets the bar's initial visibility for the list as passed in.
        showUploadMore();
    }

    @Override
    public int getCount() {
        return uploadImageBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return uploadImageBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // Every refresh also re-checks the add-more bar, so 8 images show it and 9 hide it.
        super.notifyDataSetChanged();
        showUploadMore();
    }

    private void showUploadMore() {
        upload_ll.setVisibility(uploadImageBeanList.size() < MAX_IMAGES ? View.VISIBLE : View.GONE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_service_selected_image, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listeners read holder.position at click time, so a recycled view always acts on the
        // row it now shows.
        holder.position = position;
        UploadImageBean bean = uploadImageBeanList.get(position);
        try {
            GlideUtils.createGlideImpl(bean.getImageUrl(), activity).into(holder.iv_service_image);
        } catch (Exception e) {
            Logger.e(TAG, "", e);
        }
        // 填入描述时不当作用户输入
        holder.binding = true;
        // setText triggers afterTextChanged at once, which is why the flag is set around it.
        holder.et_describe.setText(bean.getRemark());
        holder.binding = false;
        // For example, status 1 at progress 40 shows the bar at 40 and the text 40%.
        switch (bean.getUploadStatus()) {
            case 2:
                holder.pb_service_image.setVisibility(View.GONE);
                holder.tv_service_image_progress.setVisibility(View.GONE);
                break;
            case -1:
                holder.pb_service_image.setVisibility(View.GONE);
                holder.tv_service_image_progress.setVisibility(View.VISIBLE);
                holder.tv_service_image_progress.setText("重新上传");
                break;
            default:
                holder.pb_service_image.setVisibility(View.VISIBLE);
                holder.pb_service_image.setProgress(bean.getProgress());
                holder.tv_service_image_progress.setVisibility(View.VISIBLE);
                holder.tv_service_image_progress.setText(bean.getProgress() + "%");
                break;
        }
        holder.tv_service_image_progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a failed image restarts. It is reset to uploading at 0% and uploaded again
                // under the same uuid.
                UploadImageBean failed = uploadImageBeanList.get(holder.position);
                if (failed.getUploadStatus() == -1) {
                    failed.setUploadStatus(1);
                    failed.setProgress(0);
                    uploadImage(failed.getImageUrl(), failed.getUUID());
                    notifyDataSetChanged();
                }
            }
        });
        holder.iv_service_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes every image path plus the tapped index. The result comes back to the
                // activity under PHOTO_CODE.
                ArrayList<String> imgPathList = new ArrayList<String>();
                for (UploadImageBean item : uploadImageBeanList) {
                    imgPathList.add(item.getImageUrl());
                }
                Intent intent = new Intent(activity, ServicePhotoActivity.class);
                intent.putExtra("position", holder.position);
                intent.putExtra("imgPathList", imgPathList);
                intent.putExtra("isheadPic", false);
                activity.startActivityForResult(intent, PHOTO_CODE);
            }
        });
        holder.tv_service_image_replace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the row index through IEditStatus before opening the picker.
                editStatus.replaceImage(holder.position);
                new PopupWindowSelectImage(activity, lv_image, listener_selectImage, true);
            }
        });
        holder.tv_service_image_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removed by position. The refresh below re-shows the add-more bar once the count
                // drops below 9, and the listener learns whether any image remains.
                UploadImageBean removed = uploadImageBeanList.remove(holder.position);
                ApiHttpClient.cancelRequest(removed.getImageUrl());
                notifyDataSetChanged();
                fragmentListener.uploadFragmentListener(uploadImageBeanList.size() > 0, uploadImageBeanList);
            }
        });
        return convertView;
    }

    /**
     * 上传一张图片；uuid 对应列表中的那张（上传开始时它可能还未加入列表）
     */
    public void uploadImage(String path, final String uuid) {
        // Starts one upload for the file at path. All three callbacks update the row for uuid and
        // refresh the list.
        new RequestUploadImage(path, new RequestUploadImage.uploadImageCallBack() {
            @Override
            public void onSuccess(UploadImgEntity uploadEntity) {
                // Looked up by uuid because positions shift when rows are deleted. A bean removed
                // meanwhile, or not yet added, is skipped, but the list is still refreshed and
                // reported.
                UploadImageBean bean = findBean(uuid);
                if (bean != null) {
                    // Only the first returned attach id is kept.
                    bean.setAttach_id(uploadEntity.getAttach_id()[0]);
                    bean.setUploadStatus(2);
                    bean.setProgress(100);
                }
                changed();
            }

            @Override
            public void onFailure(String reason) {
                ToastUtils.showToast(reason);
                UploadImageBean bean = findBean(uuid);
                if (bean != null) {
                    // Marks the row failed, so it shows the retry text.
                    bean.setUploadStatus(-1);
                    bean.setProgress(0);
                }
                changed();
            }

            @Override
            public void onProgress(int progress) {
                UploadImageBean bean = findBean(uuid);
                // Progress arriving after success is ignored, so a finished row never falls back
                // to a percentage. Progress only refreshes the list and is not reported to the
                // listener.
                if (bean != null && bean.getUploadStatus() != 2) {
                    bean.setUploadStatus(1);
                    bean.setProgress(progress);
                    notifyDataSetChanged();
                }
            }
        });
    }

    private UploadImageBean findBean(String uuid) {
        for (UploadImageBean bean : uploadImageBeanList) {
            // uuid must not be null, and beans without a uuid never match.
            if (uuid.equals(bean.getUUID())) {
                return bean;
            }
        }
        return null;
    }

    private void changed() {
        notifyDataSetChanged();
        // Reports whether any image is listed, along with the shared list itself.
        fragmentListener.uploadFragmentListener(uploadImageBeanList.size() > 0, uploadImageBeanList);
    }

    class ViewHolder {
        /**
         * The row this view shows, updated on each bind.
         */
        int position;
        /**
         * True while getView fills the remark, so the watcher ignores that change.
         */
        boolean binding;
        ImageView iv_service_image;
        ProgressBar pb_service_image;
        TextView tv_service_image_progress;
        EditText et_describe;
        TextView tv_service_image_replace;
        TextView tv_service_image_delete;

        ViewHolder(View view) {
            iv_service_image = (ImageView) view.findViewById(R.id.iv_service_image);
            pb_service_image = (ProgressBar) view.findViewById(R.id.pb_service_image);
            tv_service_image_progress = (TextView) view.findViewById(R.id.tv_service_image_progress);
            et_describe = (EditText) view.findViewById(R.id.et_describe);
            tv_service_image_replace = (TextView) view.findViewById(R.id.tv_service_image_replace);
            tv_service_image_delete = (TextView) view.findViewById(R.id.tv_service_image_delete);
            // Added once per inflated view, so a recycled view never collects extra watchers.
            et_describe.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Skips programmatic fills and a stale position left by a deletion before
                    // writing the remark into the bean.
                    if (binding || position >= uploadImageBeanList.size()) {
                        return;
                    }
                    uploadImageBeanList.get(position).setRemark(s.toString());
                    // Each keystroke reports the list with true, since a row exists to type in.
                    fragmentListener.uploadFragmentListener(true, uploadImageBeanList);
                }
            });
        }
    }
}
