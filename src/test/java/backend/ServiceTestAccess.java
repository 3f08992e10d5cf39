/*
 * Test helpers that edit a service field, point an attachment at a missing file and report the
 * sizes of uploaded files, all under the BackendServer's lock.
 */
package backend;

import java.util.ArrayList;
import java.util.List;

/**
 * 仅测试用：旧版发布页的测试要在后端替身里安排的服务数据，与读出最近一个请求上传的文件
 */
public final class ServiceTestAccess {
	private ServiceTestAccess() {
	}

	/** 改服务 feedId 的一个字段 */
	public static void setServiceField(BackendServer srv, int feedId, String key, String value) {
		synchronized (srv) {
			// feedId must exist in the services map or this throws; the value is always stored as
			// a string.
			srv.state.services.get(feedId).addProperty(key, value);
		}
	}

	/** 让附件 attachId 的地址指向没有的文件（下载得到 404） */
	public static void loseAttachment(BackendServer srv, int attachId) {
		synchronized (srv) {
			// attachId must exist; only its path changes, so the record stays but its file cannot
			// be fetched.
			srv.state.attachments.get(attachId).addProperty("path", "/attach/0");
		}
	}

	/** 最近一个请求上传的各个文件的字节数 */
	public static List<Integer> lastUploadSizes(BackendServer srv) {
		// Sizes are copied into a new list under the lock, so the caller reads them after it is
		// released; the order follows the files map.
		List<Integer> sizes = new ArrayList<Integer>();
		synchronized (srv) {
			for (BackendServer.Upload u : srv.files.values())
				sizes.add(u.data.length);
		}
		return sizes;
	}
}
