/*
 * Shows one web page whose address comes from the BrowerEntity extra "data". The title starts as
 * the URL and changes to the page title once the page reports one, and the back button finishes
 * the screen.
 */
package cn.ixsazo.zc.t4.android;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.entity.BrowerEntity;

/**
 * 网页：打开 extra "data"（BrowerEntity）给出的地址；以 / 开头的相对地址接在本站地址后
 */
public class BrowerActivity extends QuaretoAbscractActivity {
	private WebView wv_brower;
	private TextView tv_title_center;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateNoTitle(savedInstanceState);
		ImageButton tv_title_left = (ImageButton) findViewById(R.id.tv_title_left);
		tv_title_center = (TextView) findViewById(R.id.tv_title_center);
		wv_brower = (WebView) findViewById(R.id.wv_brower);
		tv_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		wv_brower.setWebViewClient(new WebViewClient());
		// 网页载入后标题换成网页的标题
		wv_brower.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				tv_title_center.setText(title);
			}
		});
		BrowerEntity data = (BrowerEntity) getIntent().getSerializableExtra("data");
		// With no extra or no url, nothing is loaded.
		if (data != null && data.getUrl() != null) {
			String url = data.getUrl();
			if (url.startsWith("/")) {
				url = "http://" + Quareto.getHost() + url;
			}
			tv_title_center.setText(url);
			wv_brower.loadUrl(url);
		}
	}

	@Override
	public String getTitleCenter() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_brower;
	}
}
