/*
 * Lets the user choose up to three service tags for authentication from grouped lists loaded from
 * the server. The view is a ListView whose header holds a grid of the chosen tags (list_my) and
 * whose rows show tag groups. A background thread fetches the groups, and the handler (message
 * 120) fills the adapter and re-marks the chosen children. onTitleClick adds a tag, and onTagClick
 * and onItemClick remove one. Each change keeps list_my, the children's checked flags and a
 * comma-joined id string in step, and reports them to the OnMarkerFragmentListener. setModify,
 * setViewEnable and setFragmentListener must be called before onCreateView.
 */
package cn.ixsazo.zc.android.maker.create;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.entity.WeiboServiceExtEntity;
import cn.ixsazo.zc.t4.adapter.AdapterMyTag;
import cn.ixsazo.zc.t4.adapter.AdapterServiceFilterTags;
import cn.ixsazo.zc.t4.adapter.AdapterTagList;
import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.t4.component.GridViewMyTag;
import cn.ixsazo.zc.t4.component.LoadingView;
import cn.ixsazo.zc.t4.component.SmallDialog;
import cn.ixsazo.zc.t4.exception.UserDataInvalidException;
import cn.ixsazo.zc.t4.model.ListData;
import cn.ixsazo.zc.t4.model.ModelMyTag;
import cn.ixsazo.zc.t4.model.ModelUser;
import cn.ixsazo.zc.t4.model.ModelUserTagandVerify;
import cn.ixsazo.zc.t4.model.SociaxItem;

import com.yixia.camera.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 认证 type
 */
