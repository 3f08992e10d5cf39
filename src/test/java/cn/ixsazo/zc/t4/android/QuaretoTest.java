/*
 * Checks that, with the application started and user 1002 signed in, the backend stub answers a
 * launcher request made through both OkHttpHelper and ApiHttpClient. setUp starts the stub, copies
 * the user's uid, name, tokens and phone into Quareto.setMy, and raises the stub's latest version.
 * The test then expects update_version 1 from both clients, and tearDown stops the stub.
 */
package cn.ixsazo.zc.t4.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;
import cn.ixsazo.zc.android.server.ui.ServiceTestSupport;
import cn.ixsazo.zc.android.util.OkHttpHelper;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.model.ModelUser;

import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import okhttp3.Response;

/**
 * 应用启动后，经 OkHttpHelper 与 ApiHttpClient 两条路都能到达后端替身
 */
@RunWith(RobolectricTestRunner.class)
public class QuaretoTest {
	/**
	 * Started fresh in setUp for every test and stopped in tearDown.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = ServiceTestSupport.startServer();
		// The signed-in user is built from the stub's own record for 1002, so its tokens match
		// what the stub accepts.
		JsonObject u = server.getUser(1002);
		Quareto.setMy(new ModelUser(u.get("uid").getAsInt(), u.get("uname").getAsString(),
				u.get("oauth_token").getAsString(), u.get("oauth_token_secret").getAsString(),
				u.get("phone").getAsString()));
		// 服务器上的版本比应用新，回复里的 update_version 依赖应用送出的 app_version
		server.setLatestVersion("1.1", false);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void reachesBackendThroughBothClients() throws Exception {
		assertEquals(Quareto.class, RuntimeEnvironment.getApplication().getClass());

		// The OkHttp call returns the Response directly, so its body can be read right away.
		Response response = OkHttpHelper.getInstance().get("Public", "init_launcher", this, new HashMap<String, String>());
		assertNotNull(response);
		JSONObject version = new JSONObject(response.body().string());
		assertEquals(1, version.getInt("update_version"));

		final String[] body = new String[1];
		RequestParams params = new RequestParams();
		params.put("from", 1);
		// The loopj client answers through callbacks, so the result is handed out through the
		// one-slot array.
		ApiHttpClient.get(new String[] { "Public", "init_launcher" }, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				body[0] = responseString;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A failure also fills the slot, which ends the wait below; the JSON parse then
				// throws, so the test fails instead of waiting longer.
				body[0] = "failure " + statusCode;
			}
		});
		// At most 100 rounds of 50 ms, about 5 seconds, idling the main looper each round so the
		// callback gets delivered.
		for (int i = 0; i < 100 && body[0] == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, new JSONObject(body[0]).getInt("update_version"));
	}
}
