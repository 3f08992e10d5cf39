/*
 * Offers three single-choice groups of filter buttons, for people type, sex and last login time,
 * and reports each tap to a listener. The selection is shown only through backgrounds: after
 * calling the listener, a tap gives the tapped button tv_bg_prese and each other button in its
 * group tv_bg_shape. selectClear restores the default look without calling the listener. Every
 * constructor inflates the layout first and then attaches the click handlers, in that order.
 */
package cn.ixsazo.zc.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.android.fragment.FragmentFindPeopleNearBy;

public class FilterPeopleTypeView extends LinearLayout implements
		FragmentFindPeopleNearBy.FilterSelectInterFace {
	private Context mContext;
	private TextView near_filter_people_type_tv_people_all;// 全部
	/**
	 * Middle button of the people-type group; tapping it sends type 1.
	 */
	private TextView near_filter_people_type_tv_people_maker;
	private TextView near_filter_people_type_tv_people_tourist;// 游客

	/**
	 * Sex group: this button and the man and woman layouts below send -1, 1 and 2.
	 */
	private TextView near_filter_people_type_tv_sex_all;// 性别全部

	/**
	 * Login-time group: its four buttons send the strings "0.5", "1", "24" and "72", and
	 * selectClear leaves none of them highlighted.
	 */
	private TextView near_filter_people_type_tv_time_thirty_minutes;// 小于半小时
	private TextView near_filter_people_type_tv_time_one_hour;// 小于一小时
	private TextView near_filter_people_type_tv_time_one_day;// 小于一天
	private TextView near_filter_people_type_tv_time_three_day;// 小于三天
	/**
	 * Man and woman are LinearLayouts rather than TextViews, but they take the same two background
	 * drawables.
	 */
	private LinearLayout near_filter_people_type_ll_sex_man;// 男
	private LinearLayout near_filter_people_type_ll_sex_woman;// 女

	private FragmentFindPeopleNearBy fragmentFindPeopleNearBy;

	/**
	 * Receives every tap. Set it before any button can be tapped, since the handlers call it
	 * without a check.
	 */
	private FilterPeopleTypeInterFace peopleTypeInterFace;

	/**
	 * Callback for the three groups: type and sex arrive as ints, login time as a string.
	 */
	public interface FilterPeopleTypeInterFace {
		void selectPeopleType(int type);

		void selectPeopleSex(int sex);

		void selectLoginTime(String time);
	}

	/**
	 * Restores the default look: the "all" button highlighted in the type and sex groups and every
	 * time button plain. The listener is not called, so any filter values the host holds stay as
	 * they were.
	 */
	@Override
	public void selectClear() {
		near_filter_people_type_tv_people_all
				.setBackgroundResource(R.drawable.tv_bg_prese);
		near_filter_people_type_tv_people_maker
				.setBackgroundResource(R.drawable.tv_bg_shape);
		near_filter_people_type_tv_people_tourist
				.setBackgroundResource(R.drawable.tv_bg_shape);
		near_filter_people_type_tv_sex_all
				.setBackgroundResource(R.drawable.tv_bg_prese);
		near_filter_people_type_ll_sex_man
				.setBackgroundResource(R.drawable.tv_bg_shape);
		near_filter_people_type_ll_sex_woman
				.setBackgroundResource(R.drawable.tv_bg_shape);
		near_filter_people_type_tv_time_thirty_minutes
				.setBackgroundResource(R.drawable.tv_bg_shape);
		near_filter_people_type_tv_time_one_hour
				.setBackgroundResource(R.drawable.tv_bg_shape);
		near_filter_people_type_tv_time_one_day
				.setBackgroundResource(R.drawable.tv_bg_shape);
		near_filter_people_type_tv_time_three_day
				.setBackgroundResource(R.drawable.tv_bg_shape);
	}

	public void setPeopleTypeInterFace(
			FilterPeopleTypeInterFace peopleTypeInterFace) {
		this.peopleTypeInterFace = peopleTypeInterFace;
	}

	public FilterPeopleTypeView(Context context) {
		super(context);
		initView(context);
		initListener();
	}

	public FilterPeopleTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		initListener();
	}

	public FilterPeopleTypeView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
		initListener();
	}

	/**
	 * The four-argument LinearLayout constructor needs API level 21, and the annotation silences
	 * the lint check for it.
	 */
	@SuppressLint("NewApi")
	public FilterPeopleTypeView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context);
		initListener();
	}

	/**
	 * selectClear and the click handlers use every field set here without null checks, so each of
	 * these ids must exist in the inflated layout.
	 */
	private void initView(Context mContext) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View peopleTypeviewLayout = inflater.inflate(
				R.layout.activity_near_people_filter_people_type, this);
		near_filter_people_type_tv_people_all = (TextView) peopleTypeviewLayout
				.findViewById(R.id.near_filter_people_type_tv_people_all);
		near_filter_people_type_tv_people_maker = (TextView) peopleTypeviewLayout
				.findViewById(R.id.near_filter_people_type_tv_people_maker);
		near_filter_people_type_tv_people_tourist = (TextView) peopleTypeviewLayout
				.findViewById(R.id.near_filter_people_type_tv_people_tourist);

		near_filter_people_type_tv_sex_all = (TextView) peopleTypeviewLayout
				.findViewById(R.id.near_filter_people_type_tv_sex_all);
		near_filter_people_type_tv_time_thirty_minutes = (TextView) peopleTypeviewLayout
				.findViewById(R.id.near_filter_people_type_tv_time_thirty_minutes);
		near_filter_people_type_tv_time_one_hour = (TextView) peopleTypeviewLayout
				.findViewById(R.id.near_filter_people_type_tv_time_one_hour);
		near_filter_people_type_tv_time_one_day = (TextView) peopleTypeviewLayout
				.findViewById(R.id.near_filter_people_type_tv_time_one_day);
		near_filter_people_type_tv_time_three_day = (TextView) peopleTypeviewLayout
				.findViewById(R.id.near_filter_people_type_tv_time_three_day);
		near_filter_people_type_ll_sex_man = (LinearLayout) peopleTypeviewLayout
				.findViewById(R.id.near_filter_people_type_ll_sex_man);
		near_filter_people_type_ll_sex_woman = (LinearLayout) peopleTypeviewLayout
				.findViewById(R.id.near_filter_people_type_ll_sex_woman);
	}

	/**
	 * Attaches one handler per button. Each handler sends its value first, then highlights itself
	 * and resets only the other buttons in its own group, so a choice in one group leaves the
	 * other groups' highlights alone.
	 */
	private void initListener() {
		near_filter_people_type_tv_sex_all.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				peopleTypeInterFace.selectPeopleSex(-1);

				// These three calls must cover the whole sex group, so adding a sex button means
				// updating all three sex handlers and selectClear.
				near_filter_people_type_tv_sex_all
						.setBackgroundResource(R.drawable.tv_bg_prese);
				near_filter_people_type_ll_sex_man
						.setBackgroundResource(R.drawable.tv_bg_shape);
				near_filter_people_type_ll_sex_woman
						.setBackgroundResource(R.drawable.tv_bg_shape);
			}
		});
		near_filter_people_type_ll_sex_man.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				peopleTypeInterFace.selectPeopleSex(1);

				near_filter_people_type_ll_sex_man
						.setBackgroundResource(R.drawable.tv_bg_prese);
				near_filter_people_type_tv_sex_all
						.setBackgroundResource(R.drawable.tv_bg_shape);
				near_filter_people_type_ll_sex_woman
						.setBackgroundResource(R.drawable.tv_bg_shape);
			}
		});
		near_filter_people_type_ll_sex_woman
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						peopleTypeInterFace.selectPeopleSex(2);

						near_filter_people_type_ll_sex_woman
								.setBackgroundResource(R.drawable.tv_bg_prese);
						near_filter_people_type_ll_sex_man
								.setBackgroundResource(R.drawable.tv_bg_shape);
						near_filter_people_type_tv_sex_all
								.setBackgroundResource(R.drawable.tv_bg_shape);
					}
				});

		near_filter_people_type_tv_people_all
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// "All" sends -1 and tourist sends 0, so in this group 0 is a real choice
						// and not the no-filter value.
						peopleTypeInterFace.selectPeopleType(-1);
						near_filter_people_type_tv_people_all
								.setBackgroundResource(R.drawable.tv_bg_prese);
						near_filter_people_type_tv_people_maker
								.setBackgroundResource(R.drawable.tv_bg_shape);
						near_filter_people_type_tv_people_tourist
								.setBackgroundResource(R.drawable.tv_bg_shape);
					}
				});
		near_filter_people_type_tv_people_maker
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						peopleTypeInterFace.selectPeopleType(1);

						near_filter_people_type_tv_people_maker
								.setBackgroundResource(R.drawable.tv_bg_prese);
						near_filter_people_type_tv_people_all
								.setBackgroundResource(R.drawable.tv_bg_shape);
						near_filter_people_type_tv_people_tourist
								.setBackgroundResource(R.drawable.tv_bg_shape);
					}
				});
		near_filter_people_type_tv_people_tourist
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// This handler sets the backgrounds in group order rather than tapped
						// button first; the end state is the same.
						peopleTypeInterFace.selectPeopleType(0);

						near_filter_people_type_tv_people_all
								.setBackgroundResource(R.drawable.tv_bg_shape);
						near_filter_people_type_tv_people_maker
								.setBackgroundResource(R.drawable.tv_bg_shape);
						near_filter_people_type_tv_people_tourist
								.setBackgroundResource(R.drawable.tv_bg_prese);
					}
				});
		near_filter_people_type_tv_time_thirty_minutes
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Thirty minutes is sent as the decimal string "0.5", so the receiver must
						// accept a value that is not a whole number.
						peopleTypeInterFace.selectLoginTime("0.5");

						near_filter_people_type_tv_time_thirty_minutes
								.setBackgroundResource(R.drawable.tv_bg_prese);
						near_filter_people_type_tv_time_one_hour
								.setBackgroundResource(R.drawable.tv_bg_shape);
						near_filter_people_type_tv_time_one_day
								.setBackgroundResource(R.drawable.tv_bg_shape);
						near_filter_people_type_tv_time_three_day
								.setBackgroundResource(R.drawable.tv_bg_shape);
					}
				});
		near_filter_people_type_tv_time_one_hour
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						peopleTypeInterFace.selectLoginTime("1");
						near_filter_people_type_tv_time_thirty_minutes
								.setBackgroundResource(R.drawable.tv_bg_shape);
						near_filter_people_type_tv_time_one_hour
								.setBackgroundResource(R.drawable.tv_bg_prese);
						near_filter_people_type_tv_time_one_day
								.setBackgroundResource(R.drawable.tv_bg_shape);
						near_filter_people_type_tv_time_three_day
								.setBackgroundResource(R.drawable.tv_bg_shape);
					}
				});
		near_filter_people_type_tv_time_one_day
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// One day sends "24", passed as a string like every time value, unlike the
						// int values of the other two groups.
						peopleTypeInterFace.selectLoginTime("24");
						near_filter_people_type_tv_time_thirty_minutes
								.setBackgroundResource(R.drawable.tv_bg_shape);
						near_filter_people_type_tv_time_one_hour
								.setBackgroundResource(R.drawable.tv_bg_shape);
						near_filter_people_type_tv_time_one_day
								.setBackgroundResource(R.drawable.tv_bg_prese);
						near_filter_people_type_tv_time_three_day
								.setBackgroundResource(R.drawable.tv_bg_shape);
					}
				});
		near_filter_people_type_tv_time_three_day
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Three days sends "72". No button in this group sends a no-filter value,
						// and only selectClear returns the group to having nothing highlighted.
						peopleTypeInterFace.selectLoginTime("72");
						near_filter_people_type_tv_time_thirty_minutes
								.setBackgroundResource(R.drawable.tv_bg_shape);
						near_filter_people_type_tv_time_one_hour
								.setBackgroundResource(R.drawable.tv_bg_shape);
						near_filter_people_type_tv_time_one_day
								.setBackgroundResource(R.drawable.tv_bg_shape);
						near_filter_people_type_tv_time_three_day
								.setBackgroundResource(R.drawable.tv_bg_prese);
					}
				});
	}

}
