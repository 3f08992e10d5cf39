/*
 * Each constructor runs the same setup: initDrag, then the footer, then click and long-click
 * forwarding to the abstract onClick and the overridable onItemLongClick. getActivityObj walks the
 * context chain to find the hosting Activity.
 */
package cn.ixsazo.zc.t4.component;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ixsazo.zc.R;

/**
 * 列表控件基类：底部有一行“加载更多”（id footer_content，加载时其中的 anim_view 转动），因此 getAdapter()
 * 是包着列表 Adapter 的 HeaderViewListAdapter。点一行交给 onClick，长按交给 onItemLongClick；
 * initDrag 在构造时调用，子类在其中设置拖动。
 */
public abstract class ListSociax extends ListView {

	public ListSociax(Context context) {
		super(context);
		init(context);
	}

	public ListSociax(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Runs inside the base constructor, before any subclass field initialisers, so an override
		// cannot rely on its own fields yet.
		initDrag(context);
		// Inflated with this list as parent but not attached, so the footer gets list layout
		// params.
		addFooterView(LayoutInflater.from(context).inflate(R.layout.listview_footer, this, false));
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onClick(view, position, id);
			}
		});
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ListSociax.this.onItemLongClick(parent, view, position, id);
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}

	/**
	 * 拖动的设置，子类需要时重写
	 */
	protected void initDrag(Context context) {
	}

	/**
	 * 点了一行（或底部的“加载更多”）
	 */
	protected abstract void onClick(View view, int position, long id);

	/**
	 * 长按一行，子类需要时重写
	 */
	public void onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * 列表所在的界面
	 */
	public Activity getActivityObj() {
		Context context = getContext();
		// Unwraps wrapper contexts, such as a themed one, until it reaches an Activity or a
		// context that is not a wrapper.
		while (!(context instanceof Activity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		// If the chain ends without an Activity, this cast throws ClassCastException.
		return (Activity) context;
	}
}
