/*
 * Test helper that inserts extra listed services or areas into a BackendServer's state while
 * holding the server's lock.
 */
package backend;

import com.google.gson.JsonObject;

/**
 * 首页与需求测试用：往后端替身存入更多上架的服务（翻页要多于一页）或地区
 */
public final class FeedTestData {
	private FeedTestData() {
	}

	/**
	 * 照着 feed_id 为 from 的服务，给 uid 存入 n 个上架的服务，feed_id 依次为 firstId、firstId+1……，标题为“服务 feed_id”
	 */
	public static void addServices(BackendServer srv, int from, int uid, int firstId, int n) {
		// Locking on the server instance keeps the inserts from interleaving with other code that
		// synchronizes on it.
		synchronized (srv) {
			add(srv, from, uid, firstId, n);
		}
	}

	/** 往地区列表末尾存入一个地区（原样，可以是与实体不符的） */
	public static void addArea(BackendServer srv, JsonObject area) {
		synchronized (srv) {
			srv.state.areas.add(area);
		}
	}

	private static void add(BackendServer srv, int from, int uid, int firstId, int n) {
		for (int i = 0; i < n; i++) {
			// The template service from must exist, or get returns null and this throws. Deep copy
			// gives each service its own nested objects. Existing ids are overwritten, e.g.
			// firstId 2000, n 3 writes 2000, 2001 and 2002.
			JsonObject f = srv.state.services.get(from).deepCopy();
			f.addProperty("feed_id", firstId + i);
			f.addProperty("uid", uid);
			f.addProperty("content", "服务 " + (firstId + i));
			f.addProperty("is_del", 0);
			srv.state.services.put(firstId + i, f);
		}
	}
}
