/*
 * Shows one selected picture, taken either from a server image URL or from a local bitmap in
 * Bimp.bmp by one combined index. The index counts server images first, so positions from
 * netImage.size() onward map into Bimp.bmp. finish() hands the netImage list back as the result
 * with RESULT_OK.
 */
package cn.ixsazo.zc.t4.android.img;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.entity.VerifyInfoEntity;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 查看已选图片中的一张：extra "ID" 为位置，"netImage" 为已在服务器上的图片（排在本地图片前）；
 * 返回时把 netImage 原样交回
 */
public class PhotoActivity extends QuaretoAbscractActivity {
	private List<VerifyInfoEntity.AttachmentEntity> netImage;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateNoTitle(savedInstanceState);
		((TextView) findViewById(R.id.tv_title_center)).setText(R.string.photo_title);
		findViewById(R.id.tv_title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A missing extra becomes an empty list, so the index arithmetic below and the result in
		// finish() always have a list to work on.
		netImage = (List<VerifyInfoEntity.AttachmentEntity>) getIntent().getSerializableExtra("netImage");
		if (netImage == null) {
			netImage = new ArrayList<VerifyInfoEntity.AttachmentEntity>();
		}
		int position = getIntent().getIntExtra("ID", 0);
		ImageView iv_photo = (ImageView) findViewById(R.id.iv_photo);
		// Example: with 2 server images, position 1 loads netImage.get(1) by URL and position 3
		// shows Bimp.bmp.get(1). An index past both lists leaves the view empty.
		if (position < netImage.size()) {
			UIImageLoader.getInstance(this).displayImage(netImage.get(position).getUrl(), iv_photo);
		} else if (position - netImage.size() < Bimp.bmp.size()) {
			iv_photo.setImageBitmap(Bimp.bmp.get(position - netImage.size()));
		}
	}

	@Override
	public void finish() {
		Intent data = new Intent();
		// The cast relies on the list being Serializable. It is either the list read from the
		// intent or a new ArrayList.
		data.putExtra("netImage", (Serializable) netImage);
		setResult(RESULT_OK, data);
		super.finish();
	}

	@Override
	public String getTitleCenter() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_photo;
	}
}
