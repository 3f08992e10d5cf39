/*
 * Covers maker verification end to end with Robolectric, using real verification screens and the
 * test servers. Tests enter the flow from the home screen's "我的" tab or the "+" menu, or they open
 * ActivityCreateMarker directly with a saved record. From there they fill the four steps: basic
 * info, contact with a city picker, service tags, and identity photos from generated PNG files.
 * Activity results are delivered by hand with receiveResult, because each screen is built on its
 * own. Outcomes are checked through toasts, started intents, the backend user record and
 * verification data fetched over HTTP.
 */
package cn.ixsazo.zc.android.maker.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.MakerActs;
import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.maker.ActivityServiceEditLocationInfo;
import cn.ixsazo.zc.android.maker.create.ui.ActivitySelectedMarkerType;
import cn.ixsazo.zc.android.myfragment.MyFragment;
import cn.ixsazo.zc.commonutils.PreferencesUtils;
import cn.ixsazo.zc.entity.VerifyInfoEntity;
import cn.ixsazo.zc.t4.android.ActivityHome;
import cn.ixsazo.zc.t4.android.HomeTestSupport;
import cn.ixsazo.zc.t4.android.img.Bimp;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * 创客认证：从主界面的“我的”或“+”进入，经真实的认证界面与后端替身
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakerVerifyTest {
	/**
	 * homeController is kept so a test can pause and resume the home activity it launched.
	 */
	private final HomeTestSupport support = new HomeTestSupport();
	private Application app;
	private ActivityController<ActivityHome> homeController;
	private ActivityHome home;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Starts the servers directly, with no BindException retry.
		support.startServers(app);
	}

	@After
	public void tearDown() {
		support.stopServers();
	}

	private void launch(int uid) throws Exception {
		support.signIn(uid);
		homeController = Robolectric.buildActivity(ActivityHome.class).setup();
		home = homeController.get();
	}

	/** 点“我的”标签，等资料刷新后点“成为掌柜/修改认证”，返回它打开的界面 */
	private Intent myTabAuth(final String label) throws Exception {
		home.findViewById(R.id.fl_bottom_my).performClick();
		HomeTestSupport.waitFor("我的：" + label, new Callable<Boolean>() {
			public Boolean call() {
				Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.ll_content);
				TextView auth = (TextView) home.findViewById(R.id.my_fragment_auth);
				return f instanceof MyFragment && auth != null && auth.isShown() && label.equals(auth.getText().toString());
			}
		});
		home.findViewById(R.id.my_fragment_auth).performClick();
		return nextStarted(home);
	}

	/** “+”→ 发服务，返回它打开的界面 */
	private Intent plusServer() throws Exception {
		home.findViewById(R.id.tv_bottom_new).performClick();
		// The "+" popup is taken as the latest PopupWindow of the application. The intent is read
		// without waiting, so the result is null if the tap started nothing.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.tv_create_server).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	private static Intent nextStarted(final Activity from) throws Exception {
		// The one-element array carries the intent out of the anonymous Callable.
		// getNextStartedActivity consumes what it returns, so the first non-null value is the one
		// kept.
		final Intent[] started = new Intent[1];
		HomeTestSupport.waitFor("打开下一个界面", new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Checks that the intent targets the expected class before building it, so a wrong screen
		// fails here.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void waitText(final Activity a, final int id, final String text) throws Exception {
		HomeTestSupport.waitFor(text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(((TextView) a.findViewById(id)).getText().toString());
			}
		});
	}

	/**
	 * Depth-first search in child order, with v itself tested first; returns the first TextView
	 * whose text matches exactly, or null.
	 */
	private static View findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Sets the text directly, with no key events.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** 点弹出的对话框里的按钮（tv_alert_positive / tv_alert_negative），先核对它的提示 */
	private static void answerDialog(String message, int button) {
		// The message is checked before clicking, so a dialog with the wrong prompt fails before
		// any button is pressed.
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(message, ((TextView) d.findViewById(R.id.tv_alert_message)).getText().toString());
		d.findViewById(button).performClick();
	}

	/** 联系方式：电话、地址，经选城市界面选“广东省 广州市” */
	private void fillContact(ActivityCreateMarker form, String phone) throws Exception {
		// Opens the contact step and fills phone and address. It then opens the city picker and
		// clicks item 0 twice, once for the province and once for the city, after which the picker
		// must be finishing.
		form.findViewById(R.id.rl_contact).performClick();
		HomeTestSupport.settle(50);
		type(form, R.id.et_marker_phone, phone);
		type(form, R.id.et_marker_address, "天河路 200 号");
		form.findViewById(R.id.tv_marker_city).performClick();
		Intent pick = shadowOf(form).getNextStartedActivity();
		final ActivityServiceEditLocationInfo city = open(ActivityServiceEditLocationInfo.class, pick);
		final ListView list = (ListView) city.findViewById(R.id.lv_service_area);
		HomeTestSupport.waitFor("地区", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 0, 0);
		assertTrue(city.isFinishing());
		// The picker's result is handed to the form by hand. The city label then reads the
		// province and city with a trailing space.
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(city).getResultIntent());
		assertEquals("广东省 广州市 ", ((TextView) form.findViewById(R.id.tv_marker_city)).getText().toString());
	}

	/** 服务类型：等分组标签载入后点 tag */
	private void pickTag(final ActivityCreateMarker form, final String tag) throws Exception {
		// The tag list loads asynchronously, so the search repeats until a view with the tag's
		// text appears under service_filter_list.
		form.findViewById(R.id.rl_type).performClick();
		HomeTestSupport.waitFor("标签 " + tag, new Callable<Boolean>() {
			public Boolean call() {
				return findText(form.findViewById(R.id.service_filter_list), tag) != null;
			}
		});
		findText(form.findViewById(R.id.service_filter_list), tag).performClick();
	}

	/** 身份认证：从相册选 n 张本地图片（真实的 PNG 文件） */
	private void pickPhotos(ActivityCreateMarker form, int n) throws Exception {
		// Opens the identity step and its photo source popup, then returns n files through the
		// album result.
		form.findViewById(R.id.rl_identity).performClick();
		HomeTestSupport.settle(50);
		form.findViewById(R.id.tv_upload_photo).performClick();
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < n; i++)
			paths.add(png(i));
		albumResult(form, paths);
	}

	private String png(int i) throws Exception {
		// A 200 × 120 ARGB_8888 image, blue for i = 0 and green otherwise, saved as PNG under the
		// app's files dir, so two photos never have the same bytes.
		File f = new File(app.getFilesDir(), "idcard" + i + ".png");
		Bitmap bmp = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(i == 0 ? Color.BLUE : Color.GREEN);
		FileOutputStream out = new FileOutputStream(f);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getAbsolutePath();
	}

	/** 在打开的选图弹窗里点“相册”，带回 paths，等解码完成 */
	private void albumResult(ActivityCreateMarker form, final ArrayList<String> paths) throws Exception {
		// Taps "相册" in the latest popup and answers the album intent with the paths under
		// select_result. It then waits until Bimp.address holds as many entries as paths and the
		// progress dialog has closed.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_select_image_album).performClick();
		Intent album = shadowOf(form).getNextStartedActivity();
		shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
		HomeTestSupport.waitFor("图片解码", new Callable<Boolean>() {
			public Boolean call() {
				return Bimp.address.size() == paths.size() && !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	/** 直接打开认证表单，带上 ActivitySelectedMarkerType 修改时会带的记录（json，为 null 时新建） */
	private ActivityController<ActivityCreateMarker> form(int uid, String json) {
		// Signs in first, then opens the form with type "5". When json is given it is parsed into
		// a VerifyInfoEntity and passed with canModify set, as a modify-flow launch carries. Gson
		// accepts the unquoted names and single-quoted strings that the callers use.
		support.signIn(uid);
		Intent i = new Intent(app, ActivityCreateMarker.class).putExtra("type", "5");
		if (json != null)
			i.putExtra("VerifyInfo", new Gson().fromJson(json, VerifyInfoEntity.class)).putExtra("canModify", true);
		return Robolectric.buildActivity(ActivityCreateMarker.class, i).setup();
	}

	private void commitExpect(ActivityCreateMarker form, String toast) {
		// The toast is read right after the click, so the validation must toast at once, without a
		// network round trip.
		form.findViewById(R.id.tv_commit).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * 已认证的创客从“我的”→“修改认证”看到认证状态，注销后记录清除，“我的”与“+”随之变化
	 */
	@Test
	public void makerCancelsVerificationFromMyTab() throws Exception {
		launch(1001);
		// User 1001 is already verified, so the "我的" tab offers "修改认证", and the status screen
		// shows that the user is a maker.
		ActivitySelectedMarkerType status = open(ActivitySelectedMarkerType.class, myTabAuth("修改认证"));
		assertEquals("恭喜，您已经成为创客", ((TextView) status.findViewById(R.id.tv_verify_status)).getText().toString());
		// The title's right-hand action asks to confirm the cancellation. After a positive answer
		// the screen finishes, toasts "认证已注销", and the backend record no longer has
		// user_verified_status.
		status.findViewById(R.id.tv_title_right).performClick();
		answerDialog("认证注销后将不能再发布服务，确认注销吗?", R.id.tv_alert_positive);
		final ActivitySelectedMarkerType s = status;
		HomeTestSupport.waitFor("注销后关闭", new Callable<Boolean>() {
			public Boolean call() {
				return s.isFinishing();
			}
		});
		assertEquals("认证已注销", ShadowToast.getTextOfLatestToast());
		assertFalse(support.backend.getUser(1001).has("user_verified_status"));

		// 回到主界面：“我的”变回成为掌柜，“+”发服务打开认证类型的选择
		homeController.pause().resume();
		// After cancelling, the tab reads "成为掌柜" again, and "+" opens the type chooser with the
		// choose-type panel shown.
		myTabAuth("成为掌柜");
		ActivitySelectedMarkerType choose = open(ActivitySelectedMarkerType.class, plusServer());
		waitText(choose, R.id.tv_title_center, "认证状态");
		HomeTestSupport.settle(300);
		assertTrue(choose.findViewById(R.id.ll_choose_type).isShown());
	}

	/**
	 * 新用户从“+”→ 发服务选个人认证，填完四步并附两张照片提交，记录待审核，页面显示审核中
	 */
	@Test
	public void newUserSubmitsPersonalVerification() throws Exception {
		// User 1006 has no verification record, so "+" shows the choose-type panel at once.
		launch(1006);
		Intent i = plusServer();
		ActivitySelectedMarkerType choose = open(ActivitySelectedMarkerType.class, i);
		HomeTestSupport.settle(300);
		assertTrue(choose.findViewById(R.id.ll_choose_type).isShown());
		choose.findViewById(R.id.tv_marker_personal).performClick();
		Intent formIntent = shadowOf(choose).getNextStartedActivity();
		// The personal option passes type "5" to the form.
		assertEquals("5", formIntent.getStringExtra("type"));
		ActivityCreateMarker form = open(ActivityCreateMarker.class, formIntent);

		type(form, R.id.et_marker_name, "王小花");
		type(form, R.id.et_marker_id, "44010619900307002X");
		type(form, R.id.et_marker_info, "保洁员");
		type(form, R.id.et_marker_reason, "五年家政经验");
		// The steps are filled in screen order: basic info, contact, one tag and two photos.
		fillContact(form, "13800001006");
		pickTag(form, "保洁");
		pickPhotos(form, 2);
		form.findViewById(R.id.tv_commit).performClick();
		final ActivityCreateMarker f = form;
		HomeTestSupport.waitFor("提交完成", new Callable<Boolean>() {
			public Boolean call() {
				return f.isFinishing();
			}
		});
		// A successful submit finishes the form with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

		// The draft stored under the uid followed by "marker" is left empty after submitting.
		assertEquals("", PreferencesUtils.getStringFromDefoultSP(app, "1006marker"));

		// The form's result goes back to the chooser by hand. The chooser then shows the reviewing
		// status, and the backend stores 0 for a pending record.
		shadowOf(choose).receiveResult(formIntent, Activity.RESULT_OK, null);
		waitText(choose, R.id.tv_verify_status, "审核中，请耐心等待~");
		assertEquals(0, support.backend.getUser(1006).get("user_verified_status").getAsInt());
		// 存下的记录：两张照片可按地址取回，地区名与服务类型由 id 得出
		JsonObject v = JsonParser.parseString(get(verifyInfoUrl(1006))).getAsJsonObject();
		assertEquals("王小花", v.get("realname").getAsString());
		assertEquals("广东省 广州市", v.get("area_name").getAsString());
		assertEquals("保洁", v.getAsJsonArray("tags").get(0).getAsJsonObject().get("tag_name").getAsString());
		assertEquals(2, v.getAsJsonArray("attachment").size());
		// Each attachment URL must serve more than 100 characters, which shows that the image data
		// was uploaded and not just the path.
		for (JsonElement a : v.getAsJsonArray("attachment"))
			assertTrue(get(a.getAsJsonObject().get("url").getAsString()).length() > 100);
	}

	/**
	 * 提交时按步骤顺序检查：每一步没填完都停在那一步并提示；身份证号、手机号不对也提示。
	 * 没提交的表单存为草稿，再选同一类型时问是否继续填写，确定后带回已填的内容
	 */
	@Test
	public void stepChecksInOrderAndDraft() throws Exception {
		launch(1006);
		ActivitySelectedMarkerType choose = open(ActivitySelectedMarkerType.class, plusServer());
		HomeTestSupport.settle(300);
		choose.findViewById(R.id.tv_marker_personal).performClick();
		ActivityController<ActivityCreateMarker> formController = Robolectric.buildActivity(ActivityCreateMarker.class,
				shadowOf(choose).getNextStartedActivity()).setup();
		ActivityCreateMarker form = formController.get();

		// Each commit stops at the first incomplete step, in order: personal info, contact,
		// service type, then photos. The contact error also switches the title to that step.
		commitExpect(form, "请填写完整的个人信息");
		type(form, R.id.et_marker_name, "王小花");
		// This id has the wrong length, and the phone given later is too short. Both pass the
		// completeness checks and are caught only at the end, id number first.
		type(form, R.id.et_marker_id, "440305851212001");
		type(form, R.id.et_marker_info, "保洁员");
		type(form, R.id.et_marker_reason, "五年家政经验");
		commitExpect(form, "请填写完整的联系方式");
		assertEquals("联系方式", ((TextView) form.findViewById(R.id.tv_title_center)).getText().toString());
		fillContact(form, "1380000");
		commitExpect(form, "请选择您的服务类型");
		pickTag(form, "保洁");
		pickTag(form, "搬家");
		pickTag(form, "家教");
		// Three tags are already selected, so a fourth is refused with the maximum-three toast.
		findText(form.findViewById(R.id.service_filter_list), "乐器").performClick();
		assertEquals("最多选3个标签哦", ShadowToast.getTextOfLatestToast());
		commitExpect(form, "请添加您的认证资料");
		pickPhotos(form, 1);
		// The id error comes after every step is complete, and it brings the form back to "基本信息".
		commitExpect(form, "请输入正确的18位身份证号码");
		assertEquals("基本信息", ((TextView) form.findViewById(R.id.tv_title_center)).getText().toString());
		type(form, R.id.et_marker_id, "44010619900307002X");
		commitExpect(form, "请输入正确的手机号");
		// None of these failed commits reached the backend.
		assertFalse(support.backend.getUser(1006).has("user_verified_status"));

		// 不提交就离开，再选个人认证：草稿
		form.findViewById(R.id.tv_title_left).performClick();
		assertTrue(form.isFinishing());
		// The form is taken through pause, stop and destroy, so its teardown runs before the
		// chooser is used again.
		formController.pause().stop().destroy();
		choose.findViewById(R.id.tv_marker_personal).performClick();
		// Picking the same type again asks whether to continue the draft. Answering yes starts the
		// form with isDraft, and the form comes back with the name already typed.
		answerDialog("您上次有未提交的认证信息，是否继续填写？", R.id.tv_alert_positive);
		Intent draft = shadowOf(choose).getNextStartedActivity();
		assertTrue(draft.getBooleanExtra("isDraft", false));
		ActivityCreateMarker again = open(ActivityCreateMarker.class, draft);
		assertEquals("王小花", ((EditText) again.findViewById(R.id.et_marker_name)).getText().toString());
	}

	/**
	 * 审核驳回后“+”→ 发服务显示驳回原因；“重新提交认证信息”回到类型选择，同类型的表单带着原来的资料可修改
	 */
	@Test
	public void rejectedShowsReasonAndReopensForm() throws Exception {
		// The record of 1001 is set to -1 with a reason before launch, so the status screen shows
		// the rejection and its reason on two lines.
		assertTrue(MakerActs.review(support.backend, 1001, -1, "证件照片不清晰"));
		launch(1001);
		ActivitySelectedMarkerType status = open(ActivitySelectedMarkerType.class, plusServer());
		waitText(status, R.id.tv_verify_status, "很抱歉，您的审核未通过");
		assertEquals("驳回原因：\n证件照片不清晰", ((TextView) status.findViewById(R.id.tv_verify_reject)).getText().toString());
		Button again = (Button) status.findViewById(R.id.btn_verify_status);
		assertEquals("重新提交认证信息", again.getText().toString());
		// "重新提交认证信息" shows the type chooser again. The same type then opens the form with the
		// saved name still editable and the commit button shown.
		again.performClick();
		assertTrue(status.findViewById(R.id.ll_choose_type).isShown());
		status.findViewById(R.id.tv_marker_personal).performClick();
		ActivityCreateMarker form = open(ActivityCreateMarker.class, shadowOf(status).getNextStartedActivity());
		EditText name = (EditText) form.findViewById(R.id.et_marker_name);
		assertEquals("张建国", name.getText().toString());
		assertTrue(name.isEnabled());
		assertTrue(form.findViewById(R.id.tv_commit).isShown());
	}

	/**
	 * 修改认证时在已有一张认证图片后再选两张，其中一张读不出：格子照常排开；提交时那张上传失败，
	 * 等待框关闭、提示失败，可以再提交
	 */
	@Test
	public void unreadablePhotoInModifiedFormFailsUploadAndCanRetry() throws Exception {
		// The modify form starts with one saved attachment. The preview grid holds one cell more
		// than the images, so 1 + 1 = 2 at first and 3 + 1 = 4 after two more are added.
		ActivityCreateMarker form = form(1001, "{usergroup_id:5,realname:'张建国',idcard:'440106198001011234',"
				+ "info:'保洁',reason:'十年经验',phone:'13800001001',address:'天河路 100 号',area_id:'440106',"
				+ "tags:[{tag_id:11,tag_name:'保洁'}],attachment:[{id:201,url:'http://" + support.backend.getHost()
				+ "/static/svc_201.png'}]}").get();
		form.findViewById(R.id.rl_identity).performClick();
		HomeTestSupport.settle(50);
		AdapterView<?> grid = (AdapterView<?>) form.findViewById(R.id.gv_preview);
		assertEquals(2, grid.getCount());
		// Position 1 is the cell after the image, and tapping it opens the photo source popup that
		// albumResult uses.
		grid.performItemClick(null, 1, 0);
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(png(0));
		// This file is never written, so it cannot be read, yet it still takes a cell in the grid.
		paths.add(new File(app.getFilesDir(), "missing.png").getAbsolutePath());
		albumResult(form, paths);
		HomeTestSupport.settle(100);
		assertEquals(4, grid.getCount());

		form.findViewById(R.id.tv_commit).performClick();
		// Submitting fails on the missing file and toasts "图片上传失败，请重试". The wait dialog must then
		// be closed and the commit button enabled again, so the user can retry.
		HomeTestSupport.waitFor("上传失败", new Callable<Boolean>() {
			public Boolean call() {
				return "图片上传失败，请重试".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(form.findViewById(R.id.tv_commit).isEnabled());
	}

	/**
	 * 服务类型：列表还没读回时去掉原有的标签；列表读取中离开界面、读取失败，不再弹提示
	 */
	@Test
	public void tagRemovedBeforeListLoadsAndScreenLeftWhileLoading() throws Exception {
		// A saved tag is shown before the tag list loads. Removing it empties gv_my_tag and hides
		// iv_type.
		ActivityController<ActivityCreateMarker> c = form(1001, "{usergroup_id:5,tags:[{tag_id:11,tag_name:'保洁'}]}");
		ActivityCreateMarker form = c.get();
		form.findViewById(R.id.rl_type).performClick();
		// Runs the pending fragment transaction so that the type step's views exist before lookup.
		form.getFragmentManager().executePendingTransactions();
		AdapterView<?> tags = (AdapterView<?>) form.findViewById(R.id.gv_my_tag);
		findText(tags.getAdapter().getView(0, null, tags), "保洁").performClick();
		assertEquals(0, tags.getCount());
		assertEquals(View.GONE, form.findViewById(R.id.iv_type).getVisibility());
		c.pause().stop().destroy();

		c = form(1006, null);
		// With the backend stopped, the tag list request started by the type step can only fail.
		support.backend.stop();
		c.get().findViewById(R.id.rl_type).performClick();
		c.get().getFragmentManager().executePendingTransactions();
		Thread.sleep(500);
		// Toasts from the first 500 ms are cleared, so the null check below covers only what comes
		// after the form is destroyed.
		ShadowToast.reset();
		c.pause().stop().destroy();
		HomeTestSupport.settle(50);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/** 旋转屏幕后系统重建表单与其中的各步页面 */
	@Test
	public void formSurvivesRecreation() throws Exception {
		// After recreate, c.get() returns the new instance. Its title must read "基本信息", even
		// though the contact and identity steps were opened before.
		ActivityController<ActivityCreateMarker> c = form(1006, null);
		c.get().findViewById(R.id.rl_contact).performClick();
		c.get().findViewById(R.id.rl_identity).performClick();
		HomeTestSupport.settle(50);
		c.recreate();
		HomeTestSupport.settle(50);
		assertEquals("基本信息", ((TextView) c.get().findViewById(R.id.tv_title_center)).getText().toString());
	}

	private String verifyInfoUrl(int uid) {
		// Unlike call(), the tokens here are added without URL encoding.
		JsonObject u = support.backend.getUser(uid);
		return "http://" + support.backend.getHost() + "/api.php?mod=UserExt&act=get_verify_info&oauth_token="
				+ u.get("oauth_token").getAsString() + "&oauth_token_secret=" + u.get("oauth_token_secret").getAsString();
	}

	private static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Any status other than 200 fails the test before the body is read.
		assertEquals(200, c.getResponseCode());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = c.getInputStream();
		byte[] buf = new byte[4096];
		// Copies in 4096-byte chunks until read returns -1, then decodes the bytes as UTF-8.
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return out.toString("UTF-8");
	}
}
