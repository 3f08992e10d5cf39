/*
 * Building an instance is enough to display it: the constructor loads the image with Glide, wires
 * the image and close views, then calls show. Tapping the image opens BrowerActivity with the url
 * only when functionName is "webview". Tapping either the image or the close view dismisses the
 * dialog.
 */
package cn.ixsazo.zc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.commonutils.GlideUtils;
import cn.ixsazo.zc.commonutils.Logger;
import cn.ixsazo.zc.entity.BrowerEntity;
import cn.ixsazo.zc.t4.android.BrowerActivity;

/**
 * 推广弹窗：建好即显示推广图片；点图片按 functionName 跳转（webview 打开 url 网页），点关闭或跳转后消失
 */
public class PromotionDialog extends Dialog {
	private static final String TAG = PromotionDialog.class.getSimpleName();

	public PromotionDialog(final Context context, final String functionName, String img, final String url) {
		super(context, R.style.version_dialog);
		setContentView(R.layout.dialog_promotion);
		ImageView iv_promotion = (ImageView) findViewById(R.id.iv_promotion);
		// Image load errors are logged and swallowed, so the dialog still appears with its close
		// view.
		try {
			GlideUtils.createGlideImpl(img, context).into(iv_promotion);
		} catch (Exception e) {
			Logger.e(TAG, "", e);
		}
		iv_promotion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Putting the constant first tolerates a null functionName. Any other value only
				// dismisses the dialog.
				if ("webview".equals(functionName)) {
					Intent intent = new Intent(context, BrowerActivity.class);
					Bundle bundle = new Bundle();
					BrowerEntity browerEntity = new BrowerEntity();
					browerEntity.setUrl(url);
					// The url travels as a Serializable BrowerEntity under the key "data".
					bundle.putSerializable("data", browerEntity);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
				dismiss();
			}
		});
		findViewById(R.id.tv_promotion_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		show();
	}
}
