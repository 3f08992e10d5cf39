/*
 * Test helpers that change order and service state inside a BackendServer under its lock: marking
 * an order paid, adding a per-day price to a service, and reading the attachment ids of the latest
 * appeal.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * 仅测试用：订单测试要在后端替身里安排的状态——支付的结果（支付替身在应用里总是回答未支付）与按天计价的价格；读出申诉所附的图
 */
public final class OrderTestAccess {
	private OrderTestAccess() {
	}

	/** 像支付成功那样把待付款、金额相符的订单记为已付（1 → 2），钱留在订单上直到结给卖家或退给买家 */
	public static void pay(BackendServer srv, int orderId, long total) {
		synchronized (srv) {
			JsonObject o = srv.state.orders.get(orderId);
			// Only an order in status 1 whose total equals the given amount moves to status 2. Any
			// other order, or an unknown id, is left as is; e.g. passing 8880 pays only an order
			// totalling 8880.
			if (o != null && o.get("order_status").getAsInt() == 1 && o.get("total").getAsLong() == total) {
				o.addProperty("order_status", 2);
				o.addProperty("paid", total);
			}
		}
	}

	/** 最近一次申诉所附的附件 id */
	public static JsonArray lastAppealAttach(BackendServer srv) {
		synchronized (srv) {
			// Throws if no appeal has been recorded, since the index would be -1.
			return srv.state.appeals.get(srv.state.appeals.size() - 1).getAsJsonObject().getAsJsonArray("attach");
		}
	}

	/** 给服务 feedId 加一个按天计价（type "1"）的价格，返回 price_id */
	public static int addDayPrice(BackendServer srv, int feedId, String title, long fen, String unit) {
		synchronized (srv) {
			JsonObject pr = new JsonObject();
			// The id is taken from the state's nextId counter; feedId must exist or adding the
			// price throws.
			int id = srv.state.nextId();
			pr.addProperty("price_id", id);
			pr.addProperty("title", title);
			pr.addProperty("price", fen);
			pr.addProperty("unit", unit);
			pr.addProperty("type", "1");
			pr.addProperty("is_default", "0");
			srv.state.services.get(feedId).getAsJsonArray("prices").add(pr);
			return id;
		}
	}
}
