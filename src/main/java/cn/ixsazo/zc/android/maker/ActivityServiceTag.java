/*
 * Hosts FragmentPublishType on its own so tags can be picked outside the publish flow. The
 * incoming ModelMyTag list is converted to LableEntity objects for the fragment's setModify, and
 * the fragment then reports each change through typeFragmentListener, which replaces selectedTags.
 * The confirm button returns whatever list was last reported; the other listener callbacks have
 * empty bodies here.
 */
package cn.ixsazo.zc.android.maker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.server.domain.UploadImageBean;
import cn.ixsazo.zc.entity.WeiboServiceExtEntity;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;
import cn.ixsazo.zc.t4.model.ModelMyTag;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 选择服务标签：传入已选的 "Tags"（ModelMyTag 列表），放发布服务的“服务类型”页（FragmentPublishType）选，
 * 点“确定”以 RESULT_OK 把所选放在 "Tags" 里返回
 */
public class ActivityServiceTag extends QuaretoAbscractActivity implements OnServiceFragmentListener {
	/**
	 * Starts as the tags passed in, so confirming without changes returns them as they came.
	 */
	private ArrayList<ModelMyTag> selectedTags = new ArrayList<ModelMyTag>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateNoTitle(savedInstanceState);
		// The cast is unchecked because the extra is only known as Serializable; a missing extra
		// gives null and an empty starting selection.
		ArrayList<ModelMyTag> tags = (ArrayList<ModelMyTag>) getIntent().getSerializableExtra("Tags");
		FragmentPublishType fragment = new FragmentPublishType();
		fragment.setFragmentListener(this);
		if (tags != null) {
			selectedTags.addAll(tags);
			ArrayList<WeiboServiceExtEntity.LableEntity> labels = new ArrayList<WeiboServiceExtEntity.LableEntity>();
			for (ModelMyTag tag : tags) {
				WeiboServiceExtEntity.LableEntity label = new WeiboServiceExtEntity.LableEntity();
				// Tag ids become strings here, and setModify parses them back with
				// Integer.parseInt.
				label.setId(String.valueOf(tag.getTag_id()));
				label.setTitle(tag.getTag_name());
				labels.add(label);
			}
			// Called before the fragment is attached, so setModify only stores the tags and marks
			// modify mode; the fragment reports and loads them once its init runs.
			fragment.setModify(labels);
		}
		fragmentManager.beginTransaction().replace(R.id.fl_service_tag, fragment).commitAllowingStateLoss();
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
				// ArrayList is Serializable, so the list travels in the intent under the same
				// "Tags" key used for input.
				data.putExtra("Tags", selectedTags);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	public void typeFragmentListener(boolean isFinished, String tags, ArrayList<ModelMyTag> list_tag) {
		// Each report carries a new copy of the fragment's selection, so this activity holds its
		// own list.
		selectedTags = list_tag;
	}

	@Override
	public void uploadFragmentListener(boolean isFinished, CopyOnWriteArrayList<UploadImageBean> uploadImageBeanList) {
	}

	@Override
	public void uploadHeadFragmentListener(boolean isFinished, UploadImageBean uploadImageBean) {
	}

	@Override
	public void titleFragmentListener(boolean isFinished, String title) {
	}

	@Override
	public void detailFragmentListener(boolean isFinished, String detail, String detailReason, String detailReturnConditions) {
	}

	@Override
	public void addressFragmentListener(boolean isFinished, int address_type, double latitude, double longitude, String address, String inputAddress, String area_id) {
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
