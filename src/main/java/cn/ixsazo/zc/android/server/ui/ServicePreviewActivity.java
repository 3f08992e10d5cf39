/*
 * Renders a ModelWeibo passed in the intent as a vertical stack of text and image views, in a
 * fixed order: content, each image with its remark, labels, description, warm prompt, terms,
 * prices, then address. callActivity picks a result launch or a plain launch from the type of the
 * calling context. onCreate then uses getCallingActivity to decide whether the publish button
 * shows. That button only sets RESULT_OK and finishes.
 */
package cn.ixsazo.zc.android.server.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.server.domain.PriceEntity;
import cn.ixsazo.zc.commonutils.GlideUtils;
import cn.ixsazo.zc.commonutils.Logger;
import cn.ixsazo.zc.entity.WeiboServiceExtEntity;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;
import cn.ixsazo.zc.t4.model.ModelImageAttach;
import cn.ixsazo.zc.t4.model.ModelWeibo;
import cn.ixsazo.zc.util.StringUtil;

import java.util.List;

/**
 * 服务预览：显示服务的标题、图片与描述、详情、价格、类型和地点。
 * 从发布服务页打开时（为结果启动）底部有“发布”，点后以 RESULT_OK 返回，发布页接着提交。
 */
public class ServicePreviewActivity extends QuaretoAbscractActivity {
    private static final String TAG = ServicePreviewActivity.class.getSimpleName();

    /**
     * 打开预览。发布服务页以 PREVIEW_CODE 为结果启动
     */
    public static void callActivity(Context context, ModelWeibo weibo) {
        Intent intent = new Intent(context, ServicePreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("weibo", weibo);
        intent.putExtras(bundle);
        // Only a CreateServiceActivity context gets a result launch. Any other context uses
        // startActivity, which leaves getCallingActivity null and hides the publish button.
        if (context instanceof CreateServiceActivity) {
            ((Activity) context).startActivityForResult(intent, CreateServiceActivity.PREVIEW_CODE);
        } else {
            context.startActivity(intent);
        }
    }

    private LinearLayout llContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class's onCreateNoTitle is called in place of super.onCreate, before the view
        // lookups below.
        super.onCreateNoTitle(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title_center)).setText("服务预览");
        ((ImageButton) findViewById(R.id.tv_title_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvPublish = (TextView) findViewById(R.id.tv_preview_publish);
        // getCallingActivity is non-null only after a startActivityForResult launch, so publishing
        // is offered only when a caller waits for the result.
        if (getCallingActivity() != null) {
            tvPublish.setVisibility(View.VISIBLE);
            tvPublish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } else {
            tvPublish.setVisibility(View.GONE);
        }
        llContent = (LinearLayout) findViewById(R.id.ll_preview_content);
        // A missing extra leaves the content area empty instead of failing.
        ModelWeibo weibo = (ModelWeibo) getIntent().getSerializableExtra("weibo");
        if (weibo != null) {
            showWeibo(weibo);
        }
    }

    private void showWeibo(ModelWeibo weibo) {
        if (weibo.getContent() != null) {
            // Content is parsed as HTML and flattened to plain text, so tags are dropped and
            // entities decoded.
            addText(Html.fromHtml(weibo.getContent()).toString(), 18);
        }
        List<ModelImageAttach> images = weibo.getAttachImage();
        if (images != null) {
            for (ModelImageAttach image : images) {
                ImageView imageView = new ImageView(this);
                // Full width, with the height following the image's aspect ratio through
                // adjustViewBounds and wrap_content.
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                llContent.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                // If an image fails to start loading, the error is logged and skipped so the rest
                // of the preview still builds.
                try {
                    GlideUtils.createGlideImpl(image.getOrigin(), this).into(imageView);
                } catch (Exception e) {
                    Logger.e(TAG, "", e);
                }
                // Each remark sits directly under its own image.
                if (StringUtil.isNotEmpty(image.getRemark())) {
                    addText(image.getRemark(), 14);
                }
            }
        }
        WeiboServiceExtEntity service = weibo.getService();
        if (service != null) {
            if (service.getLabel() != null && service.getLabel().size() > 0) {
                StringBuilder labels = new StringBuilder("服务类型：");
                for (int i = 0; i < service.getLabel().size(); i++) {
                    // Titles are joined with "、": labels A, B and C give "服务类型：A、B、C".
                    labels.append(i == 0 ? "" : "、").append(service.getLabel().get(i).getTitle());
                }
                addText(labels.toString(), 14);
            }
            if (StringUtil.isNotEmpty(service.getDescription())) {
                addText("服务详情：" + service.getDescription(), 14);
            }
            if (StringUtil.isNotEmpty(service.getWarm_prompt())) {
                addText("温馨提示：" + service.getWarm_prompt(), 14);
            }
            if (StringUtil.isNotEmpty(service.getUnsubscribe_terms())) {
                addText("退订条款：" + service.getUnsubscribe_terms(), 14);
            }
            List<PriceEntity> prices = service.getPrices();
            if (prices != null) {
                for (PriceEntity price : prices) {
                    // One line per price, with the stored value passed through
                    // StringUtil.getMsyPrice before "元/" and the unit.
                    addText("价格：" + price.getTitle() + " " + StringUtil.getMsyPrice(price.getPrice()) + "元/" + price.getUnit(), 14);
                }
            }
        }
        // The address is read from the weibo itself, not from the service extension.
        if (StringUtil.isNotEmpty(weibo.getAddress())) {
            addText("服务地点：" + weibo.getAddress(), 14);
        }
    }

    private void addText(String text, int size) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextSize(size);
        textView.setTextColor(0xff333333);
        // 8dp in pixels; at density 2.0 this gives 16 px. There is no bottom padding, so each next
        // view's top padding spaces the items.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, 0);
        llContent.addView(textView);
    }

    @Override
    public String getTitleCenter() {
        // Returns null; onCreate sets the title text directly.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_service_preview;
    }
}
