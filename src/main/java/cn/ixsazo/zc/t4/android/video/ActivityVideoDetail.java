/*
 * Plays the video at the intent's url extra in a VideoView with the platform media controller, and
 * closes on the back icon.
 */
package cn.ixsazo.zc.t4.android.video;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;

/**
 * 视频：播放 extra "url" 给出的视频
 */
public class ActivityVideoDetail extends QuaretoAbscractActivity {

    @Override
    public String getTitleCenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreateNoTitle(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        VideoView vv_video_detail = (VideoView) findViewById(R.id.vv_video_detail);
        // The controller is attached before playback, so its play, pause and seek bar are ready as
        // soon as the video starts.
        vv_video_detail.setMediaController(new MediaController(this));
        // Without a url the view stays empty and nothing plays, but the back icon still closes the
        // screen.
        if (url != null) {
            vv_video_detail.setVideoURI(Uri.parse(url));
            vv_video_detail.start();
        }
        findViewById(R.id.iv_video_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
