/*
 * Shows the locally saved service drafts in a list and reopens the publishing screen for the one
 * tapped. The drafts field is filled in onResume, not onCreate, so the adapter set up in onCreate
 * reports zero rows until the first resume, and every return from the publishing screen reloads
 * the list. The adapter reads the drafts field on each call, so replacing the whole list object in
 * onResume and then calling notifyDataSetChanged is enough.
 */
package cn.ixsazo.zc.t4.android.draft;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.server.ui.CreateServiceActivity;
import cn.ixsazo.zc.entity.ServiceDraftEntity;
import cn.ixsazo.zc.t4.android.QuaretoAbscractActivity;
import cn.ixsazo.zc.t4.android.db.SQLHelperWeiboDraft;
import cn.ixsazo.zc.t4.model.ListData;
import cn.ixsazo.zc.t4.model.SociaxItem;
import cn.ixsazo.zc.util.DateUtil;
import cn.ixsazo.zc.util.StringUtil;

import com.google.gson.Gson;

/**
 * 草稿箱：列出手机上存的发布服务草稿（新的在前），点一条用它（serviceJson、serviceDraftId）重新打开发布界面。
 * 每次回到本页都重新读草稿。
 */
public class ActivityMyDraft extends QuaretoAbscractActivity {
	private ListView lv_draft;
	private TextView tv_draft_empty;
	private ListData<SociaxItem> drafts = new ListData<SociaxItem>();
	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return drafts.size();
		}

		@Override
		public Object getItem(int position) {
			return drafts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_my_draft, parent, false);
			}
			// Rows are cast to ServiceDraftEntity, so the draft helper must only put that type
			// into the list. A recycled row gets both texts set again, so no earlier draft's title
			// or time is left on it.
			ServiceDraftEntity draft = (ServiceDraftEntity) drafts.get(position);
			((TextView) convertView.findViewById(R.id.tv_draft_title))
					.setText(StringUtil.isEmpty(draft.getContent()) ? "未填写标题" : draft.getContent());
			((TextView) convertView.findViewById(R.id.tv_draft_time)).setText(DateUtil.getTime(draft.getShow_time(), true));
			return convertView;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateNoTitle(savedInstanceState);
		((TextView) findViewById(R.id.tv_title_center)).setText(getTitleCenter());
		tv_draft_empty = (TextView) findViewById(R.id.tv_draft_empty);
		lv_draft = (ListView) findViewById(R.id.lv_draft);
		lv_draft.setAdapter(adapter);
		lv_draft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ServiceDraftEntity draft = (ServiceDraftEntity) drafts.get(position);
				Intent intent = new Intent(ActivityMyDraft.this, CreateServiceActivity.class);
				// The whole draft goes over as JSON, and its id is also sent on its own as a
				// string extra.
				intent.putExtra("serviceJson", new Gson().toJson(draft));
				intent.putExtra("serviceDraftId", String.valueOf(draft.getId()));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		drafts = SQLHelperWeiboDraft.getInstance(this).getAllWeiboDraft(Integer.MAX_VALUE, 0);
		// The empty-state text is switched on every reload, so it disappears as soon as one draft
		// exists and comes back when the last one is gone.
		tv_draft_empty.setVisibility(drafts.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	@Override
	public String getTitleCenter() {
		return "草稿箱";
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_my_draft;
	}
}
