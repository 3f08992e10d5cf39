/*
 * Drives the service publishing screen end to end under Robolectric against the test backend.
 * Helpers switch tabs, type into fields, feed in album and crop results, and poll until uploads or
 * location lookups finish. Each test chains these helpers into one user flow. Results are checked
 * on screen (toasts, dialogs, visibility) and also by asking the backend directly as seller 1001.
 * The assertions expect seller 1001 to start with two online services.
 */
package cn.ixsazo.zc.android.server.ui;

import static cn.ixsazo.zc.android.server.ui.ServiceTestSupport.adapterOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.homepage.HomeFragment;
import cn.ixsazo.zc.android.homepage.Service.ServiceListFragment;
import cn.ixsazo.zc.android.server.domain.UploadImageBean;
import cn.ixsazo.zc.t4.adapter.AdapterViewPager;
import cn.ixsazo.zc.t4.android.ActivityHome;
import cn.ixsazo.zc.t4.android.HomeTestSupport;
import cn.ixsazo.zc.t4.android.db.SQLHelperWeiboDraft;
import cn.ixsazo.zc.t4.android.draft.ActivityMyDraft;
import cn.ixsazo.zc.widget.CityPickerDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quareto.tschat.map.ActivityGetMyLocation;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.bean.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 发布与修改服务：标题、封面与图片、类型、详情、价格、地点，预览、草稿箱，经真实界面与后端替身
 */
