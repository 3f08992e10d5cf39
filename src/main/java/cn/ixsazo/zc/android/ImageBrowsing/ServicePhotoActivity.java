/*
 * Pages through image paths passed in the intent, starting at the given position. A page-change
 * listener keeps a "current / total" label in step. Each page is an ImageView created on demand
 * and loaded through GlideUtils, and pages the pager drops are removed from the container. Delete
 * posts DeleteImgFromPhoto on the default EventBus and finishes with RESULT_OK, so the subscriber
 * that owns the image list does the actual removal.
 */
package cn.ixsazo.zc.android.ImageBrowsing;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.maker.eventBus.bean.DeleteImgFromPhoto;
import cn.ixsazo.zc.commonutils.GlideUtils;
import cn.ixsazo.zc.commonutils.Logger;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 发布服务时浏览已选图片的大图，可左右翻看并删除当前这张。
 * 传入 imgPathList（图片路径）、position（从第几张开始）、isheadPic（浏览的是否为封面图）。
 * 删除时发出 DeleteImgFromPhoto（封面图的位置为 -1）并关闭。
 */
public class ServicePhotoActivity extends QuaretoAbscractActivity {
    private static final String TAG = ServicePhotoActivity.class.getSimpleName();
    /**
     * Read straight from the intent. getCount and showIndex both call size on it, so the caller
     * must pass imgPathList.
     */
    private ArrayList<String> imgPathList;
    private boolean isHeadPic;
    private ViewPager vp_service_photo;
    private TextView tv_photo_index;

    @Override
    public String getTitleCenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_service_photo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreateNoTitle(savedInstanceState);
        imgPathList = getIntent().getStringArrayListExtra("imgPathList");
        isHeadPic = getIntent().getBooleanExtra("isheadPic", false);
        // The starting page. A missing extra starts at the first image.
        int position = getIntent().getIntExtra("position", 0);

        vp_service_photo = (ViewPager) findViewById(R.id.vp_service_photo);
        tv_photo_index = (TextView) findViewById(R.id.tv_photo_index);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_photo_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cover picture is reported as -1 rather than its pager index, so the receiver
                // can tell it apart from index 0 of the normal images.
                EventBus.getDefault().post(new DeleteImgFromPhoto(isHeadPic ? -1 : vp_service_photo.getCurrentItem()));
                setResult(RESULT_OK);
                finish();
            }
        });
        // The adapter is set before setCurrentItem so that the requested page exists when the
        // pager moves to it.
        vp_service_photo.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imgPathList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ServicePhotoActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The same view is added here and returned below. isViewFromObject relies on that
                // with its identity check.
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // If loading fails, the exception is logged and the page stays blank instead of
                // ending the activity.
                try {
                    GlideUtils.createGlideImpl(imgPathList.get(position), ServicePhotoActivity.this).into(imageView);
                } catch (Exception e) {
                    Logger.e(TAG, "", e);
                }
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        vp_service_photo.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Moving to page 0 when the pager is already on 0 does not fire onPageSelected, so the
        // label is also set directly on the next line.
        vp_service_photo.setCurrentItem(position);
        showIndex(position);
    }

    private void showIndex(int position) {
        // Converts the index to a 1-based count; for example, position 0 of three images shows
        // "1/3".
        tv_photo_index.setText((position + 1) + "/" + imgPathList.size());
    }
}
