/*
 * Launches the app under Robolectric. It starts the local backend and chat servers, signs in seed
 * user 1001, and opens the launcher activity resolved from the manifest. It then saves a
 * screenshot to target/start.png and prints every visible text. The servers are stopped in
 * finally, whatever happens in between.
 */
package cn.ixsazo.zc;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ixsazo.zc.t4.android.HomeTestSupport;
import cn.ixsazo.zc.t4.model.ModelUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 启动应用（README 的启动命令 mvn -B test -Dtest=Start）：在本机起后端与聊天服务器替身，以种子用户 1001 登录
 * （登录界面不在这份代码里：像它那样保存服务器给出的账号），经 Robolectric 打开 manifest 的启动界面，
 * 把屏幕截成 target/start.png 并打印屏幕上的文字
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		HomeTestSupport support = new HomeTestSupport();
		// Servers must be up before signIn, which reads the user's record from them.
		support.startServers(app);
		try {
			ModelUser user = support.signIn(1001);
			System.out.println("已登录：" + user.getUid() + " " + user.getUserName());

			// The launcher intent is limited to this app's package so only its own entry activity
			// resolves.
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(app.getPackageName());
			ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
			// Naming the resolved class in the intent makes the activity start as a real launch
			// would.
			main.setClassName(app, launcher.activityInfo.name);
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
			// setup runs create, start, resume and the first layout, so the decor view has a size
			// before it is drawn.
			Activity activity = Robolectric.buildActivity(type, main).setup().get();
			System.out.println("启动界面：" + type.getName());
			// 等标签页放进来、启动时的请求回来
			HomeTestSupport.settle(3000);

			View decor = activity.getWindow().getDecorView();
			// The bitmap matches the decor view, which fills the configured 360dp by 640dp screen
			// at xhdpi.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File png = new File("target/start.png");
			OutputStream out = new FileOutputStream(png);
			// Quality 100 is ignored for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("截图：" + png.getAbsolutePath() + "（" + decor.getWidth() + "x" + decor.getHeight() + "）");

			List<String> texts = new ArrayList<String>();
			collectTexts(decor, texts);
			System.out.println("屏幕上的文字：");
			for (String text : texts) {
				System.out.println("  " + text);
			}
		} finally {
			support.stopServers();
		}
	}

	/**
	 * Depth-first walk that collects non-empty texts in child order; an invisible or gone view is
	 * skipped together with all its children.
	 */
	private static void collectTexts(View view, List<String> into) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				into.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), into);
			}
		}
	}
}