@RunWith(RobolectricTestRunner.class)
public class CreateServiceTest {
	/**
	 * Holds the test servers and the signed-in user; its backend field is the server that
	 * myServices queries directly.
	 */
	private final HomeTestSupport support = new HomeTestSupport();
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Servers start before any activity is built, so screens created in a test find them
		// running; tearDown stops them after each test.
		support.startServers(app);
	}

	@After
	public void tearDown() {
		support.stopServers();
	}

	// ---- 发布界面上的操作 ----

	private static CreateServiceActivity open(Intent intent) throws Exception {
		// setup() runs create, start and resume, so the screen is laid out before the settle.
		CreateServiceActivity a = Robolectric.buildActivity(CreateServiceActivity.class, intent).setup().get();
		// 新服务先要一个临时服务号
		HomeTestSupport.settle(300);
		return a;
	}

	/** 点分页 tab 并让分页放进来 */
	private static void tab(Activity a, int id) {
		// The click only switches the page; idling the main looper runs the posted work that puts
		// that page's views in place, so later findViewById calls can reach them.
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(View parent, int id, String text) {
		((EditText) parent.findViewById(id)).setText(text);
	}

	/** 点“完成”（发布），返回提示 */
	private static String publish(Activity a) {
		// The right title button is the publish action; idling runs the checks before the latest
		// toast is read, so the returned text is the message those checks produced.
		a.findViewById(R.id.tv_title_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	private static void png(File f) throws Exception {
		// mkdirs is needed because the album and crop paths point into directories that may not
		// exist yet; the 64x48 size matches the sizes passed with each Image.
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", f);
	}

	/** 取图菜单里点 item，返回它发出的请求 */
	private Intent menu(Activity a, int item) {
		// Clicks the item in the most recent popup window, which is the picture menu just opened,
		// and returns the intent that click started, or null if it started none.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	/** 封面：从相册选一张、裁剪后上传，等上传完 */
	private void cover(final Activity a) throws Exception {
		// Storage write permission is granted before the menu opens, so the pick can go on without
		// a permission prompt.
		shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		tab(a, R.id.rl_upload);
		a.findViewById(R.id.upload_head_image).performClick();
		Intent album = menu(a, R.id.tv_select_image_album);
		// The album request must carry the cover flag; the result below echoes it, which is what
		// sends the picked file to cropping instead of to the picture list.
		assertTrue(album.getBooleanExtra("service_head_pic", false));
		// nanoTime keeps file names distinct between calls, so pictures added in separate calls
		// never overwrite each other.
		File f = new File(app.getCacheDir(), "album/" + System.nanoTime() + ".png");
		png(f);
		ArrayList<Image> picked = new ArrayList<Image>();
		picked.add(new Image(f.getPath(), f.getName(), 0, 64, 48));
		shadowOf(a).receiveResult(album, Activity.RESULT_OK,
				new Intent().putExtra("select_service_result", picked).putExtra("service_head_pic", true));
		// 复制到缓存目录后去裁剪
		HomeTestSupport.waitFor("裁剪", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		// No crop screen actually runs, so the test writes an image at the crop's EXTRA_OUTPUT
		// path itself and then reports RESULT_OK with no data, as a crop that saved to that path
		// would.
		Intent crop = shadowOf(a).getNextStartedActivity();
		png(new File(((android.net.Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
		// The cover counts as uploaded once its progress text is hidden.
		HomeTestSupport.waitFor("封面上传", new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.upload_service_item_tv_progress).getVisibility() == View.GONE;
			}
		});
	}

	/** 从相册加 n 张服务图片，等都上传完 */
	private void pictures(final Activity a, int n) throws Exception {
		tab(a, R.id.rl_upload);
		View first = a.findViewById(R.id.ll_upload_photo);
		// With no pictures yet the first-picture prompt is visible and its button opens the menu;
		// after that the add control under the list does, so this helper can be called again to
		// append more.
		a.findViewById(first.getVisibility() == View.VISIBLE ? R.id.tv_upload_photo : R.id.upload_ll).performClick();
		Intent album = menu(a, R.id.tv_select_image_album);
		ArrayList<Image> images = new ArrayList<Image>();
		for (int i = 0; i < n; i++) {
			File f = new File(app.getCacheDir(), "album/" + System.nanoTime() + ".png");
			png(f);
			images.add(new Image(f.getPath(), f.getName(), 0, 64, 48));
		}
		// No cover flag is set here, so these results go into the picture list.
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("select_service_result", images));
		// Status 2 is treated as uploaded; the poll passes once every row reports it, and passes
		// at once if the list is empty.
		HomeTestSupport.waitFor("图片上传", new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < images().getCount(); i++) {
					if (((UploadImageBean) images().getItem(i)).getUploadStatus() != 2)
						return false;
				}
				return true;
			}

			// Looks the adapter up again on each poll instead of caching it, so a replaced adapter
			// is still seen.
			private android.widget.BaseAdapter images() {
				return adapterOf((ListView) a.findViewById(R.id.lv_image));
			}
		});
	}

	/** 第 i 张服务图片的描述 */
	private static void remark(Activity a, int i, String text) {
		ListView lv = (ListView) a.findViewById(R.id.lv_image);
		// getView with a null convertView builds a fresh row for position i instead of using the
		// visible child, and the text goes into that row's description field; i must be below the
		// adapter's count.
		type(adapterOf(lv).getView(i, null, lv), R.id.et_describe, text);
	}

	/** 服务类型：勾上这些标签 */
	private static void tags(final Activity a, String... titles) throws Exception {
		tab(a, R.id.rl_type);
		final LinearLayout list = (LinearLayout) a.findViewById(R.id.ll_service_type);
		// Service types load asynchronously, so the checkboxes only exist once the container has
		// children.
		HomeTestSupport.waitFor("服务类型", new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() > 0;
			}
		});
		// For each title, every checkbox with that label is clicked; a title that matches nothing
		// is skipped silently, and a box that is already checked would be unchecked, since a click
		// toggles it.
		for (String title : titles) {
			for (int i = 0; i < list.getChildCount(); i++) {
				View v = list.getChildAt(i);
				if (v instanceof CheckBox && title.equals(((CheckBox) v).getText().toString()))
					v.performClick();
			}
		}
	}

	/**
	 * Strings are typed exactly as given, so passing an empty string clears just that one field,
	 * as the missing-part test does.
	 */
	private static void details(Activity a, String detail, String warmPrompt, String terms) {
		tab(a, R.id.rl_detail);
		type(a.getWindow().getDecorView(), R.id.et_service_detail, detail);
		type(a.getWindow().getDecorView(), R.id.et_warm_prompt, warmPrompt);
		type(a.getWindow().getDecorView(), R.id.et_unsubscribe_terms, terms);
	}

	/** 价格第 row 条（没有就加一条） */
	private static void price(Activity a, int row, String title, String yuan, String unit) {
		tab(a, R.id.rl_price);
		LinearLayout list = (LinearLayout) a.findViewById(R.id.ll_price_list);
		// At most one row is added per call, so rows must be filled in order: price(a, 0, ...)
		// then price(a, 1, ...) grows the list from 0 to 1 to 2 rows, while an index already
		// present just has its three fields overwritten.
		if (list.getChildCount() <= row)
			a.findViewById(R.id.tv_add_price).performClick();
		View item = list.getChildAt(row);
		type(item, R.id.et_price_title, title);
		type(item, R.id.et_price_money, yuan);
		type(item, R.id.et_price_unit, unit);
	}

	/** 服务地点：在取位置界面填地址与经纬度 */
	private static void location(final Activity a) throws Exception {
		tab(a, R.id.rl_address);
		a.findViewById(R.id.tv_get_my_location).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		// The picker is built from the exact intent the screen started, so it gets the screen's
		// extras; its result code and intent are then handed back through receiveResult as the
		// system would.
		ActivityGetMyLocation loc = Robolectric.buildActivity(ActivityGetMyLocation.class, pick).setup().get();
		type(loc.getWindow().getDecorView(), R.id.et_location_address, "广州市天河区体育西路 191 号");
		type(loc.getWindow().getDecorView(), R.id.et_location_latitude, "23.1330");
		type(loc.getWindow().getDecorView(), R.id.et_location_longitude, "113.3240");
		loc.findViewById(R.id.tv_location_confirm).performClick();
		shadowOf(a).receiveResult(pick, shadowOf(loc).getResultCode(), shadowOf(loc).getResultIntent());
		// 逆地理编码得出地区后报告完成
		HomeTestSupport.waitFor("地点", new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.iv_address).getVisibility() == View.VISIBLE;
			}
		});
	}

	/** 张师傅 1001 的某状态下的服务（新的在前） */
	private JsonArray myServices(int isDel) throws Exception {
		// Queries the backend as user 1001 for timeline entries with the given is_del value and
		// unwraps the JSON array; these tests use 0 for the online list and 2 for the under-review
		// list.
		return ServiceTestSupport.request(support.backend, 1001, "WeiboExt", "my_service_timeline", "is_del=" + isDel)
				.getAsJsonArray();
	}

	// ---- 测试 ----

	/**
	 * 已认证的创客从“+”进入发布服务，六部分填齐后预览，在预览里发布；服务上架，各字段存下，
	 * 出现在首页服务列表与详情里
	 */
	@Test
	public void publishFromPlusThroughPreview() throws Exception {
		// Signs in before the home screen is built, so it starts as seller 1001.
		support.signIn(1001);
		ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		// The bottom plus button opens a popup whose create entry starts the publish screen; that
		// intent is taken from home and passed to open.
		home.findViewById(R.id.tv_bottom_new).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_create_server).performClick();
		CreateServiceActivity a = open(shadowOf(home).getNextStartedActivity());

		type(a.getWindow().getDecorView(), R.id.et_service_title, "上门开锁换锁");
		cover(a);
		pictures(a, 3);
		remark(a, 0, "开锁工具");
		remark(a, 1, "锁芯");
		remark(a, 2, "上门服务");
		tags(a, "保洁", "搬家");
		details(a, "各类门锁开启与更换", "夜间上门加收 20 元", "师傅出发前可全额退款");
		price(a, 0, "开锁", "80", "次");
		price(a, 1, "换锁芯", "150.5", "个");
		location(a);
		// 图片还在上传时点发布：先存下草稿并提示等待；之后发布成功，草稿箱里不留这次的草稿
		int drafts = SQLHelperWeiboDraft.getInstance(app).getAllWeiboDraft(100, 0).size();
		UploadImageBean first = (UploadImageBean) adapterOf((ListView) a.findViewById(R.id.lv_image)).getItem(0);
		// Forcing status 1 on the first picture makes the screen see an upload still running;
		// setting it back to 2 lets the later publish from the preview pass this check.
		first.setUploadStatus(1);
		assertEquals("请等待图片上传完成..", publish(a));
		first.setUploadStatus(2);

		a.findViewById(R.id.tv_preview).performClick();
		Intent previewIntent = shadowOf(a).getNextStartedActivity();
		ActivityController<ServicePreviewActivity> c = Robolectric.buildActivity(ServicePreviewActivity.class, previewIntent);
		// The calling activity is set on the shadow before setup, so it is in place while the
		// preview's create and resume run and the preview can return its result to the publish
		// screen.
		shadowOf(c.get()).setCallingActivity(new ComponentName(app, CreateServiceActivity.class));
		ServicePreviewActivity preview = c.setup().get();
		LinearLayout content = (LinearLayout) preview.findViewById(R.id.ll_preview_content);
		// Child 0 of the preview content is the title.
		assertEquals("上门开锁换锁", ((TextView) content.getChildAt(0)).getText().toString());
		preview.findViewById(R.id.tv_preview_publish).performClick();
		// The preview's result is passed back by hand because the two activities are built
		// separately.
		shadowOf(a).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		final CreateServiceActivity screen = a;
		HomeTestSupport.waitFor("发布", new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});

		assertEquals(drafts, SQLHelperWeiboDraft.getInstance(app).getAllWeiboDraft(100, 0).size());
		// 已上架，排在张师傅的服务最前
		JsonArray online = myServices(0);
		// Three online services: the two that the missing-part test counts, plus the new one at
		// the front.
		assertEquals(3, online.size());
		JsonObject f = online.get(0).getAsJsonObject();
		JsonObject s = f.getAsJsonObject("service");
		assertEquals("上门开锁换锁", f.get("content").getAsString());
		assertEquals("各类门锁开启与更换", s.get("description").getAsString());
		assertEquals("夜间上门加收 20 元", s.get("warm_prompt").getAsString());
		assertEquals("师傅出发前可全额退款", s.get("unsubscribe_terms").getAsString());
		assertEquals("[{\"id\":\"11\",\"title\":\"保洁\"},{\"id\":\"13\",\"title\":\"搬家\"}]", s.get("label").toString());
		JsonArray prices = s.getAsJsonArray("prices");
		assertEquals(2, prices.size());
		// Prices are stored in fen: 80 yuan becomes 80 x 100 = 8000, and 150.5 yuan becomes 15050.
		assertEquals(8000, prices.get(0).getAsJsonObject().get("price").getAsInt());
		assertEquals(15050, prices.get(1).getAsJsonObject().get("price").getAsInt());
		assertEquals("个", prices.get(1).getAsJsonObject().get("unit").getAsString());
		// money equals the first price row, 8000, not the sum of the rows or the higher price.
		assertEquals(8000, s.get("money").getAsInt());
		JsonArray attach = f.getAsJsonArray("attach_info");
		assertEquals(3, attach.size());
		// Remarks keep picture order: index 1 holds the second picture's text.
		assertEquals("锁芯", attach.get(1).getAsJsonObject().get("remark").getAsString());
		// The cover is stored as an uploaded attachment whose original path contains /attach/.
		assertTrue(s.getAsJsonObject("title_pic").get("attach_origin").getAsString().contains("/attach/"));
		assertEquals("广州市天河区体育西路 191 号", f.get("address").getAsString());
		// The typed 23.1330 comes back as 23.133, without its trailing zero.
		assertEquals("23.133", f.get("latitude").getAsString());
		// The area id is never typed; it comes from the lookup that the location helper waits for.
		assertEquals("440106", s.get("area_id").getAsString());

		// 首页服务列表下拉刷新后排在最前
		HomeFragment homeTab = (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.ll_content);
		ServiceListFragment feed = null;
		// The service feed is a child fragment of the home tab; the loop keeps the last match, and
		// feed stays null if there is none.
		for (Fragment child : homeTab.getChildFragmentManager().getFragments()) {
			if (child instanceof ServiceListFragment)
				feed = (ServiceListFragment) child;
		}
		// onRefresh is called directly instead of through a pull gesture; the poll then waits for
		// the new title to appear in row 0.
		feed.onRefresh();
		final ListView feedList = ((PullToRefreshListView) feed.getView()
				.findViewById(R.id.fragment_service_PullToRefreshListView)).getRefreshableView();
		HomeTestSupport.waitFor("首页列表", new Callable<Boolean>() {
			public Boolean call() {
				return adapterOf(feedList).getCount() > 0 && "上门开锁换锁".equals(
						text(adapterOf(feedList).getView(0, null, feedList), R.id.fragment_service_item_tv_title));
			}
		});

		// 别人看详情：标题，温馨提示与退订条款各在各的位置
		support.signIn(1002);
		// Opened after signing in as 1002, so the detail is seen from another account.
		Intent detail = new Intent(app, ActivityServiceDetail.class).putExtra("weibo_id", f.get("feed_id").getAsInt());
		final ActivityServiceDetail d = Robolectric.buildActivity(ActivityServiceDetail.class, detail).setup().get();
		final ListView rows = ((PullToRefreshListView) d.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		HomeTestSupport.waitFor("详情", new Callable<Boolean>() {
			public Boolean call() {
				// More than three rows are needed because row 3 holds the warm prompt and the
				// terms.
				return adapterOf(rows).getCount() > 3;
			}
		});
		assertEquals("上门开锁换锁", text(adapterOf(rows).getView(0, null, rows), R.id.tv_detail_title));
		View body = adapterOf(rows).getView(3, null, rows);
		assertEquals("夜间上门加收 20 元", text(body, R.id.tv_detail_warm_prompt));
		assertEquals("师傅出发前可全额退款", text(body, R.id.tv_detail_unsubscribe_terms));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** 服务地点：选了位置又选城市，切回位置报的是那个位置，再切回城市报的是那个城市与它的地区 */
	@Test
	public void switchingBetweenLocationAndCityReportsTheChosenOne() throws Exception {
		support.signIn(1001);
		final CreateServiceActivity a = open(new Intent(app, CreateServiceActivity.class));
		location(a);
		a.findViewById(R.id.tv_get_my_city).performClick();
		// The city picker is a dialog; wait until the newest dialog is one before confirming its
		// preselected city.
		HomeTestSupport.waitFor("城市", () -> ShadowDialog.getLatestDialog() instanceof CityPickerDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_city_confirm).performClick();
		String city = ((TextView) a.findViewById(R.id.tv_get_my_city)).getText().toString();
		// field reads the screen's private area_id, so the city's area is recorded without the
		// test knowing its value.
		String cityArea = field(a, "area_id");
		((RadioGroup) a.findViewById(R.id.rg_loaction)).check(R.id.rb_address);
		// Switching back to the address starts an asynchronous lookup, hence the poll for the
		// address's area id.
		HomeTestSupport.waitFor("位置", () -> "440106".equals(field(a, "area_id")));
		assertEquals("广州市天河区体育西路 191 号", field(a, "address"));
		((RadioGroup) a.findViewById(R.id.rg_loaction)).check(R.id.rb_city);
		// The switch to the city is checked at once with no wait, so the city's address and area
		// come back without another lookup.
		assertEquals(city, field(a, "address"));
		assertEquals(cityArea, field(a, "area_id"));
	}

	/** 发布界面记下的地点字段 */
	private static String field(Activity a, String name) throws Exception {
		// Reads a private field of CreateServiceActivity by reflection; String.valueOf turns a
		// null value into the text null, so the comparisons never throw.
		java.lang.reflect.Field f = CreateServiceActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return String.valueOf(f.get(a));
	}

	/**
	 * 缺哪一部分就停在哪，按代码的顺序给出提示，什么也不发给服务器
	 */
	@Test
	public void eachMissingPartStopsPublishing() throws Exception {
		support.signIn(1001);
		CreateServiceActivity a = open(new Intent(app, CreateServiceActivity.class));
		View root = a.getWindow().getDecorView();
		// Each step fixes one part and expects the next message, so these assertions follow the
		// order of the screen's checks; moving a check changes which message appears first.
		assertEquals("请填写服务标题", publish(a));
		type(root, R.id.et_service_title, "   ");
		// A title of only spaces gets its own message, separate from an empty title.
		assertEquals("请填写空格以外的文字", publish(a));
		type(root, R.id.et_service_title, "上门开锁换锁");
		assertEquals("您还未上传封面图，需上传后方可进行后续操作", publish(a));
		cover(a);
		assertEquals("请选择服务详情图片", publish(a));
		pictures(a, 2);
		// Two pictures give the under-three message; adding one more makes three.
		assertEquals("您上传的图片不足3张", publish(a));
		pictures(a, 1);
		remark(a, 0, "开锁工具");
		remark(a, 2, "上门服务");
		// Pictures 0 and 2 are described but picture 1 is not, so the rule that the first three
		// need descriptions fails.
		assertEquals("需对前三张图片进行描述后方可提交", publish(a));
		remark(a, 1, "锁芯");
		assertEquals("请选择服务类型", publish(a));
		tags(a, "保洁");
		// An empty terms field alone is enough to make the details incomplete.
		details(a, "各类门锁开启与更换", "夜间上门加收 20 元", "");
		assertEquals("请将服务详情填写完整", publish(a));
		details(a, "各类门锁开启与更换", "夜间上门加收 20 元", "师傅出发前可全额退款");
		// A price row with an empty unit does not count as a price.
		price(a, 0, "开锁", "80", "");
		assertEquals("请添加服务价格", publish(a));
		price(a, 0, "开锁", "80", "次");
		assertEquals("请选择服务地点", publish(a));
		// Still only two online services, so none of the refused attempts reached the backend.
		assertEquals(2, myServices(0).size());
	}

	/** 选的图片已不在手机上：压缩不出文件，这张标为上传失败，不会停在待上传 */
	@Test
	public void aPictureThatCannotBeReadFailsItsUpload() throws Exception {
		support.signIn(1001);
		CreateServiceActivity a = open(new Intent(app, CreateServiceActivity.class));
		tab(a, R.id.rl_upload);
		a.findViewById(R.id.tv_upload_photo).performClick();
		Intent album = menu(a, R.id.tv_select_image_album);
		ArrayList<Image> images = new ArrayList<Image>();
		// Nothing is ever written at this path, so the file is missing when the screen tries to
		// compress it.
		images.add(new Image(new File(app.getCacheDir(), "album/gone.png").getPath(), "gone.png", 0, 64, 48));
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("select_service_result", images));
		final ListView lv = (ListView) a.findViewById(R.id.lv_image);
		// Status -1 marks a failed upload; the test only passes once the picture reaches it
		// instead of staying pending.
		HomeTestSupport.waitFor("上传失败", () -> ((UploadImageBean) adapterOf(lv).getItem(0)).getUploadStatus() == -1);
	}

	/**
	 * 从“我的服务”修改：载入服务，改标题后发布，服务回到审核中，提示已提交审核
	 */
	@Test
	public void modifyFromMyServicesGoesToReview() throws Exception {
		support.signIn(1001);
		Intent intent = new Intent(app, ActivityMyServer.class).putExtra(ActivityMyServer.INDEX_FRAGMENT, 0);
		ActivityMyServer my = Robolectric.buildActivity(ActivityMyServer.class, intent).setup().get();
		// getItem(0) is the online page's fragment; its view holds the pull-to-refresh list.
		View page = ((AdapterViewPager) ((ViewPager) my.findViewById(R.id.vp_server)).getAdapter()).getItem(0).getView();
		final ListView list = ((PullToRefreshListView) page.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		HomeTestSupport.waitFor("我的服务", new Callable<Boolean>() {
			public Boolean call() {
				return adapterOf(list).getCount() == 2;
			}
		});
		// 新的在前：102 空调清洗维修，101 家庭日常保洁
		adapterOf(list).getView(1, null, list).findViewById(R.id.server_modify).performClick();
		final CreateServiceActivity a = open(shadowOf(my).getNextStartedActivity());
		final EditText title = (EditText) a.findViewById(R.id.et_service_title);
		// The modify screen loads the service asynchronously, so the title is polled before it is
		// edited.
		HomeTestSupport.waitFor("载入服务", new Callable<Boolean>() {
			public Boolean call() {
				return "家庭日常保洁".equals(title.getText().toString());
			}
		});
		title.setText("家庭深度保洁");
		publish(a);
		// A successful modify shows a confirmation dialog instead of finishing at once; clicking
		// that dialog's confirm button is what finishes the screen.
		HomeTestSupport.waitFor("提交审核", new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tv_commited_confirm) != null;
			}
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_commited_confirm).performClick();
		assertTrue(a.isFinishing());

		// is_del=2 lists services under review; the edited service moved there from the online
		// list.
		JsonArray review = myServices(2);
		assertEquals(1, review.size());
		JsonObject f = review.get(0).getAsJsonObject();
		assertEquals(101, f.get("feed_id").getAsInt());
		assertEquals("家庭深度保洁", f.get("content").getAsString());
		// 其余字段照旧
		assertEquals("请提前一天预约", f.getAsJsonObject("service").get("warm_prompt").getAsString());
		assertEquals(3, f.getAsJsonArray("attach_info").size());
		// price_id 301 is the id of the existing row, so editing kept the existing price row
		// instead of creating a new one.
		assertEquals("301", f.getAsJsonObject("service").getAsJsonArray("prices").get(0).getAsJsonObject()
				.get("price_id").getAsString());
	}

	/**
	 * 新服务填了一部分就返回：问是否存草稿，存下后草稿箱列出它，点开时各部分带着原来的值；再存只更新这一条
	 */
	@Test
	public void backingOutOffersTheDraftBoxAndTheDraftReopens() throws Exception {
		support.signIn(1001);
		CreateServiceActivity a = open(new Intent(app, CreateServiceActivity.class));
		type(a.getWindow().getDecorView(), R.id.et_service_title, "宠物上门喂养");
		details(a, "猫狗喂食、铲屎、陪玩", "请提前备好猫粮", "提前一天取消可全额退款");
		price(a, 0, "一次", "50", "次");
		// The left title button is back; with content entered, it asks whether to save a draft.
		a.findViewById(R.id.tv_title_left).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("是否要加入草稿箱？", text(dialog.getWindow().getDecorView(), R.id.tv_alert_message));
		dialog.findViewById(R.id.tv_alert_positive).performClick();
		assertTrue(a.isFinishing());

		ActivityMyDraft drafts = Robolectric.buildActivity(ActivityMyDraft.class).setup().get();
		ListView lv = (ListView) drafts.findViewById(R.id.lv_draft);
		// The count is kept to show that saving the reopened draft does not add a row.
		int count = lv.getAdapter().getCount();
		assertEquals("宠物上门喂养", text(lv.getAdapter().getView(0, null, lv), R.id.tv_draft_title));
		// Row 0 is the newest draft; clicking it starts the publish screen with that draft's
		// intent.
		shadowOf(lv).performItemClick(0);
		Intent reopen = shadowOf(drafts).getNextStartedActivity();
		assertEquals(CreateServiceActivity.class.getName(), reopen.getComponent().getClassName());

		CreateServiceActivity b = open(reopen);
		View root = b.getWindow().getDecorView();
		// Idling lets the restored draft finish filling in the views before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("宠物上门喂养", ((EditText) b.findViewById(R.id.et_service_title)).getText().toString());
		// The detail and price ticks show those two parts were restored as complete.
		assertEquals(View.VISIBLE, b.findViewById(R.id.iv_detail).getVisibility());
		assertEquals(View.VISIBLE, b.findViewById(R.id.iv_price).getVisibility());
		tab(b, R.id.rl_detail);
		assertEquals("请提前备好猫粮", ((EditText) root.findViewById(R.id.et_warm_prompt)).getText().toString());
		tab(b, R.id.rl_price);
		View item = ((LinearLayout) b.findViewById(R.id.ll_price_list)).getChildAt(0);
		assertEquals("50", ((EditText) item.findViewById(R.id.et_price_money)).getText().toString());
		// 还缺封面：发布停在封面
		assertEquals("您还未上传封面图，需上传后方可进行后续操作", publish(b));

		type(root, R.id.et_service_title, "宠物上门喂养（猫）");
		// The hardware back key leads to the same draft prompt as the title button.
		b.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
				new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_positive).performClick();
		ActivityMyDraft again = Robolectric.buildActivity(ActivityMyDraft.class).setup().get();
		ListView lv2 = (ListView) again.findViewById(R.id.lv_draft);
		// Same count and a new title in row 0: the reopened draft was updated in place.
		assertEquals(count, lv2.getAdapter().getCount());
		assertEquals("宠物上门喂养（猫）", text(lv2.getAdapter().getView(0, null, lv2), R.id.tv_draft_title));
	}
}
