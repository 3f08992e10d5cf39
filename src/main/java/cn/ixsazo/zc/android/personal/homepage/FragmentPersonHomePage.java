/*
 * Shows the visited user's intro and story items, and embeds a FragmentPersonHomePageDemand for
 * the same user in R.id.fl_person_demand. Both this fragment and the embedded one receive the
 * ActivityUserInfo_2 through initContext, which has to be called before the view is built, since
 * initView already reads the user. Story items are added to ll_person_story from the UserExt
 * reply, and their box is hidden when none were added.
 */
package cn.ixsazo.zc.android.personal.homepage;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.personal.homepage.api.PersonalHomePageApi;
import cn.ixsazo.zc.android.personal.homepage.domain.StoryDataBean;
import cn.ixsazo.zc.commonutils.GlideUtils;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.android.fragment.FragmentSociax;
import cn.ixsazo.zc.t4.android.user.ActivityUserInfo_2;
import cn.ixsazo.zc.util.StringUtil;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户主页的“主页”页：简介、晒图（UserExt/userStoryShow）和他发布的需求（FragmentPersonHomePageDemand）。
 * 先调用 initContext
 */
public class FragmentPersonHomePage extends FragmentSociax {
	private ActivityUserInfo_2 context;
	private LinearLayout ll_person_story;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_person_home_page;
	}

	@Override
	public void initView() {
		String intro = context.users.getIntro();
		((TextView) findViewById(R.id.tv_person_intro)).setText(StringUtil.isEmpty(intro) ? "这个人很懒，什么都没写" : intro);
		ll_person_story = (LinearLayout) findViewById(R.id.ll_person_story);
	}

	@Override
	public void initIntentData() {
	}

	@Override
	public void initListener() {
	}

	@Override
	public void initData() {
		FragmentPersonHomePageDemand demand = new FragmentPersonHomePageDemand();
		// The child receives the same context before the transaction commits.
		demand.initContext(context);
		// replace keeps a single demand fragment in the frame each time initData runs.
		getChildFragmentManager().beginTransaction().replace(R.id.fl_person_demand, demand).commit();
		getStoryList();
	}

	private void getStoryList() {
		RequestParams params = new RequestParams();
		params.put("uid", context.users.getUid());
		ApiHttpClient.get(new String[] { PersonalHomePageApi.MOD_EXT_NAME, PersonalHomePageApi.USER_STORY_SHOW }, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						// A reply after the fragment left its activity is dropped, since inflating
						// items needs the activity.
						if (getActivity() == null) {
							return;
						}
						// Cleared before parsing so a repeated load does not add the stories
						// twice.
						ll_person_story.removeAllViews();
						try {
							JSONObject json = new JSONObject(responseString);
							JSONArray data = json.optJSONArray("data");
							Gson gson = new Gson();
							// The status and data checks sit in the loop condition, so a status
							// other than 1 or a missing data array adds nothing.
							for (int i = 0; json.optInt("status") == 1 && data != null && i < data.length(); i++) {
								addStory(gson.fromJson(data.getJSONObject(i).toString(), StoryDataBean.class));
							}
						} catch (Exception e) {
							// 回复无法解析时不显示晒图
						}
						// Items added before a parse error still count, so the box shows if at
						// least one story got in.
						findViewById(R.id.ll_person_story_box).setVisibility(
								ll_person_story.getChildCount() > 0 ? View.VISIBLE : View.GONE);
					}

					// A failed request leaves the story box as the layout has it.
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					}
				});
	}

	private void addStory(StoryDataBean story) {
		// Inflated against the container but not attached, so its layout params fit the
		// LinearLayout before addView adds it.
		View item = LayoutInflater.from(getActivity()).inflate(R.layout.item_person_story, ll_person_story, false);
		((TextView) item.findViewById(R.id.tv_story_content)).setText(story.getContent());
		try {
			GlideUtils.createGlideImpl(story.getAttach_img_url(), getActivity()).into((ImageView) item.findViewById(R.id.iv_story));
		} catch (IllegalArgumentException e) {
			// 界面已关闭
		}
		ll_person_story.addView(item);
	}

	public void initContext(ActivityUserInfo_2 context) {
		this.context = context;
	}
}
