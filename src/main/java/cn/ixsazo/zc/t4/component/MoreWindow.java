/*
 * Full-screen popup menu inflated from more_window. Each of the six item views sends its click to
 * onClick, which closes the window and passes the view to the listener set by setOnItemClick. The
 * close view only dismisses.
 */
package cn.ixsazo.zc.t4.component;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.ixsazo.zc.R;

/**
 * “+”弹出的发布菜单：文字、图片、视频、需求、服务、签到；点一项后关闭并交给监听处理
 */
public class MoreWindow extends PopupWindow implements View.OnClickListener {

	public interface IMoreWindowListener {
		void OnItemClick(View v);
	}

	/**
	 * Ids of the clickable items; each one must exist in more_window, or the constructor loop
	 * fails on a null view.
	 */
	private static final int[] ITEMS = { R.id.tv_create_weibo_txt, R.id.tv_create_weibo_pic,
			R.id.tv_create_weibo_video, R.id.tv_create_demand, R.id.tv_create_server,
			R.id.tv_create_weibo_sign };

	private IMoreWindowListener listener;

	public MoreWindow(Activity context) {
		super(context);
		View content = LayoutInflater.from(context).inflate(R.layout.more_window, null);
		setContentView(content);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A PopupWindow with outside touch enabled needs a background drawable like this one
		// before a tap outside its content can close it.
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.more_window_bg)));
		for (int id : ITEMS) {
			content.findViewById(id).setOnClickListener(this);
		}
		content.findViewById(R.id.tv_more_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setOnItemClick(IMoreWindowListener listener) {
		this.listener = listener;
	}

	/**
	 * 在 anchor 所在窗口的底部弹出
	 */
	public void showMoreWindow(View anchor) {
		showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// Dismisses first, so the listener runs with the menu already closed; the clicked view is
		// passed on unchanged, so its id identifies the item.
		dismiss();
		if (listener != null) {
			listener.OnItemClick(v);
		}
	}
}
