/*
 * Loads tags from the server into a list view and passes the title and id of each tapped tag
 * straight to a listener. The adapter is bound to tagList once, at construction, so each load only
 * appends to that list and then notifies the adapter. When a load fails a refresh row appears and
 * retries on tap. The host can clear the child check marks through selectClear.
 */
package cn.ixsazo.zc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.adapter.InterestLabelAdapter;
import cn.ixsazo.zc.t4.adapter.FilterTagListAdapter;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.android.fragment.FragmentFindPeopleNearBy;
import cn.ixsazo.zc.t4.model.ModelMyTag;
import cn.ixsazo.zc.t4.model.ModelUserTagandVerify;
import cn.ixsazo.zc.util.ToastUtils;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterInterestLabelView extends LinearLayout implements
		FilterTagListAdapter.onItemTagClickListener,
		FragmentFindPeopleNearBy.FilterSelectInterFace {

	private ListView listView;
	private LinearLayout ll_refresh;
	private InterestLabelAdapter interestLabelAdapter;
	/**
	 * Tags parsed from server responses; the checked flags sit on their child entries.
	 */
	private ArrayList<ModelUserTagandVerify> tagList = new ArrayList<ModelUserTagandVerify>();
	private ArrayList<ModelMyTag> cache_selectTagList = new ArrayList<ModelMyTag>();

	private FilterInterestLabelInterface selectLabelInterface;

	public FilterInterestLabelView(Context context) {
		super(context);
		initView(context);
	}

	public FilterInterestLabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public FilterInterestLabelView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	@Override
	public void selectClear() {
		setAllUnchecked();
	}

	public void setSelectLabelInterface(
			FilterInterestLabelInterface selectLabelInterface) {
		// Set this before the first tag tap, since onTitleClick calls it directly.
		this.selectLabelInterface = selectLabelInterface;
	}

	public interface FilterInterestLabelInterface {
		void selectTag(String tags, String tagID);
	}

	private void initView(Context mContext) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(
				R.layout.activity_near_people_filter_interest, this);
		listView = (ListView) layout
				.findViewById(R.id.near_filter_interest_pulltorefer_tag);

		// The adapter works on tagList itself, so new entries appear after notifyDataSetChanged
		// without rebinding.
		interestLabelAdapter = new InterestLabelAdapter(mContext, tagList);
		interestLabelAdapter.setListener(this);
		listView.setAdapter(interestLabelAdapter);

		ll_refresh = (LinearLayout) layout
				.findViewById(R.id.ll_refresh);
		ll_refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getTagList();
			}
		});

		// The first load starts while the view is still being built; after that, loads come only
		// from the refresh row.
		getTagList();
	}

	// 获得用户的标签列表
	private void getTagList() {
		// Posts to the tag endpoint with no parameters and expects a JSON array of tag objects.
		ApiHttpClient.post(new String[] { "FindPeople", "get_user_tags" },
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray jsonArray) {
						ll_refresh.setVisibility(View.GONE);

						// Parsed tags are added to whatever tagList already holds. An element that
						// raises JSONException is logged and skipped.
						for (int i = 0; i < jsonArray.length(); i++) {
							try {
								ModelUserTagandVerify tag = new ModelUserTagandVerify(
										jsonArray.getJSONObject(i));
								tagList.add(tag);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						interestLabelAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// On failure a toast is shown and the refresh row becomes visible, while
						// tagList keeps its contents.
						ToastUtils.showToast("标签加载失败");
						ll_refresh.setVisibility(View.VISIBLE);
					}
				});
	}

	@Override
	public void onTitleClick(String title, int position, String id) {
		// The title and id are passed on unchanged; this view keeps no selection state of its own.
		selectLabelInterface.selectTag(title, id);

	}

	// 清空所有选择
	public void setAllUnchecked() {
		// Only child entries are unchecked, and tags without children are skipped.
		for (int i = 0; i < tagList.size(); i++) {
			ModelUserTagandVerify tag = tagList.get(i);
			if (tag.getChild() != null && tag.getChild().size() > 0) {
				List<ModelUserTagandVerify.Child> childs = tag.getChild();
				for (int j = 0; j < childs.size(); j++) {
					childs.get(j).setChecked(false);
				}
			}
		}
		interestLabelAdapter.notifyDataSetChanged();
	}
	
}
