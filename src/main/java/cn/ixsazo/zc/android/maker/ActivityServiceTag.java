package cn.ixsazo.zc.android.maker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.model.ModelMyTag;
import cn.ixsazo.zc.util.ToastUtils;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择服务标签：传入已选的 "Tags"（ModelMyTag 列表），从 WeiboExt/get_service_tags 列出可选的标签，
 * 最多选 3 个，点“确定”以 RESULT_OK 把所选放在 "Tags" 里返回
 */
public class ActivityServiceTag extends QuaretoAbscractActivity {
	private static final int TAG_MAX = 3;
	private LinearLayout ll_service_type;
	private ArrayList<ModelMyTag> selectedTags = new ArrayList<ModelMyTag>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateNoTitle(savedInstanceState);
		ArrayList<ModelMyTag> tags = (ArrayList<ModelMyTag>) getIntent().getSerializableExtra("Tags");
		if (tags != null) {
			selectedTags.addAll(tags);
		}
		ll_service_type = (LinearLayout) findViewById(R.id.ll_service_type);
		findViewById(R.id.tv_title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tv_title_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("Tags", selectedTags);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		ApiHttpClient.get(new String[] { "WeiboExt", "get_service_tags" }, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				for (int i = 0; i < response.length(); i++) {
					JSONObject group = response.optJSONObject(i);
					JSONArray child = group == null ? null : group.optJSONArray("child");
					if (child == null || child.length() == 0) {
						if (group != null) {
							addTagView(group.optInt("tag_id"), group.optString("title"));
						}
						continue;
					}
					TextView tv_group = (TextView) View.inflate(ActivityServiceTag.this, R.layout.item_service_type_group, null);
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
		CheckBox cb_tag = (CheckBox) View.inflate(this, R.layout.item_service_type_tag, null);
		cb_tag.setText(title);
		cb_tag.setChecked(indexOf(tagId) >= 0);
		cb_tag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				int index = indexOf(tagId);
				if (isChecked && index < 0) {
					if (selectedTags.size() >= TAG_MAX) {
						buttonView.setChecked(false);
						ToastUtils.showToast("最多选择" + TAG_MAX + "个标签");
						return;
					}
					ModelMyTag tag = new ModelMyTag();
					tag.setTag_id(tagId);
					tag.setTag_name(title);
					selectedTags.add(tag);
				} else if (!isChecked && index >= 0) {
					selectedTags.remove(index);
				}
			}
		});
		ll_service_type.addView(cb_tag);
	}

	private int indexOf(int tagId) {
		for (int i = 0; i < selectedTags.size(); i++) {
			if (selectedTags.get(i).getTag_id() == tagId) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public String getTitleCenter() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_service_tag;
	}
}
