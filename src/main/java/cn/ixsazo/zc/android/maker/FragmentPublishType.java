/*
 * The selection lives in selectedTags, which both the check boxes and report use: addTagView reads
 * it for each box's initial state and updates it on every check change before calling report.
 * setModify can run before or after init; before, it only stores the tags and init reports them,
 * after, it reports and reloads the list at once. The tag views are rebuilt from scratch on each
 * successful reply.
 */
package cn.ixsazo.zc.android.maker;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.entity.WeiboServiceExtEntity;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.model.ModelMyTag;
import cn.ixsazo.zc.util.ToastUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.quareto.sociax.thinksnsbase.fragment.BaseFragment;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发布服务：服务类型。从 WeiboExt/get_service_tags 取标签（[{tag_id, title, child:[{tag_id, title}]}]，即 ServiceTagsBean），
 * 按大类列出可勾选的小类（没有小类的大类本身可选）。选了至少一个才算完成，每次改动都报告给发布界面。
 */
public class FragmentPublishType extends BaseFragment {
	private LinearLayout ll_service_type;
	/**
	 * report calls this listener, so it has to be set before init runs.
	 */
	private OnServiceFragmentListener fragmentListener;
	/** 已选的标签，按选中的先后 */
	private ArrayList<ModelMyTag> selectedTags = new ArrayList<ModelMyTag>();
	/**
	 * Set by setModify so that init reports the preset selection once the views exist.
	 */
	private boolean isModify = false;

	@Override
	protected int setLayoutId() {
		return R.layout.fragment_publish_type;
	}

	@Override
	protected void init(View rootView) {
		ll_service_type = (LinearLayout) rootView.findViewById(R.id.ll_service_type);
		if (isModify) {
			report();
		}
		getServiceTags();
	}

	/**
	 * 填入已选的标签
	 */
	public void setModify(ArrayList<WeiboServiceExtEntity.LableEntity> lableEntities) {
		isModify = true;
		// A new list replaces the old selection entirely; earlier picks are dropped.
		selectedTags = new ArrayList<ModelMyTag>();
		for (int i = 0; i < lableEntities.size(); i++) {
			ModelMyTag tag = new ModelMyTag();
			// Ids arrive as strings; a non-numeric one throws NumberFormatException here.
			tag.setTag_id(Integer.parseInt(lableEntities.get(i).getId()));
			tag.setTag_name(lableEntities.get(i).getTitle());
			selectedTags.add(tag);
		}
		// ll_service_type is non-null only after init, so this branch handles a call on a fragment
		// that is already showing.
		if (ll_service_type != null) {
			report();
			getServiceTags();
		}
	}

	public void setFragmentListener(OnServiceFragmentListener listener) {
		this.fragmentListener = listener;
	}

	private void getServiceTags() {
		ApiHttpClient.get(new String[] { "WeiboExt", "get_service_tags" }, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				// A reply after the fragment has left its activity is dropped, since inflating the
				// views needs the activity.
				if (getActivity() == null) {
					return;
				}
				// Cleared first so a reload from setModify does not stack a second copy of the
				// groups.
				ll_service_type.removeAllViews();
				for (int i = 0; i < response.length(); i++) {
					JSONObject group = response.optJSONObject(i);
					if (group == null) {
						continue;
					}
					JSONArray child = group.optJSONArray("child");
					// A group without children becomes a selectable tag itself, with no header
					// above it.
					if (child == null || child.length() == 0) {
						addTagView(group.optInt("tag_id"), group.optString("title"));
						continue;
					}
					// Groups with children get a plain header, and only their children are
					// checkable.
					TextView tv_group = (TextView) View.inflate(getActivity(), R.layout.item_service_type_group, null);
					tv_group.setText(group.optString("title"));
					ll_service_type.addView(tv_group);
					for (int j = 0; j < child.length(); j++) {
						JSONObject tag = child.optJSONObject(j);
						if (tag != null) {
							addTagView(tag.optInt("tag_id"), tag.optString("title"));
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				ToastUtils.showToast("加载服务类型失败..");
			}
		});
	}

	private void addTagView(final int tagId, final String title) {
		CheckBox cb_tag = (CheckBox) View.inflate(getActivity(), R.layout.item_service_type_tag, null);
		cb_tag.setText(title);
		// The box is checked before the listener is attached, so the initial state neither fires a
		// change nor a report.
		cb_tag.setChecked(indexOf(tagId) >= 0);
		cb_tag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// indexOf keeps duplicates out: checking a tag already in the list, or unchecking
				// one not in it, changes nothing but still reports.
				int index = indexOf(tagId);
				if (isChecked && index < 0) {
					ModelMyTag tag = new ModelMyTag();
					tag.setTag_id(tagId);
					tag.setTag_name(title);
					selectedTags.add(tag);
				} else if (!isChecked && index >= 0) {
					selectedTags.remove(index);
				}
				report();
			}
		});
		ll_service_type.addView(cb_tag);
	}

	/**
	 * Returns the position of tagId in selectedTags by linear search, or -1 when absent.
	 */
	private int indexOf(int tagId) {
		for (int i = 0; i < selectedTags.size(); i++) {
			if (selectedTags.get(i).getTag_id() == tagId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 报告已选标签；tags 为以逗号连接的标签 id，如 "11,21"
	 */
	private void report() {
		// Example: selections with ids 11 then 21 give "11,21"; an empty selection gives "" and
		// isFinished false.
		String tags = "";
		for (int i = 0; i < selectedTags.size(); i++) {
			tags += (i == 0 ? "" : ",") + selectedTags.get(i).getTag_id();
		}
		// The list is copied so later changes here do not alter a list the receiver has kept, and
		// the reverse.
		fragmentListener.typeFragmentListener(!selectedTags.isEmpty(), tags, new ArrayList<ModelMyTag>(selectedTags));
	}
}
