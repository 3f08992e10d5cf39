/*
 * Starts the three picture requests from the activity it was built with and remembers where each
 * output file will be written. The activity's onActivityResult tells the results apart by request
 * code and reads the paths back through the getters. newImageFile creates the camera and crop
 * output paths in the app's pictures directory on external storage, or in internal files when that
 * is unavailable. Album picks go through MultiImageSelectorActivity with the count, the selection
 * mode and the cover flag.
 */
package cn.ixsazo.zc.t4.android.temp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 取图：拍照（结果请求码 155）、从相册选（156）、裁剪封面图（157）。
 * 请求都由传入的 Activity 发出，结果回到它的 onActivityResult。
 * 拍照存到 imagePath（封面图为 headImagePath），裁剪结果存到 tailorIamgeViewpath。
 */
public class SelectImageListener {
    public static final int CAMERA_CODE = 155;
    public static final int LOCAL_CODE = 156;
    public static final int TAILOR_CODE = 157;

    private Activity activity;
    private String imagePath = "";
    private String headImagePath = "";
    private String tailorIamgeViewpath = "";

    public SelectImageListener(Activity activity) {
        this.activity = activity;
    }

    /**
     * 拍照
     *
     * @param isHeadPic 为 true 时拍的是封面图，照片路径记在 headImagePath
     */
    public void cameraImage(boolean isHeadPic) {
        String path = newImageFile("IMG_").getAbsolutePath();
        // 两个路径只留这一次的，拍照结果按它判断是否为封面图
        if (isHeadPic) {
            // On a cover shot imagePath keeps its previous value, and only headImagePath changes.
            headImagePath = path;
        } else {
            headImagePath = "";
            imagePath = path;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full-size photo to this file. The path is stored
        // above so the result handler can find it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        activity.startActivityForResult(intent, CAMERA_CODE);
    }

    /**
     * 从相册选图
     *
     * @param maxCount    最多选几张，为 1 时单选
     * @param isHeadPic   选的是否为服务封面图（随结果带回 service_head_pic）
     */
    public void localImage(int maxCount, boolean isHeadPic) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, maxCount);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE,
                maxCount == 1 ? MultiImageSelectorActivity.MODE_SINGLE : MultiImageSelectorActivity.MODE_MULTI);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SERVICE_HEAD_PIC, isHeadPic);
        activity.startActivityForResult(intent, LOCAL_CODE);
    }

    /**
     * 裁剪封面图，裁好的图片存到 tailorIamgeViewpath
     *
     * @param aspectX 宽高比，两者都大于 0 时才限定比例
     */
    public void startHeadPhotoZoom(Uri uri, int aspectX, int aspectY) {
        tailorIamgeViewpath = newImageFile("TAILOR_").getAbsolutePath();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Unless both aspect values are positive, no ratio is sent and the crop is free.
        if (aspectX > 0 && aspectY > 0) {
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
        }
        intent.putExtra("scale", true);
        // With return-data false and EXTRA_OUTPUT set, the crop is written to the file instead of
        // coming back as a bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tailorIamgeViewpath)));
        intent.putExtra("outputFormat", "JPEG");
        activity.startActivityForResult(intent, TAILOR_CODE);
    }

    private File newImageFile(String prefix) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage is unavailable, so files fall
        // back to internal storage.
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file name is the prefix, the current time in milliseconds and ".jpg", for example
        // IMG_ followed by the millis.
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getHeadImagePath() {
        return headImagePath;
    }

    public void setHeadImagePath(String headImagePath) {
        this.headImagePath = headImagePath;
    }

    public String getTailorIamgeViewpath() {
        return tailorIamgeViewpath;
    }
}
