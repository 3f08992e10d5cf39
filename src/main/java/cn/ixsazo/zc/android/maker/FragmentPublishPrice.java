/*
 * Manages a list of at most five service prices, each shown as a swipeable SliderView row in
 * ll_slider, plus a bottom popup for adding or editing a price and a radio group for the price
 * type. Entered prices are stored on PriceEntity as whole cents, and exactly one row at a time is
 * marked as default with is_default "1". Each add, delete and type change reports to
 * OnServiceFragmentListener whether any price exists, the current price type and the live
 * priceEntities list. For editing, setModify must be called before onCreateView so that initView
 * can rebuild the existing rows.
 */
package cn.ixsazo.zc.android.maker;

import android.support.v4.app.Fragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.server.domain.PriceEntity;
import cn.ixsazo.zc.unit.SociaxUIUtils;
import cn.ixsazo.zc.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for every row's update and delete buttons and as the touch listener
 * that turns horizontal drags into row swipes.
 */
public class FragmentPublishPrice extends Fragment implements OnClickListener,
		OnTouchListener {

	/**
	 * Caps the rows: the add button hides when the count reaches this value and the popup refuses
	 * to open.
	 */
	private final static int PRICE_MAX = 5;
	private OnServiceFragmentListener fragmentListener;
	// listView 添加按钮
	private TextView tv_add_price;
	/**
	 * Created once in initData and reused for both adding and editing.
	 */
	private PopAddPriceWindow priceWindow;
	private LinearLayout ll_slider;
	/**
	 * Count of rows currently in ll_slider, kept in step with priceEntities by addPrice and the
	 * delete branch of onClick.
	 */
	private int current_num = 0;
	/**
	 * The last row that was swiped, reset when another row starts sliding.
	 */
	private SliderView showView = null;
	/**
	 * Set during ACTION_MOVE once a drag passes the threshold, read on ACTION_UP.
	 */
	private boolean isSlider = false;
	/**
	 * The same list object is handed to the listener, so later edits and deletes show up there
	 * without another call.
	 */
	private List<PriceEntity> priceEntities = new ArrayList<PriceEntity>();
	private List<PriceEntity> modifyPriceEntities = new ArrayList<PriceEntity>();
	/**
	 * Chooses between addPrice and update when the popup's save button is pressed.
	 */
	private boolean isUpdate = false;

	private RadioGroup rg_price_type;

	/**
	 * Tells addPrice whether a default row already exists; a new entry becomes the default only
	 * while this is false.
	 */
	private boolean hasChecked = false;

	/**
	 * Touch coordinates recorded on ACTION_DOWN; only mX is read when deciding whether to slide.
	 */
	private float mX = 0, mY = 0;
	// 默认电子价格
	private int priceType = 0;

	/**
	 * Set only by setModify and read only in initView.
	 */
	private boolean isModify = false;

	/**
	 * Inflates the layout and then runs the three init steps in order; listeners are attached
	 * last, so the radio check made in initView does not fire the type callback.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_publish_price, null);

		initView(view);
		initData();
		initListener();
		return view;
	}

	public void initView(View v) {
		tv_add_price = (TextView) v.findViewById(R.id.tv_add_price);

		ll_slider = (LinearLayout) v.findViewById(R.id.ll_slider);

		rg_price_type = (RadioGroup) v.findViewById(R.id.rg_price_type);
		
		// Modify mode restores the radio choice (0 maps to rb_contact_false, anything else to
		// rb_contact_true) and then re-adds each stored price.
		if (isModify) {
			if (priceType == 0) {
				rg_price_type.check(R.id.rb_contact_false);
			} else {
				rg_price_type.check(R.id.rb_contact_true);
			}
			int size = modifyPriceEntities.size();
			for (int i = 0; i < size; i++) {
				// Stored prices are in cents and are turned back into yuan only for display, e.g.
				// "1250" / 100 gives "12.5"; the entity itself is passed through unchanged.
				addPrice(
						Double.parseDouble(modifyPriceEntities.get(i).getPrice())
								/ 100 + "", modifyPriceEntities.get(i)
								.getTitle(), modifyPriceEntities.get(i)
								.getUnit(), modifyPriceEntities.get(i).getType(),
						true, modifyPriceEntities.get(i));
			}
			
		}

	}

	/**
	 * Needs getActivity(), so it runs from onCreateView rather than from the constructor.
	 */
	public void initData() {
		priceWindow = new PopAddPriceWindow(getActivity());

	}

	/***
	 * 设置为修改模式，传入已有的价格和价格类型
	 * 
	 * @param priceEntities
	 * @param priceType
	 */
	public void setModify(List<PriceEntity> priceEntities, int priceType) {
		// The list is kept by reference, and its entities become the rows' tags, so later edits
		// change the caller's objects.
		this.isModify = true;
		this.modifyPriceEntities = priceEntities;
		this.priceType = priceType;
	}

	public void setFragmentListener(OnServiceFragmentListener fragmentListener) {
		this.fragmentListener = fragmentListener;
	}

	public void initListener() {
		tv_add_price.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each new add clears isUpdate and the popup fields so that save creates a new
				// row.
				if (current_num < PRICE_MAX) {
					isUpdate = false;
					priceWindow.clear();
					priceWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					priceWindow
							.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				} else {
					Toast.makeText(getActivity(), "最多添加5个价格", Toast.LENGTH_SHORT)
							.show();

				}

			}
		});

		rg_price_type
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Both choices report hasPrice as current_num > 0 together with the new
						// type.
						switch (checkedId) {
						case R.id.rb_contact_true:
							priceType = 1;

							if (current_num > 0) {
								fragmentListener.priceFragmentListener(true,
										priceType, priceEntities);
							} else {
								fragmentListener.priceFragmentListener(false,
										priceType, priceEntities);
							}
							break;
						case R.id.rb_contact_false:
							priceType = 0;
							if (current_num > 0) {
								fragmentListener.priceFragmentListener(true,
										priceType, priceEntities);
							} else {
								fragmentListener.priceFragmentListener(false,
										priceType, priceEntities);
							}
							break;
						default:
							break;
						}

					}
				});
	}

	/***
	 * 
	 * @param price
	 *            价格
	 * @param title
	 *            类型 （按摩设计）
	 * @param unit
	 *            单位（次 定） 类似于10元/次
	 * @param type
	 *            是否是天1是 0不是
	 */
	public void addPrice(final String price, final String title,
			String unit, String type, boolean isModify, PriceEntity entity) {

		// Each row is a list_price_item view wrapped in a SliderView whose tag is the row's
		// PriceEntity.
		View itemView = getActivity().getLayoutInflater().inflate(
				R.layout.list_price_item, null);
		final ImageView rb_checked_price = (ImageView) itemView
				.findViewById(R.id.cb_checked_price);
		TextView tv_price_detail = (TextView) itemView
				.findViewById(R.id.tv_price_detail);
		TextView tv_price = (TextView) itemView.findViewById(R.id.tv_price);

		tv_price_detail.setText(title);
		// The label joins the formatted price with the unit, e.g. price "10" and unit "次" become
		// "10元/次" if subZeroAndDot leaves "10" as it is.
		tv_price.setText(StringUtil.subZeroAndDot(price) + "元/" + unit);
		// 默认第一个选中
		PriceEntity priceEntity = new PriceEntity();

		// New entries are converted to whole cents, e.g. "12.5" is stored as "1250". The first entry
		// added while nothing is checked becomes the default.
		if (!isModify) {
			priceEntity.setIs_default("0");
			priceEntity.setPrice(Math.round(Double.parseDouble(price) * 100) + "");
			priceEntity.setTitle(title);
			priceEntity.setUnit(unit);
			priceEntity.setType(type);
			if (!hasChecked) {
				priceEntity.setIs_default("1");
				rb_checked_price.setImageResource(R.drawable.cb_phone_checked);
				hasChecked = true;
			}
		} else {
			// In modify mode the caller's entity is reused as it is, so its cent price and default
			// flag are kept and the check mark is drawn only when is_default is "1".
			priceEntity = entity;
			if (priceEntity.getIs_default().equals("1")) {
				hasChecked = true;
				rb_checked_price.setImageResource(R.drawable.cb_phone_checked);
			}
		}
		priceEntities.add(priceEntity);
		// The item view and the SliderView share one entity tag, which updatePriceChecked later
		// compares by identity.
		itemView.setTag(priceEntity);
		itemView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				PriceEntity selectTag = (PriceEntity) v.getTag();
				updatePriceChecked(selectTag);

			}
		});

		// SliderView supplies the update and delete buttons that are wired to this fragment's
		// onClick.
		SliderView slideView = new SliderView(getActivity());
		slideView.setContentView(itemView);
		slideView.setOnTouchListener(this);
		slideView.setTag(priceEntity);

		TextView update = (TextView) slideView.findViewById(R.id.update);
		TextView delete = (TextView) slideView.findViewById(R.id.delete);
		update.setOnClickListener(this);
		delete.setOnClickListener(this);

		slideView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				updatePriceChecked((PriceEntity) v.getTag());
			}
		});
		ll_slider.addView(slideView);
		current_num++;
		// Reaching five rows hides the add button; the delete branch shows it again.
		if (current_num == PRICE_MAX) {
			tv_add_price.setVisibility(View.GONE);
		}

		// The count is always at least one here, so the listener is told that prices exist.
		if (current_num > 0) {
			fragmentListener.priceFragmentListener(true, priceType,
					priceEntities);
		}
	}

	/**
	 * Returns true only when content is non-null and non-empty; the popup uses it to reject blank
	 * fields.
	 */
	public static boolean checkNull(String content) {
		if (content == null || "".equals(content)) {
			return false;
		}
		return true;
	}

	/**
	 * Clears every default flag, then walks the SliderViews and marks only the one whose tag is
	 * the same object as priceEntity, so exactly one row ends up as default.
	 */
	public void updatePriceChecked(PriceEntity priceEntity) {

		for (int i = 0; i < priceEntities.size(); i++) {
			priceEntities.get(i).setIs_default("0");
		}

		for (int i = 0; i < ll_slider.getChildCount(); i++) {

			View itemv = ll_slider.getChildAt(i);

			PriceEntity selectTag = (PriceEntity) itemv.getTag();

			ImageView radioBtn = (ImageView) itemv
					.findViewById(R.id.cb_checked_price);

			if (priceEntity == selectTag) {
				radioBtn.setImageResource(R.drawable.cb_phone_checked);
				priceEntity.setIs_default("1");

			} else {
				radioBtn.setImageResource(R.drawable.cb_phone_normal);
			}
		}
	}

	/**
	 * Called after the default row was removed: the first remaining row becomes default, or, with
	 * none left, hasChecked is cleared so that the next added price takes the default.
	 */
	public void removeChecked() {
		if (ll_slider.getChildCount() > 0) {
			View itemv = ll_slider.getChildAt(0);
			PriceEntity selectTag = (PriceEntity) itemv.getTag();

			ImageView radioBtn = (ImageView) itemv
					.findViewById(R.id.cb_checked_price);

			radioBtn.setImageResource(R.drawable.cb_phone_checked);
			selectTag.setIs_default("1");

		} else {
			hasChecked = false;

		}

	}

	/**
	 * Handles the update and delete buttons inside a row; the button's grandparent is cast to the
	 * SliderView that holds the row's entity.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.update:
			SliderView sliderView = (SliderView) v.getParent().getParent();
			isUpdate = true;

			PriceEntity priceEntity = (PriceEntity) sliderView.getTag();

			// Fills the popup from the entity and remembers the row so that update() can rewrite
			// it in place.
			priceWindow.clear();
			priceWindow.setText(priceEntity);
			priceWindow.setSliderView(sliderView);
			priceWindow
					.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.delete:
			SliderView slideView = (SliderView) v.getParent().getParent();

			PriceEntity deletedPrice = (PriceEntity) slideView.getTag();
			// The view is removed before removeChecked runs, so child 0 there is already a
			// remaining row.
			ll_slider.removeView(slideView);

			if (deletedPrice.getIs_default().equals("1")) {
				removeChecked();
			}

			priceEntities.remove(deletedPrice);
			current_num--;
			if (current_num < PRICE_MAX) {
				tv_add_price.setVisibility(View.VISIBLE);
			}

			// With no rows left, the listener gets hasPrice false and a null list instead of
			// priceEntities.
			if (current_num == 0) {
				fragmentListener.priceFragmentListener(false, priceType, null);
			}

			break;
		default:
			break;
		}
	}

	// 服务单价的弹框
	public class PopAddPriceWindow extends PopupWindow {
		private TextView tv_save_price;
		private Context mContext;
		private EditText et_serve_type;
		private EditText et_serve_price;
		private EditText et_serve_unit;
		private CheckBox cb_price_day;
		private ImageView pop_cancle;
		/**
		 * Hold the last values read from the fields on save; update() reads them after the save
		 * handler has set them.
		 */
		private String type, price, unit, isDay;
		private View view;
		private SliderView slideView;

		/**
		 * Builds a full-width bottom popup from pop_add_price; focusable so the EditTexts can take
		 * input.
		 */
		public PopAddPriceWindow(Context context) {
			mContext = context;
			view = View.inflate(context, R.layout.pop_add_price, null);

			tv_save_price = (TextView) view
					.findViewById(R.id.tv_save_price);
			et_serve_type = (EditText) view
					.findViewById(R.id.et_serve_type);
			et_serve_price = (EditText) view
					.findViewById(R.id.et_serve_price);
			et_serve_unit = (EditText) view
					.findViewById(R.id.et_serve_unit);
			cb_price_day = (CheckBox) view.findViewById(R.id.cb_price_day);
			pop_cancle = (ImageView) view.findViewById(R.id.pop_cancle);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_pop_add_price);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			// 设置弹出窗体的宽
			this.setWidth(LayoutParams.FILL_PARENT);
			// 设置弹出窗体的高
			this.setHeight(LayoutParams.WRAP_CONTENT);
			// 设置弹出窗体可点击
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			// 设置弹出窗体的View
			this.setContentView(view);
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			this.setBackgroundDrawable(dw);

			view.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {

					// A release above the top of the inner ll_pop_add_price panel, such as a tap
					// on the dimmed area, dismisses the popup; every touch is consumed.
					int height = view.findViewById(R.id.ll_pop_add_price)
							.getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					return true;
				}
			});

			pop_cancle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			tv_save_price.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					type = et_serve_type.getText().toString();
					price = et_serve_price.getText().toString();
					unit = et_serve_unit.getText().toString();
					if (cb_price_day.isChecked()) {
						isDay = "1";
					} else {
						isDay = "0";
					}

					// Any blank field shows a toast and leaves the popup open; the price is not
					// checked for being numeric here.
					if (!checkNull(type) || !checkNull(price)
							|| !checkNull(unit)) {
						Toast.makeText(getActivity(), "请把内容填写完整",
								Toast.LENGTH_SHORT).show();
					} else {
						// isUpdate is set by the update button and cleared after an edit so the
						// next save adds again.
						if (!isUpdate) {
							addPrice(price, type, unit, isDay, false, null);
						} else {
							update();
							isUpdate = false;
						}

						dismiss();
					}

					// The keyboard is hidden whether or not the input was accepted.
					SociaxUIUtils.hideSoftKeyboard(getActivity(),
							et_serve_unit);
				}
			});

		}

		public void clear() {
			et_serve_type.setText("");
			et_serve_price.setText("");
			et_serve_unit.setText("");
			cb_price_day.setChecked(false);
		}

		/**
		 * Loads an entity for editing; its cent price goes through StringUtil.getMsyPrice, and the
		 * day box is ticked only when type is "1".
		 */
		public void setText(PriceEntity entity) {
			et_serve_type.setText(entity.getTitle());
			et_serve_price.setText(StringUtil.getMsyPrice(entity.getPrice()));
			et_serve_unit.setText(entity.getUnit());
			cb_price_day.setChecked(entity.getType().equals("1"));
		}

		public void setSliderView(SliderView slideView) {
			this.slideView = slideView;
		}

		/**
		 * This overrides PopupWindow.update(). It edits the tagged entity in place, so the same
		 * object in priceEntities changes too; the price is stored in whole cents.
		 */
		@Override
		public void update() {
			TextView tv_price_detail = (TextView) slideView
					.findViewById(R.id.tv_price_detail);
			TextView tv_price = (TextView) slideView.findViewById(R.id.tv_price);

			tv_price_detail.setText(type);
			tv_price.setText(price + "元/" + unit);

			PriceEntity priceEntity = (PriceEntity) slideView.getTag();

			priceEntity.setPrice(Math.round(Double.parseDouble(price) * 100) + "");
			priceEntity.setTitle(type);
			priceEntity.setUnit(unit);
			priceEntity.setType(isDay + "");
		}

	}

	/**
	 * Turns a horizontal drag of more than 20 px either way into a swipe of the touched SliderView
	 * and returns true for every event.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		float currentX = event.getX();

		float currentY = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isSlider = false;
			mX = currentX;
			mY = currentY;

			break;

		case MotionEvent.ACTION_MOVE:

			// Past the threshold, the parent is asked not to intercept, the event goes to the
			// SliderView, and any other open row is reset.
			if (currentX - mX > 20 || currentX - mX < -20) {

				setParentInterceptTouchEvent(view, true);
				view.onTouchEvent(event);
				this.isSlider = true;
				if (showView != null && showView.isShow()) {
					showView.reset();

				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isSlider) {
				this.isSlider = false;
				// moveX is positive for a leftward swipe, e.g. down at x = 100 and up at x = 40
				// gives 60, so adjust(true) is called.
				float moveX = mX - currentX;
				if (view != null) {
					((SliderView) view).adjust(moveX > 0);
					// This row is remembered so that the next swipe on another row can reset it.
					this.showView = (SliderView) view;
					break;
				}
			}

			setParentInterceptTouchEvent(view, false);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * The flag goes straight to requestDisallowInterceptTouchEvent, so true stops the parent from
	 * intercepting and false lets it intercept again.
	 */
	public void setParentInterceptTouchEvent(View view,
			boolean isInterceptTouchEvent) {
		ViewParent parent = view.getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(isInterceptTouchEvent);
		}
	}

}