public class FragmentMarkerType extends Fragment implements
		AdapterView.OnItemClickListener, AdapterTagList.onItemTagClickListener,
		AdapterMyTag.onMyTagClickListener {
	private ImageButton tv_title_left;
	private TextView tv_title_right;
	private GridViewMyTag gv_my_tag;
	/**
	 * The chosen tags, shown by the header grid and sent to the listener. setModify replaces this
	 * list with the caller's own list.
	 */
	private ArrayList<ModelMyTag> list_my = new ArrayList<ModelMyTag>();
	private AdapterMyTag adapterMyTag = null;
	private TextView tv_no_tags = null;
	private LinearLayout layout;
	private ListView service_filter_list;
	private LinearLayout ll_refresh;
	private RelativeLayout rl_title;
	protected LoadingView loadingView;
	private ExecutorService single;
	private ScrollView sc_tags;
	ModelUser user = null;
	Quareto app = null;

	private boolean isDothing = false;
	/**
	 * The loaded tag groups. It stays null until the first successful message arrives, and the
	 * checked-flag helpers return early until then.
	 */
	private ListData<SociaxItem> list;
	private ArrayList<ModelMyTag> list_old = new ArrayList<ModelMyTag>();

	private AdapterServiceFilterTags mAdapter;
	private SmallDialog smallDialog;
	private ArrayList<WeiboServiceExtEntity.LableEntity> lableEntities;
	private LayoutInflater inflater;
    // 当前标签
    private String serviceTags = "";
	/**
	 * Called on every selection change. Nothing here checks it for null, so it must be set before
	 * the view is created.
	 */
	private OnMarkerFragmentListener fragmentListener = null;
	// 是否是修改数据
	private boolean isModify = false;
	// 是否可以编辑
	private boolean isEnable = true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept because setHeader inflates the header layout after this method returns.
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.view_service_tags, null);
		// initNewView must run before initData, because gv_my_tag and tv_no_tags come from the
		// header that setHeader inflates. initNewData then sets the adapter and starts the first
		// load.
		initNewView(view);
		initData();
		initNewData();
		initListener();
		return view;
	}

	/**
	 * Binds views from a title-bar layout, reads the current user and starts a load under a
	 * loading view. onCreateView calls initNewView instead.
	 */
	public void initView(View v) {
		tv_title_left = (ImageButton) v.findViewById(R.id.tv_title_left);
		tv_title_right = (TextView) v.findViewById(R.id.tv_title_right);
		gv_my_tag = (GridViewMyTag) v.findViewById(R.id.gv_my_tag);
		tv_no_tags = (TextView) v.findViewById(R.id.tv_no_tags);
		loadingView = (LoadingView) v.findViewById(3306);
		layout = (LinearLayout) v.findViewById(R.id.tag_person);
		sc_tags = (ScrollView) v.findViewById(R.id.sc_tags);
		ll_refresh = (LinearLayout) v.findViewById(R.id.ll_refresh);
		app = (Quareto) getActivity().getApplicationContext();
		try {
			user = app.getUserSql().getUser("" + Quareto.getMy().getUid());
		} catch (UserDataInvalidException e) {
			e.printStackTrace();
		}
		gv_my_tag.setOnItemClickListener(this);
		single = Executors.newSingleThreadExecutor();
		loadingView.show(sc_tags);
		getAllTag();
	}

	public void initNewView(View v) {
		service_filter_list = (ListView) v.findViewById(R.id.service_filter_list);
		ll_refresh = (LinearLayout) v.findViewById(R.id.ll_refresh);
		rl_title = (RelativeLayout) v.findViewById(R.id.rl_title);
		// The title row is hidden, and the chosen-tag grid appears as a list header instead.
		rl_title.setVisibility(View.GONE);
		setHeader();
	}
	public void setHeader(){
		View view = inflater.inflate(R.layout.view_tags_header, null);
		gv_my_tag = (GridViewMyTag) view.findViewById(R.id.gv_my_tag);
		tv_no_tags = (TextView) view.findViewById(R.id.tv_no_tags);
		tv_no_tags.setVisibility(View.VISIBLE);
		// The header is added here, before initNewData calls setAdapter on the same list.
		service_filter_list.addHeaderView(view);
	}
	
	public void initNewData(){
		smallDialog = new SmallDialog(getActivity(),
				getString(R.string.please_wait));
		mAdapter = new AdapterServiceFilterTags(getActivity());
		mAdapter.setListener(this);
		service_filter_list.setAdapter(mAdapter);
		// Dismissed by the handler when the message with what 120 arrives while the fragment is
		// attached, whether or not the load succeeded.
		smallDialog.show();
		getAllTag();
	}

	/**
	 * Builds the grid adapter over list_my. In modify mode it joins the tag ids with commas and
	 * reports them, so tags with ids 4 and 9 give "4,9". Any exception is logged and the rest of
	 * the setup is skipped.
	 */
	public void initData() { 
		try {
			tv_no_tags.setVisibility(View.VISIBLE);
			list_old.addAll(list_my);
			if (list_my.size() > 0) {
				tv_no_tags.setVisibility(View.GONE);
			}
			adapterMyTag = new AdapterMyTag(getActivity(), list_my);
			// isEnable is passed to the adapter as well as to the grid, so both follow the same
			// editable state.
			adapterMyTag.setListener(this, isEnable);
			gv_my_tag.setAdapter(adapterMyTag);
			gv_my_tag.setEnabled(isEnable);
			if (isModify){
				serviceTags = "";
				for(int i = 0; i < list_my.size(); i++){
					if(i != 0){
						serviceTags += "," + list_my.get(i).getTag_id();
					}else{
						serviceTags += list_my.get(i).getTag_id();
					}
				}
				fragmentListener.typeFragmentListener(true, serviceTags, list_my);
				adapterMyTag.notifyDataSetChanged();
				tv_no_tags.setVisibility(View.GONE);
				ll_refresh.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.i("FragmentMarkerType",
                    "error   "+ e );
		}
	}

	/**
	 * @param isEnable
	 *            the isEnable to set
	 */
	public void setViewEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}
	/**
	 * Keeps a reference to the caller's list, so later adds and removals here change that same
	 * list.
	 */
	public void setModify(ArrayList<ModelMyTag> tags) {
		isModify = true;
		list_my = tags;
	}
	/**
	 * @param fragmentListener the fragmentListener to set
	 */
	public void setFragmentListener(OnMarkerFragmentListener fragmentListener) {
		this.fragmentListener = fragmentListener;
	}

	public void initListener() {
		// The refresh row is shown after a failed load, and tapping it starts another fetch.
		ll_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getAllTag();
			}
		});
	}

	/**
	 * 处理服务标签列表的加载结果
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The fetch thread can finish after the fragment is detached, so the message is
			// ignored once isAdded is false.
			if (!isAdded()) return;
			switch (msg.what) {
			case 120:

				list = (ListData<SociaxItem>) msg.obj;
				// A null result from a failed fetch and an empty result both take the failure
				// path: a toast, the refresh row shown and the list hidden. On success, all flags
				// are cleared and the chosen ids are marked again below.
				if (list != null && list.size() != 0) {
					ll_refresh.setVisibility(View.GONE);
					service_filter_list.setVisibility(View.VISIBLE);
					mAdapter.setList(list);
					service_filter_list.setAdapter(mAdapter);
					setAllUnchecked();
				} else {
					Toast.makeText(getActivity(), "读取错误", Toast.LENGTH_SHORT).show();
					ll_refresh.setVisibility(View.VISIBLE);
					service_filter_list.setVisibility(View.GONE);
				}
				if (list != null && list_my != null && list_my.size() > 0) {
					setTagsChecked();
				}
				smallDialog.dismiss();
				
				break;

			default:
				break;
			}
		}
	};

	public void getAllTag() {
		// Starts a new thread on each call. msg.obj stays null if the fetch throws, and the
		// handler treats that as a failed load.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 120;
				try {
					msg.obj = ((Quareto) getActivity()
							.getApplicationContext()).getUsers()
							.getServiceTagList();
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 设置全部标签为未选中状态
	 */
	public void setAllUnchecked() {
		// Assumes every item is a ModelUserTagandVerify. It clears the flag of every child in
		// every group. Until the list has loaded there is nothing to clear.
		if (list == null) return;
		for (int i = 0; i < list.size(); i++) {
			ModelUserTagandVerify taglist = (ModelUserTagandVerify) list.get(i);
			if (taglist.getChild() != null && taglist.getChild().size() > 0) {
				List<ModelUserTagandVerify.Child> childs = taglist.getChild();
				for (int j = 0; j < childs.size(); j++) {
					childs.get(j).setChecked(false);
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置标签选中状态
	 * 
	 * @param tagId
	 * @param isChecked
	 */
	public void setTagChecked(String tagId, boolean isChecked) {
		// Matching is by string id, so callers convert the int tag id with "" +. Until the list
		// has loaded there is nothing to set.
		if (list == null) return;
		// This scans every child of every group, so marking all the chosen tags costs groups ×
		// children × chosen.
		for (int i = 0; i < list.size(); i++) {
			ModelUserTagandVerify taglist = (ModelUserTagandVerify) list.get(i);
			if (taglist.getChild() != null && taglist.getChild().size() > 0) {
				List<ModelUserTagandVerify.Child> childs = taglist.getChild();
				for (int j = 0; j < childs.size(); j++) {
					if(childs.get(j).getId().equals(tagId)){
						childs.get(j).setChecked(isChecked);
					}
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	public void setTagsChecked() {
		for (int tagindex = 0; tagindex < list_my.size(); tagindex++) {
			setTagChecked("" + list_my.get(tagindex).getTag_id(), true);
		}
	}

	/**
	 * 适配器中内部view的监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long arg3) {

		if (!isDothing) {
			int i;
			switch (parent.getId()) {

			// Tapping a grid item removes that tag and unchecks it in the list. When none are
			// left, it reports false with an empty id string; otherwise it rebuilds the string and
			// reports true.
			case R.id.gv_my_tag:
				if (list_my != null) {
					setTagChecked("" + list_my.get(position).getTag_id(), false);
					list_my.remove(position);
					adapterMyTag.notifyDataSetChanged();
					if (list_my.size() == 0) {
						tv_no_tags.setVisibility(View.VISIBLE);
						setAllUnchecked();
						fragmentListener.typeFragmentListener(false, "", list_my);
					} else {
						serviceTags = "";
						for(i = 0; i < list_my.size(); i++){
							if(i != 0){
								serviceTags += "," + list_my.get(i).getTag_id();
							}else{
								serviceTags += list_my.get(i).getTag_id();
							}
						}
						fragmentListener.typeFragmentListener(true, serviceTags, list_my);
					}
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onTitleClick(String title, int position, String id) {
		if (isEnable) {
			// The row id must be numeric, because Integer.parseInt throws on any other text.
			int tagId = Integer.parseInt(id);
			// With three tags already chosen, only a toast is shown. A duplicate also shows a
			// toast and is not added, but the id string is still rebuilt and reported as true.
			if (list_my.size() < 3) {
				boolean isAdd = true;
				for (int i = 0; i < list_my.size(); i++) {
					if (tagId == list_my.get(i).getTag_id()) {
						Toast.makeText(getActivity(), "已选择该标签", Toast.LENGTH_SHORT)
								.show();
						isAdd = false;
						break;
					}
				}
				if (isAdd) {
					ModelMyTag myTag = new ModelMyTag();
					myTag.setTag_id(tagId);
					myTag.setTag_name(title);
					list_my.add(myTag);
					adapterMyTag.notifyDataSetChanged();
				}
				tv_no_tags.setVisibility(View.GONE);
				serviceTags = "";
				for(int i = 0; i < list_my.size(); i++){
					if(i != 0){
						serviceTags += "," + list_my.get(i).getTag_id();
					}else{
						serviceTags += list_my.get(i).getTag_id();
					}
				}
				fragmentListener.typeFragmentListener(true, serviceTags, list_my);
			} else {
				Toast.makeText(getActivity(), "最多选3个标签哦", Toast.LENGTH_SHORT)
						.show();
			}
			// The flags are reset and then re-marked from list_my on every path, so the rows
			// always reflect the current selection.
			setAllUnchecked();
			setTagsChecked();
		}
	}

	@Override
	public void onTagClick(int position) {
		// This is the adapter's removal callback. It follows the same steps as the grid tap, and
		// isEnable is not checked here.
		if (list_my != null) {
			setTagChecked("" + list_my.get(position).getTag_id(), false);
			list_my.remove(position);
			adapterMyTag.notifyDataSetChanged();
			if (list_my.size() == 0) {
				tv_no_tags.setVisibility(View.VISIBLE);
				setAllUnchecked();
				fragmentListener.typeFragmentListener(false, "", list_my);
			} else {
				serviceTags = "";
				for(int i = 0; i < list_my.size(); i++){
					if(i != 0){
						serviceTags += "," + list_my.get(i).getTag_id();
					}else{
						serviceTags += list_my.get(i).getTag_id();
					}
				}
				fragmentListener.typeFragmentListener(true, serviceTags, list_my);
			}
		}
	}
}
