/*
 * Models one page of the system message list: a status, a message and a list of items. Each item
 * carries a paging cursor, a target kind with its ids, a state, a title, content and a creation
 * time. There are only getters, so the values can only be filled reflectively.
 */
package cn.ixsazo.zc.entity;

import java.util.List;

/**
 * MessageExt/get_message_list 的回复：status（1 有数据；没有更多时 0，message 说明）与一页消息
 */
public class SystemMessageEntity {
	private int status;
	private String message;
	private List<SystemMessageItemEntity> data;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public List<SystemMessageItemEntity> getData() {
		return data;
	}

	/**
	 * 一条消息：max_id 是翻页游标（下一页从它之后取）；function_name 说明点开去哪里：order（order_id 的订单）、
	 * withdraw（钱包）、demand_receiving（message_id 的报价）、demand（message_id 的需求）、
	 * service_manage（我的服务，state 为 pass / no_pass）
	 */
	public static class SystemMessageItemEntity {
		/**
		 * An int, so it reads 0 when the field is absent.
		 */
		private int max_id;
		private String function_name;
		private String order_id;
		/**
		 * An int, unlike order_id, which is kept as a string; the two ids are read differently.
		 */
		private int message_id;
		private String state;
		private String title;
		private String content;
		/** 时间（unix 秒） */
		private String ctime;

		public int getMax_id() {
			return max_id;
		}

		public String getFunction_name() {
			return function_name;
		}

		public String getOrder_id() {
			return order_id;
		}

		public int getMessage_id() {
			return message_id;
		}

		public String getState() {
			return state;
		}

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		/**
		 * Returns the seconds as a string, so a caller must parse it before formatting a time.
		 */
		public String getCtime() {
			return ctime;
		}
	}
}
