package cn.ixsazo.zc.t4.android.img;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * 全屏查看已选的第 ID 张图片（Bimp.bmp），点击返回
 */
public class PhotoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(0xff000000);
        int id = getIntent().getIntExtra("ID", 0);
        if (id >= 0 && id < Bimp.bmp.size()) {
            imageView.setImageBitmap(Bimp.bmp.get(id));
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(imageView);
    }
}
